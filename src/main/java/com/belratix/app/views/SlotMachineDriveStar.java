/*
 * Builds and caches the billboards that draw a slot machine's frame, reel shadow and two separator
 * lines, and plays a timed fireworks show over it. Each accessor creates its billboard on first
 * call and returns the same one afterwards. use() gives the frame billboards the current machine's
 * background texture and shows either the shadow or the lines. showFireworks registers a game-loop
 * timer that calls addFireworks, which adds one burst per call, counts down, and removes the timer
 * when the count reaches zero. dealloc releases every billboard and deregisters the timer before
 * the base class is released.
 */
package com.belratix.app.views;

import android.util.DisplayMetrics;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.SlotMachineDriveModel;
import com.belratix.app.utilities.GameUtils;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.casual.util.GraphicsUtils;
import com.belratix.dolphin.drive.Billboard3DPrimitive;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.GLStateManager;
import com.belratix.dolphin.drive.InterleavedVertex;
import com.belratix.dolphin.drive.LineBillboard;
import com.belratix.dolphin.drive.LineModel3D;
import com.belratix.dolphin.drive.Model3D;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.particleSys.ParticleEmittersBillboardPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SlotMachineDriveStar extends DriveStar {
	/**
	 * Relies on the model being the SlotMachineDriveModel passed to the constructor.
	 */
	private SlotMachineDriveModel slotMachineModel() {
		return (SlotMachineDriveModel)getModel();
	}
	
	/**
	 * These billboard fields stay null until their accessor is first called, and become null again
	 * after dealloc.
	 */
	private Billboard3DPrimitive backgroundBB;
	private Billboard3DPrimitive topBgBB;
	private Billboard3DPrimitive bottomBgBB;
	private Billboard3DPrimitive reelShadowOverlayBB;
	private LineBillboard topLineBB;
	private LineBillboard bottomLineBB;
	private ParticleEmittersBillboardPrimitive fireworkParticleBB;
	/**
	 * Holds one entry per burst added by addFireworks; it is null when no show has been started or
	 * after one is stopped.
	 */
	private List<ParticleEmittersBillboardPrimitive> fireworksBBs;
	/**
	 * Its name is the key used to deregister the timer from the game controller.
	 */
	private GameLoopTimerSelector fireworkTimer;
	/**
	 * Remaining bursts: addFireworks decrements it, and values 1 to 5 select fixed burst
	 * positions.
	 */
	private int numFireworks;
	
	
	/**
	 * Seven names; addFireworks picks index 0 to 6 and appends the name to the particle scheme
	 * name.
	 */
	private static List<String> colors = Arrays.asList(new String[] {"blue", "green", "magenta", "orange", "purple", "red", "yellow"});
	
	public SlotMachineDriveStar (SlotMachineDriveModel model) {
		super(model);
	}
			
	@Override
	public void dealloc() {
		if (backgroundBB != null) {
			backgroundBB.dealloc();
			backgroundBB = null;
		}
		if (topBgBB != null) {
			topBgBB.dealloc();
			topBgBB = null;
		}
		if (bottomBgBB != null) {
			bottomBgBB.dealloc();
			bottomBgBB = null;
		}
		if (reelShadowOverlayBB != null) {
			reelShadowOverlayBB.dealloc();
			reelShadowOverlayBB = null;
		}
		if (topLineBB != null) {
			topLineBB.dealloc();
			topLineBB = null;
		}
		if (bottomLineBB != null) {
			bottomLineBB.dealloc();
			bottomLineBB = null;
		}
		if (fireworkParticleBB != null) {
			fireworkParticleBB.dealloc();
			fireworkParticleBB = null;
		}
		if (fireworksBBs != null) {
			for (ParticleEmittersBillboardPrimitive p : fireworksBBs) {
				if (p != null) {
					p.dealloc();
				}
			}
			fireworksBBs.clear();
			fireworksBBs = null;
		}
		if (fireworkTimer != null) {
			GameController.instance().removeGameLoopTimerSelector(fireworkTimer.name);
			fireworkTimer = null;
		}
		
		super.dealloc();
	}	

	/**
	 * The model is rotated -90 degrees about x so that the frame lies in the x/z plane. That is
	 * why position and scale use x and z, and y stays 0 and 1.
	 */
	public Billboard3DPrimitive backgroundBB() {
		if (backgroundBB == null) {
			Billboard3DPrimitive bb = new Billboard3DPrimitive(this);
			
			Model3D model3d = new Model3D(100);
			model3d.loadWithFileName("slots_BGframe.obj");
			model3d.rotateX(-90); // we currently use 2D coordinates for slots
			bb.addModel(model3d);
			
			bb.blendMode = GLStateManager.BlendMode.BlendAlpha;
			bb.setPosition(Vertex.make(480, 0, 320));
			bb.setScale(Vertex.make(99.3f, 1, 99.3f));
			bb.setHidden(false);
			bb.layer = GameUtils.SLOTS_BG_LAYER;
			bb.zwrite = false;
			bb.ztest = false;
			
			backgroundBB = bb;
		}
		
		return backgroundBB;
	}
	
	/**
	 * Same setup as the background, but with a different model file, z of 318 instead of 320, and
	 * a fixed layer of 1000.
	 */
	public Billboard3DPrimitive topBgBB() {
		if (topBgBB == null) {
			Billboard3DPrimitive bb = new Billboard3DPrimitive(this);
			
			Model3D model3d = new Model3D(100);
			model3d.loadWithFileName("slots_topframe.obj");
			model3d.rotateX(-90); // we currently use 2D coordinates for slots
			bb.addModel(model3d);
			
			bb.blendMode = GLStateManager.BlendMode.BlendAlpha;
			bb.setPosition(Vertex.make(480, 0, 318));
			bb.setScale(Vertex.make(99.3f, 1, 99.3f));
			bb.setHidden(false);
			bb.layer = 1000;
			bb.zwrite = false;
			bb.ztest = false;
			
			topBgBB = bb;
		}
		
		return topBgBB;
	}
	
	/**
	 * Same setup as the background, but with a different model file and a fixed layer of 1000.
	 */
	public Billboard3DPrimitive bottomBgBB() {
		if (bottomBgBB == null) {
			Billboard3DPrimitive bb = new Billboard3DPrimitive(this);
			
			Model3D model3d = new Model3D(100);
			model3d.loadWithFileName("slots_botframe.obj");
			model3d.rotateX(-90); // we currently use 2D coordinates for slots
			bb.addModel(model3d);
			
			bb.blendMode = GLStateManager.BlendMode.BlendAlpha;
			bb.setPosition(Vertex.make(480, 0, 320));
			bb.setScale(Vertex.make(99.3f, 1, 99.3f));
			bb.setHidden(false);
			bb.layer = 1000;
			bb.zwrite = false;
			bb.ztest = false;
			
			bottomBgBB = bb;
		}
		
		return bottomBgBB;
	}
	
	/**
	 * The geometry is an 818 by 440 quad built in code instead of a loaded model. It is placed at
	 * (72, 0, 65), with depth writing and testing off.
	 */
	public Billboard3DPrimitive reelShadowOverlayBB() {
		if (reelShadowOverlayBB == null) {
			Billboard3DPrimitive bb = new Billboard3DPrimitive(this);
			
			Model3D model3d = new Model3D(16);
			InterleavedVertex[] vertices = new InterleavedVertex[4];
			for (int i = 0; i < vertices.length; ++i)
				vertices[i] = new InterleavedVertex();
			
			GraphicsUtils.makeQuad(vertices, 818, 440);
			
			model3d.addQuad(vertices);
			bb.addModel(model3d);
			
			bb.blendMode = GLStateManager.BlendMode.BlendAlpha;
			bb.setTextureFile("reel_shadow.s8i");
			bb.setPosition(Vertex.make(72, 0, 65));
			bb.setHidden(false);
			bb.layer = GameUtils.SLOTS_SHADOW_LAYER;
			bb.zwrite = false;
			bb.ztest = false;
			reelShadowOverlayBB = bb;
		}
		
		return reelShadowOverlayBB;
	}
	
	/**
	 * A 5-wide horizontal line from x 70 to x 890 at z 68 on layer 30. use() shows it only while
	 * the reel shadow is hidden.
	 */
	public LineBillboard topLineBB() {
		if (topLineBB == null) {
			LineBillboard bb = new LineBillboard(this);
			bb.setLayer(30);
			bb.setPosition(Vertex.make(0, 0, 0));
			
			Vertex[] vertices = { Vertex.make(70, 0, 68), Vertex.make(890, 0, 68) };
			LineModel3D lineModel = new LineModel3D(vertices, vertices.length);
			lineModel.setWidth(5);
			lineModel.refreshVertices();		
			bb.setModel(lineModel);
			bb.setTextureFile("line_segment.s8i");
			bb.setColor(GameUtils.BG_COLOR);
			bb.blendMode = GLStateManager.BlendMode.BlendAlpha;
			topLineBB = bb;
		}
		
		return topLineBB;
	}
	
	/**
	 * Same as the top line but at z 503.
	 */
	public LineBillboard bottomLineBB() {
		if (bottomLineBB == null) {
			LineBillboard bb = new LineBillboard(this);
			bb.setLayer(30);
			bb.setPosition(Vertex.make(0, 0, 0));
			
			Vertex[] vertices = { Vertex.make(70, 0, 503), Vertex.make(890, 0, 503) };
			LineModel3D lineModel = new LineModel3D(vertices, vertices.length);
			lineModel.setWidth(5);
			lineModel.refreshVertices();		
			bb.setModel(lineModel);
			bb.setTextureFile("line_segment.s8i");
			bb.setColor(GameUtils.BG_COLOR);
			bb.blendMode = GLStateManager.BlendMode.BlendAlpha;
			bottomLineBB = bb;
		}
		
		return bottomLineBB;
	}	
	/**
	 * The stored billboard is released by dealloc; nothing else in this class reads it.
	 */
	public void setFireworkParticleBB(ParticleEmittersBillboardPrimitive particleBB) {
		fireworkParticleBB = particleBB;
	}	
	/**
	 * The scheme name is "<userLevelUpParticleScheme>_<color>" passed through
	 * particleForThisDevice, so color "blue" selects the blue variant. The caller keeps the
	 * returned billboard.
	 */
	public ParticleEmittersBillboardPrimitive makeFireworks(Vertex vertex, String color) {
		ParticleEmittersBillboardPrimitive fireworksBB = new ParticleEmittersBillboardPrimitive(this);
		fireworksBB.setLayer(GameUtils.SLOTS_FIREWORKS_LAYER);
		fireworksBB.priority = 9;
		
		AppConstants appConstants = GameContext.instance().appConstants;
		fireworksBB.setSchemeFile(GameUtils.particleForThisDevice(String.format(Locale.ENGLISH, "%s_%s", appConstants.userLevelUpParticleScheme, color)), appConstants.userLevelUpParticleCycles);
		fireworksBB.setScale(Vertex.make(250, 250, 250));
		fireworksBB.setHidden(false);
		fireworksBB.setPosition(vertex);
		fireworksBB.setAllowParticleGeneration(true);
		
		return fireworksBB;
	}

	/**
	 * The timer is removed first so no further bursts are added to the list being released.
	 */
	public void stopFireworks() {
		if (fireworkTimer != null) {
			GameController.instance().removeGameLoopTimerSelector(fireworkTimer.name);
			fireworkTimer = null;
		}
		if (fireworksBBs != null) {
			for (ParticleEmittersBillboardPrimitive p : fireworksBBs) {
				p.dealloc();
			}
			fireworksBBs = null;
		}
	}
	/**
	 * Earlier bursts are released before the new show starts. numFireworks is set before the timer
	 * is registered, so the first callback sees the full count.
	 */
	public void showFireworks(int numFireworks) {
		if (fireworksBBs != null) {
			for (ParticleEmittersBillboardPrimitive p : fireworksBBs) {
				p.dealloc();
			}
			fireworksBBs = null;
		}
		
		this.numFireworks = numFireworks;
		fireworksBBs = new ArrayList<ParticleEmittersBillboardPrimitive>();
		fireworkTimer = GameLoopTimerSelector.timerSelector("SlotMachineDriveStar.addFireworks()", new Runnable () {
			@Override
			public void run() {
				addFireworks();
			}			
		}, 0.0, 0.01, true);
		GameController.instance().addGameLoopTimerSelector(fireworkTimer, true);
	}
	/**
	 * Returns null if looking up the activity or its resources throws.
	 */
	public DisplayMetrics getDisplayMetrics() {
		DisplayMetrics dm = null;
		try {
			dm = CallCenter.getGameActivity().getContext().getResources().getDisplayMetrics();
		} catch (Exception e) {
			// no activity available; return null
		}
		
		return dm;
	}
	/**
	 * Returns false if looking up the activity throws.
	 */
	public boolean isTablet() {
		boolean isTablet = false;
		try {
			isTablet = CallCenter.getGameActivity().isTablet();
		} catch (Exception e) {
			// no activity available; treat as phone
		}

		return isTablet;
	}
	public void addFireworks() {
		int x, z;
		DisplayMetrics dm = getDisplayMetrics();
		
		// The area spans z 60 to height-68 and x 0 to width. The "short" bounds cut out a corner
		// 430 wide and 240 deep at high x and high z. For 1920x1080, zEnd is 1012, zShortEnd 772
		// and xShortEnd 1490.
		int zStart = 60;
		int zEnd = dm.heightPixels - 68;
		int zShortEnd = dm.heightPixels - 68 - 240;
		int xStart = 0;
		int xEnd   = dm.widthPixels;
		int xShortEnd = dm.widthPixels - 430; 
		int c;
		// With more than five bursts left, the position is random, and x is drawn again below
		// xShortEnd if the point lands in the cut-out corner. Otherwise the switch gives a fixed
		// spot for each remaining count, from 5 down to 1.
		if ((dm == null) || (numFireworks > 5)) {
			x = (int)(xStart + Math.random() * (xEnd - xStart));
			z = (int)(zStart + Math.random() * (zEnd - zStart));
			
			if ((x > xShortEnd) && (z > zShortEnd)) {
				x = (int)(xStart + Math.random() * (xShortEnd - xStart));
			}
		} else {
			switch (numFireworks) {
			// For 1920x1080, x = 0.75 * 1490 = 1117 and z = 60 + 0.125 * 952 = 179.
			case 5:
				x = (int)(xStart + 0.75 * (xShortEnd - xStart));
				z = (int)(zStart + 0.125 * (zEnd - zStart));
				break;
			case 4:
				x = (int)(xStart + 0.115 * (xShortEnd - xStart));
				z = (int)(zStart + 0.875 * (zEnd - zStart));
				break;
			case 3:
				x = (int)(xStart + 0.125 * (xShortEnd - xStart));
				z = (int)(zStart + 0.500 * (zEnd - zStart));
				break;
			case 2:
				x = (int)(xStart + 0.5 * (xEnd - xStart));
				z = (int)(zStart + 0.0625 * (zShortEnd - zStart));
				break;
			// Covers a count of 1 or lower. For 1920x1080, x = 0.9375 * 1920 = 1800 and z = 60 +
			// 0.375 * 712 = 327.
			default:
				x = (int)(xStart + 0.9375 * (xEnd - xStart));
				z = (int)(zStart + 0.375 * (zShortEnd - zStart));
				break;
			}
		}
		// Math.random() is below 1, so c is always 0 to 6, a valid index into the seven colors.
		c = (int)(Math.random() * 7);
		String color = colors.get(c);
		if (color == null) {
			color = "red";
		}
		fireworksBBs.add(makeFireworks(Vertex.make(x, 0, z), color));
		
		// The count drops after the burst is added, so a show of three bursts uses the case 3, 2
		// and 1 positions in that order.
		--numFireworks;
		if (numFireworks <= 0) {
			GameController.instance().removeGameLoopTimerSelector(fireworkTimer.name);
		}

	}
	
	public void use() {
		// One texture, derived from the machine's background file name, is shared by all three
		// frame billboards.
		String texture = slotMachineModel().textureFileForBackgroundFileName(slotMachineModel().slotMachine.background);
		backgroundBB().setTextureFile(texture);
		topBgBB().setTextureFile(texture);
		bottomBgBB().setTextureFile(texture);
				
		// The shadow must be updated first, because the two lines below read its hidden state and
		// show only when it is hidden.
		reelShadowOverlayBB().setHidden(slotMachineModel().slotMachine.noReelShadowOverlay != 0);
		
		topLineBB().setHidden(! reelShadowOverlayBB().isHidden());
		bottomLineBB().setHidden(! reelShadowOverlayBB().isHidden());
	}
}
