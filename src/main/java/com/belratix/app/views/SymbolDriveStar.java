/*
 * Renders one reel symbol as an alpha-blended textured quad, plus a lazily built rectangular
 * outline (the "box") and optional explosion and burning particle effects. The constructor builds
 * the quad and the box up front, both hidden. changeToSymbol and changeSymbolTexture swap textures
 * while keeping the stored hidden flag. During a win, animateForLine is called with elapsed
 * seconds, either by a caller or by selfRefresh after animate() records a start time; it blinks
 * the box, steps special-symbol frames or rattles the symbol. explode() schedules doExplode on a
 * game-loop timer, and stopWinAnimation, reset, setHidden(true) and dealloc undo the animation and
 * effects.
 */
package com.belratix.app.views;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.SlotMachine;
import com.belratix.app.model.SlotMachineManager;
import com.belratix.app.model.SymbolDriveModel;
import com.belratix.app.utilities.GameUtils;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.casual.util.GraphicsUtils;
import com.belratix.dolphin.drive.Billboard3DPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.GLStateManager;
import com.belratix.dolphin.drive.InterleavedVertex;
import com.belratix.dolphin.drive.LineBillboard;
import com.belratix.dolphin.drive.LineModel3D;
import com.belratix.dolphin.drive.Model3D;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.particleSys.ParticleEmittersBillboardPrimitive;

public class SymbolDriveStar extends SlotsSelfRefreshDriveStar
{
	/**
	 * Multiplied together with sin(timeElapsed) in animateForLine, these give a y-rotation that
	 * swings between -90 and +90 (3.0 × 30).
	 */
	public static final float RATTLING_SPEED = 30;
	public static final float RATTLING_ANGLE_FACTOR = 3.0f;

    private Billboard3DPrimitive symbolBB;
    private ParticleEmittersBillboardPrimitive burningBB;
    private ParticleEmittersBillboardPrimitive explosionBB;
    private LineBillboard boxBB;
    /**
     * Last value passed to setHidden; changeSymbolTexture reapplies it, so swapping a texture does
     * not reveal a hidden symbol.
     */
    private boolean hiddenState;
    /**
     * Set by animate() from nowAsDouble; selfRefresh subtracts it to get the elapsed time fed to
     * animateForLine.
     */
    private double animationStartTime;
    /**
     * Pending delayed explosion registered with GameController; its name is what doExplode, reset
     * and dealloc use to remove it.
     */
    private GameLoopTimerSelector explodeDelayTimer;
    
    public SymbolDriveStar(DriveModel inModel)
    {
		super(inModel);
		// Calling the lazy getters here builds both primitives eagerly, so later code only
		// toggles, retextures or re-layers them.
		symbolBB();
		boxBB();
    }

    public void dealloc()
    {
    	releaseExplosionBB();
    	releaseBurningBB();
    	symbolBB.dealloc();
    	symbolBB = null;
    	// Removing the timer keeps a pending doExplode from creating new emitters on a star that
    	// is being released.
    	if(this.explodeDelayTimer != null)
    	{
    		GameController.instance().removeGameLoopTimerSelector(this.explodeDelayTimer.name);
    		this.explodeDelayTimer = null;
    	}
   		// The superclass is released last, after every primitive owned by this star.
   		super.dealloc();
    }
    
    /**
     * The cast requires the model given to the constructor to be a SymbolDriveModel.
     */
    public SymbolDriveModel symbolModel() { return (SymbolDriveModel) this.getModel(); }
    
    /**
     * Builds on first call a 220×220 quad centred on the star's origin; with depth write and depth
     * test off, draw order among symbols comes from the layer alone.
     */
    public Billboard3DPrimitive symbolBB()
    {
    	if( symbolBB == null )
    	{
    		Billboard3DPrimitive bb = new Billboard3DPrimitive(this);
    	
			Model3D model3d = new Model3D(16);
    		
			InterleavedVertex[] vertices = new InterleavedVertex[4];
			for ( int i = 0; i < vertices.length; i++ )
            	vertices[i] = new InterleavedVertex();
        
			GraphicsUtils.makeCenteredQuad( vertices, 220, 220 );
			
			model3d.addQuad(vertices);

			bb.addModel(model3d);
			bb.blendMode = GLStateManager.BlendMode.BlendAlpha;
			bb.setPosition( Vertex.make(0f, 0f, 0f) );
			bb.setHidden(true);
			bb.setLayer(GameUtils.SLOTS_SYMBOL_LAYER);
			bb.zwrite = false;
			bb.ztest = false;
			symbolBB = bb;
    	}
    	return symbolBB;
    }
    
    /**
     * Builds on first call a closed line outline in the x–z plane at y = 0, coloured and shown
     * later by animateForLine.
     */
    public LineBillboard boxBB()
    {
        if(boxBB == null)
        {
        	boxBB = new LineBillboard(this);
        	boxBB.setOwner(this);
        	
			// Half extents give a rectangle 156 wide and 136 deep around the symbol.
			float boxHalfWidth = 78.0f;
			float boxHalfDepth = 68.0f;
			
			// closed outline starting and ending at the middle of the bottom edge
			Vertex[] pts = new Vertex[6];
            {
            	pts[0] = Vertex.make(  0.0f,  0.0f, -boxHalfDepth );
            	pts[1] = Vertex.make(boxHalfWidth,  0.0f, -boxHalfDepth );
            	pts[2] = Vertex.make(boxHalfWidth,  0.0f,  boxHalfDepth );
            	pts[3] = Vertex.make(-boxHalfWidth,  0.0f,  boxHalfDepth );
            	pts[4] = Vertex.make(-boxHalfWidth,  0.0f, -boxHalfDepth );
            	pts[5] = Vertex.make(0.0f,  0.0f, -boxHalfDepth );
            }
            
			// The point count of 6 must match the length of pts.
			LineModel3D lineModel = new LineModel3D( pts, 6 );
		    lineModel.refreshVertices();
		    // Uses paylineWidth, so the box lines have the same thickness as the paylines.
		    lineModel.setWidth(GameContext.instance().appConstants.paylineWidth);
           	boxBB.setModel(lineModel);
			boxBB.setTextureFile("line_segment.s8i");
           	boxBB.blendMode = GLStateManager.BlendMode.BlendAlpha;
        	boxBB.setPosition( Vertex.make(0.0f, 0.0f, -2.0f) );
			boxBB.setHidden(true);
        }
        return boxBB;
    }    
	
	/**
	 * Each call creates a new emitter that plays the slot machine's explosion scheme for
	 * explosionCycles; the caller must store it and release it, as doExplode does.
	 */
	public ParticleEmittersBillboardPrimitive showExplosionBB()
	{
		SlotMachine slotMachine = this.symbolModel().slotMachine();
        ParticleEmittersBillboardPrimitive pbb = new ParticleEmittersBillboardPrimitive(this);
        pbb.setLayer(GameUtils.SLOTS_EXPLOSION_LAYER);
        pbb.priority = 9;
        pbb.setSchemeFile(GameUtils.particleForThisDevice(slotMachine.explosionScheme), slotMachine.explosionCycles);
        pbb.setScale(Vertex.make(150, 150, 150));
        pbb.setHidden(false);
        pbb.setPosition(Vertex.make(0, 0, 10));
        return pbb;
	}
	
	/**
	 * Same setup as showExplosionBB but with the burning scheme and burningCycles; burn() and
	 * doExplode store the result in burningBB.
	 */
	public ParticleEmittersBillboardPrimitive showBurningBB()
	{
		SlotMachine slotMachine = this.symbolModel().slotMachine();
        ParticleEmittersBillboardPrimitive pbb = new ParticleEmittersBillboardPrimitive(this);
        pbb.setLayer(GameUtils.SLOTS_EXPLOSION_LAYER);
        pbb.priority = 9;
        pbb.setSchemeFile(GameUtils.particleForThisDevice(slotMachine.burningScheme), slotMachine.burningCycles);
        pbb.setScale(Vertex.make(150, 150, 150));
        pbb.setHidden(false);
        pbb.setPosition(Vertex.make(0, 0, 10));
        return pbb;
	}
    
	/**
	 * The null check makes repeated calls no-ops, which lets reset, setHidden and dealloc all call
	 * it.
	 */
	public void releaseBurningBB()
	{
    	if(burningBB != null)
    	{
    		burningBB.dealloc();
    		burningBB = null;
    	}
	}
	
	public void releaseExplosionBB()
	{
    	if(explosionBB != null)
    	{
    		explosionBB.dealloc();
    		explosionBB = null;
    	}
	}
    
    public void changeSymbolTexture(String texture)
    {
		symbolBB().setTextureFile(texture);
		symbolBB().setHidden(hiddenState);
	}	

    public void changeToSymbol(int symbolIndex_)
    {
    	// Maps the symbol index to a texture through the slot machine manager's model.
    	changeSymbolTexture(SlotMachineManager.instance().model.textureFileForSymbolIndex(symbolIndex_));
    }

    /**
     * Hiding also drops any burning or explosion effect; showing again does not recreate them.
     */
    public void setHidden( boolean hidden )
    {
		hiddenState = hidden;
		symbolBB().setHidden(hidden);
		if(hidden)
		{
    		releaseBurningBB();
    		releaseExplosionBB();
		}
	}

    public void reset()
    {
		// Cancels a pending explosion before stopWinAnimation restores the static symbol and the
		// effects are released.
		if(explodeDelayTimer != null)
    		GameController.instance().removeGameLoopTimerSelector(explodeDelayTimer.name);
		stopWinAnimation();
		releaseBurningBB();
		releaseExplosionBB();
    }
     
    public void unboxSymbol()
    {
		symbolBB().setLayer(GameUtils.SLOTS_SYMBOL_LAYER);
		boxBB().setHidden(true);
    }
    
    /**
     * timeDecimal is the fractional part of the elapsed seconds; for example, 3.5 gives 0.5 and
     * shows the box, while 3.85 gives 0.85 and hides it. A negative lineIndex is never boxed.
     */
    public void animateForLine(int lineIndex, boolean boxed, int matches, double timeElapsed)
    {
    	double timeDecimal = timeElapsed - ((long)timeElapsed);

		// the box blinks: shown for the first 0.8 of every second
		if(boxed && lineIndex >=0 && timeDecimal <= 0.8)
		{
  	      	Color c = PaylineDriveStar.colorForLine(lineIndex);
	       	boxBB().setColor( c );
			// Adding lineIndex to the box layer stacks the boxes of different lines in a fixed
			// order.
			boxBB().setLayer(GameUtils.SLOTS_BOX_LAYER + lineIndex);
	       	boxBB().setHidden(false);
		}
		else
		{
			unboxSymbol();
		}
    		
		// Special symbols step through frames 0 to 9 during the first two seconds; for example,
		// timeDecimal 0.3 gives frame 4 (0.3 / 0.07 ≈ 4.3), 0.75 gives 10, which is clamped to 9,
		// and after 2.0 seconds the frame stays at 9.
		if(SlotMachineManager.instance().model.slotMachine.isSpecialSymbol(symbolModel().symbolIndex))
    	{					
			int frameId = 9;
			if( timeElapsed <= 2.0)
    		{
				frameId = (int)(timeDecimal / 0.07f);
				if( frameId > 9 )
					frameId = 9;
    		}
			changeSymbolTexture(SlotMachineManager.instance().model
			                    .textureFileForSpecialSymbolIndex(symbolModel().symbolIndex, frameId));
			symbolBB().setLayer(10 - symbolModel().owner.reelIndex + GameUtils.SLOTS_ANIMATED_SYMBOL_LAYER);
    	}    		    		
    	else if(matches == 4)
    	{
    		symbolBB().setAngle(Vertex.make( 0.0f, (float) (RATTLING_ANGLE_FACTOR * Math.sin(timeElapsed) * RATTLING_SPEED), 0.0f));
    	}
    
		// Boxed symbols move up to the animated layer so they draw above the unboxed ones.
		if(boxed)
		{
			symbolBB().setLayer(GameUtils.SLOTS_ANIMATED_SYMBOL_LAYER);
		}
		else
		{
			symbolBB().setLayer(GameUtils.SLOTS_SYMBOL_LAYER);
		}

    }
         
	public void stopWinAnimation()
	{
    	this.clearTimerSelector();
    	// A negative symbolIndex skips the retexture, so an unset symbol keeps whatever texture it
    	// has.
    	if(this.symbolModel().symbolIndex >=0)
    	{
    		changeSymbolTexture(SlotMachineManager.instance().model.textureFileForSymbolIndex(symbolModel().symbolIndex));
    	}
		symbolBB().setLayer(GameUtils.SLOTS_SYMBOL_LAYER);
    	symbolBB().setAngle(Vertex.make(0.0f, 0.0f, 0.0f));
   		unboxSymbol();
	}
	
	public void explode(float delay)
	{
		// hashCode() in the name gives each star its own timer entry; the Runnable runs doExplode
		// after delay.
		this.explodeDelayTimer = GameLoopTimerSelector.timerSelector("SymbolDriveStar.explode()" + hashCode(), new Runnable() { public void run(){ doExplode(); }}, delay, 0.0, false);
		GameController.instance().addGameLoopTimerSelector(this.explodeDelayTimer, true);
	}
	
	public void doExplode()
	{
    	// Removing its own timer entry makes the delayed call fire once; releasing the old
    	// emitters first means repeated explosions replace the effects instead of stacking them.
    	if(this.explodeDelayTimer != null)
    		GameController.instance().removeGameLoopTimerSelector(this.explodeDelayTimer.name);
		this.releaseBurningBB();
		this.releaseExplosionBB();
		this.explosionBB = this.showExplosionBB();
		this.burningBB = this.showBurningBB();
	}

	
	public void animate()
	{ 
		// A high-end device (isHighEndDevice == 1) refreshes at 50, any other value at 30, and
		// elapsed time is measured from this call.
		if (GameContext.instance().isHighEndDevice == 1)
		{
			setRefreshFrequency(50);
		}
		else
		{
			setRefreshFrequency(30);
		}
		animationStartTime = GameContext.instance().nowAsDouble();
	}
	
    public void burn()
    {
    	// Restarts only the burning effect and replaces any one already running.
    	this.releaseBurningBB();
    	this.burningBB = this.showBurningBB();
    }      

	public void selfRefresh()
	{
		super.selfRefresh();
		double timeElapsed = GameContext.instance().nowAsDouble() - animationStartTime;
		animateForLine(0, true, 4, timeElapsed);
	}
	
}
