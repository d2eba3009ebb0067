/*
 * A coin billboard that carries the motion state CoinFountainDriveStar updates each frame: time
 * since its last update, total age, linear and angular velocity, and progress toward a target.
 */
package com.belratix.app.views;

import com.belratix.dolphin.drive.Billboard3DPrimitive;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;

public class CoinBillboard extends Billboard3DPrimitive {
    public float timeElapsed;
    public float totalTimeElapsed;
    public Vertex velocity;
    public Vertex angularVelocity;
    
    public boolean movesToTarget;
    public float progressToTarget;
    
    public CoinBillboard(DriveStar star) {
        super(star);
    }
}
