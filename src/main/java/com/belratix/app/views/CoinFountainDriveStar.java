/*
 * Emits coin billboards from a CoinFountain model's position. Coins either fall under gravity and
 * grow until they pass a Z limit, or tween toward the model's target until within 10 units. Each
 * selfRefresh measures wall-clock time since the last call, capped at 0.1 s, and emits coins
 * through generate. It then moves, rotates and removes coins. setHidden clears existing coins,
 * setGenerating pauses emission, and dealloc frees the coins and the shared coin model.
 */
package com.belratix.app.views;

import com.belratix.app.model.CoinFountain;
import com.belratix.app.utilities.GameUtils;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.Model3D;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CoinFountainDriveStar extends SlotsSelfRefreshDriveStar {

    protected List<CoinBillboard> billboards = new ArrayList<>();
    protected boolean generating = true;
    protected boolean hidden;

    // Change the variables below to tune the particle emitter. Good defaults are provided
    // Time in seconds between coins exploding from the box
    protected float coinGenerationInterval = .2f;

    protected float coneAngle = -90; // Use to control the angle the coins emit from.
    protected float coneSpread = 45; // Use to control the angular spread of the coins emitting from the box
    protected float velocity = 650; // Number of units/second coins travel once they begin falling
    protected float velocityVariance = 0; // Randomness in velocity, per-coin
    protected float angularVelocity = 360; // Degrees the coins rotate per second
    protected float angularVelocityVariance = 280; // Randomness in angular velocity, per-coin
    protected float gravity = 1000; // Gravity used to pull coins down
    
    protected float zThreshold = 600; // Coins whose "Z" value goes above this value are removed.

    
    protected float scale = 0.5f;
    protected float scaleVelocity = 1.0f;

    /**
     * Holds seconds since the epoch at construction, so the first refresh measures from here.
     */
    protected double lastTime = (System.currentTimeMillis() / 1000.0);
    protected float cachedTime = 0;


    protected Model3D coinModel;
    
    public CoinFountainDriveStar(DriveModel model) {
        super(model,30);
        setPosition(Vertex.make(0, 0, 0));
        
        CoinFountain coinFountain = (CoinFountain)model;
        
        if (coinFountain.movesToTarget()) {
        	velocity = 200;
        	velocityVariance=50;
        	gravity = 0;
        }
        
        // Init the coin model
        coinModel = new Model3D(200);
        coinModel.loadWithFileName("slots_coin.obj");
        // One model, scaled 25 times about the origin, is shared by every coin, so dealloc frees
        // the coins before dropping it.
        coinModel.scaleFromVertex(Vertex.make(0, 0, 0), 25f);
        
        // These scratch vertices are reused every frame instead of being allocated per coin.
        cachedVertex = Vertex.make();
        toMultiply = Vertex.make();
        toAdd = Vertex.make();
        cachedScale = Vertex.make();
    }

    @Override
    public void dealloc() {
        clearCoins();
        coinModel = null;
        super.dealloc();
    }

    public void clearCoins() {
        for (CoinBillboard coin : billboards) {
            coin.dealloc();
        }
        billboards.clear();
    }

    private Vertex cachedVertex;
    public void generateCoin() {
        CoinBillboard coin = new CoinBillboard(this);

        CoinFountain coinFountain = (CoinFountain)model;
        
        cachedVertex.x = coinFountain.position.x;
        cachedVertex.y = coinFountain.position.y;
        cachedVertex.z = coinFountain.position.z;

        coin.setPosition(cachedVertex);
        // A new coin starts with the emitter's remaining time. With interval 0.2 and cachedTime
        // 0.45, the first coin gets 0.25 and the second gets 0.05.
        coin.timeElapsed = cachedTime;
        
        coin.movesToTarget = coinFountain.movesToTarget();
        coin.totalTimeElapsed = cachedTime;
       
        if (coin.movesToTarget) {
        	// The offset is a random value of up to ±spread, minus the offset field. For example,
        	// spread 100 and offset 20 give X between -120 and 80.
        	float finalX = signedNormalizedRandom() * coinFountain.posXSpread - coinFountain.posXSpreadOffset;
        	float finalZ = signedNormalizedRandom() * coinFountain.posZSpread - coinFountain.posZSpreadOffset;
        	coin.setOffset(Vertex.make(finalX, 0, finalZ));
        }
        
        float randomAngle =  signedNormalizedRandom();
        float randomVelocity = normalizedRandom()*velocityVariance+velocity;
        // The angle is the cone angle plus up to half the spread either way, minus 45. With the
        // defaults that is -135 ± 22.5 degrees.
        float initialAngle =  (coneAngle + (randomAngle * (coneSpread/2)))-45;
        float initialAngleInRadians = initialAngle * 0.0174532925f;
        // This rotates (1,1) by the angle, giving length randomVelocity×√2. Since (1,1) points at
        // 45 degrees, the -45 above makes the heading coneAngle plus the random part.
        float velocityX = (float) (Math.cos(initialAngleInRadians) - Math.sin(initialAngleInRadians))*randomVelocity;
        float velocityY = (float) (Math.sin(initialAngleInRadians) + Math.cos(initialAngleInRadians))*randomVelocity;
        coin.velocity = Vertex.make(velocityX, 0, velocityY);

        float randomAngularVelocity = signedNormalizedRandom() * angularVelocityVariance + angularVelocity;
        float angularVelocityX = normalizedRandom() * randomAngularVelocity;
        float angularVelocityY = normalizedRandom() * randomAngularVelocity;

        coin.setAngle(Vertex.make((float)Math.random()*360, (float)Math.random()*360, (float)Math.random()*360));
        coin.angularVelocity = Vertex.make(angularVelocityX, 0, angularVelocityY);
        coin.setLayer(GameUtils.SLOTS_COIN_LAYER);
        coin.setTextureFile("coin.s8i");
        coin.addModel(coinModel);
        coin.ztest = true;
        coin.zwrite = true;
        coin.texturing = true;


        billboards.add(coin);
    }

    public void generate(double elapsed) {

        // One coin is emitted per full interval accumulated. Because elapsed is capped at 0.1 and
        // the remainder stays at most 0.2, a call emits at most one coin with the defaults.
        if (generating && (coinGenerationInterval>0)) {
            cachedTime += elapsed;
            while(cachedTime > coinGenerationInterval) {
                cachedTime -= coinGenerationInterval;
                generateCoin();
            }
        }

    }
    
    public void setHidden(boolean hidden) {
    	if(hidden) clearCoins();
    	this.hidden = hidden;
    }
    
    public void setGenerating(boolean generating) {
    	this.generating = generating;
    	// Resetting the accumulated time means a full interval passes before the next coin.
    	cachedTime = 0;
    }
    


    Vertex toMultiply;
    Vertex toAdd;
    Vertex cachedScale;
    
    @Override
    public void selfRefresh() {
        double curTime = (System.currentTimeMillis() / 1000.0);
        double elapsed = curTime - lastTime;

        // Don't allow big jumps
        elapsed = Math.min(elapsed, .1f);

        generate(elapsed);
        

        CoinFountain coinFountain = (CoinFountain)model;

        Vertex target = coinFountain.target;

        if (null != billboards) {
	        for (Iterator<CoinBillboard> it = billboards.iterator(); it.hasNext();) {
	        	CoinBillboard coin = it.next();
	
	            coin.timeElapsed += elapsed;
	            coin.totalTimeElapsed += elapsed;
	
	            Vertex pos = coin.getPosition();
	            Vertex angle = coin.getAngle();
	
	            coin.setHidden(hidden);

	            if (!hidden) {
	            	 if (coin.movesToTarget) {
	            		 // Progress grows by speed times the time since the coin's last update and
	            		 // stops at 1. Each frame the coin moves that fraction of its remaining
	            		 // distance, so at 1 it lands on the target.
	            		 coin.progressToTarget = Math.min(coin.progressToTarget + coinFountain.moveToTargetSpeed * coin.timeElapsed, 1);
	            		 
	            		 //Tween from position to target

	            		 target.subtract(pos, toMultiply);
	            		 toMultiply.multiply(coin.progressToTarget, toAdd);
	            		 pos.add(toAdd, pos);
		            	 
	            	 } else {
		            	 // Apply gravity to coin
		                 Vertex vel = coin.velocity;
		                 // Gravity increases velocity z, and the removal check below drops coins
		                 // whose z passes zThreshold.
		                 vel.z = (float)(vel.z + gravity * elapsed);
		                 coin.velocity = vel;

	            		 coin.velocity.multiply(coin.timeElapsed, toAdd);
	                     pos.add(toAdd, pos);

	                     // Scale grows linearly with age: with the defaults it is 0.5 at birth and
	                     // 1.5 after one second.
	                     float scaleFactor = scale + coin.totalTimeElapsed * scaleVelocity;
	                     cachedScale.x = scaleFactor;
	                     cachedScale.y = scaleFactor;
	                     cachedScale.z = scaleFactor;
	
	                     coin.setScale(cachedScale);
	            	 }

	                 // timeElapsed is zeroed after this block. While the coin is hidden it keeps
	                 // accumulating, so the first visible frame applies the whole gap at once.
	                 coin.angularVelocity.multiply(coin.timeElapsed, toAdd);
	                 angle.add(toAdd, angle);


	                // Reset for next iteration
	                coin.timeElapsed =  0;

	                coin.setPosition(pos);
	                coin.setAngle(angle);
	            }
	            
	            //Check if should be dealloc
	            float dist = pos.distance(target); 
	            
	            // Removal still runs while hidden. Falling coins past zThreshold, or target coins
	            // within 10 units, are freed and removed through the iterator.
	            if ( pos.z > zThreshold || ( coin.movesToTarget && dist < 10)) {
                    coin.dealloc();
	                it.remove();
	            }
	        }
        }

        // Set after processing so the next refresh measures from this one.
        lastTime  = curTime;

    }

    /**
     * Returns a uniform value in [-1, 1).
     */
    public static float signedNormalizedRandom() {
        return (float)Math.random()*2-1;
    }

    public static float normalizedRandom() {
        return (float)Math.random();
    }




}
