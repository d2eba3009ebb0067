// Stand-in for the Dolphin 3D engine (com.belratix.dolphin): a particle effect, its scheme file and cycles; emits nothing.
package com.belratix.dolphin.particleSys;

import com.belratix.dolphin.drive.Billboard3DPrimitive;
import com.belratix.dolphin.drive.DriveStar;

public class ParticleEmittersBillboardPrimitive extends Billboard3DPrimitive {
	public int priority;
	protected String schemeFile;
	protected int cycles;
	protected boolean allowParticleGeneration;

	public ParticleEmittersBillboardPrimitive(DriveStar star) {
		super(star);
	}

	public void setSchemeFile(String schemeFile, int cycles) {
		this.schemeFile = schemeFile;
		this.cycles = cycles;
	}

	public void setAllowParticleGeneration(boolean allow) {
		allowParticleGeneration = allow;
	}
}
