/*
 * Holds the app's tunable settings: reel timing, particle limits, coin animation thresholds, the
 * timed cash bonus, symbol type codes, store and URL settings. Most values are plain public
 * fields. The three particle settings are also exposed through accessors that substitute a
 * built-in default when the field holds zero or a negative number.
 */
package com.belratix.app.model;

import com.belratix.base.AppConstantsBase;
import com.belratix.base.StormHashMap;

public class AppConstants extends AppConstantsBase {
	public int tutorialVersion;


	public long betPerLineLabelNoDecimalLimit;
	public int reelSpinStopMinTimeOffset;
	public int reelSpinStopMaxTimeOffset;

	/**
	 * Fallbacks used by the particle accessors below; a particle field left at 0 resolves to these
	 * values.
	 */
	public static final int DEFAULT_PARTICLE_TARGET_FPS = 30;
	public static final int DEFAULT_PARTICLE_CUT_OFF_FPS = 6;
	public static final float DEFAULT_PARTICLE_TIMEOUT = 0.5F;
	
	// the target minimum fps you are shooting for
	public int particleTargetFPS;

	// the lowest fps under which you will not perform any work
	public int particleCutOffFPS;

	// amount of time to spend in frames that fall under the cut off fps 
	public float particleTimeout;

	// coin fountain
	public float coinFountainAnimationDuration;
	public float minTotalPayoutMultiplesForCoinFountain;
	
	// flying coins
	public float flyingCoinsAnimationDuration;
	public float minTotalPayoutMultiplesForFlyingCoins;
	
	/**
	 * The four bonus fields drive BonusManager: bonusCash is the full timed payout, bonusExtraCash
	 * is added only when the whole interval has passed, bonusTimeInterval is the wait, and
	 * bonusTimeIncrement is the step at which partial cash accrues.
	 */
	public long bonusCash;
	public long bonusExtraCash;
	public int bonusTimeInterval;
	public int bonusTimeIncrement;
	public StormHashMap maxBetPerLineSchedule;
	public float reelSpinTopSpeed;
	
	public int slotMachineSymbolTypeRegular;
	public int slotMachineSymbolTypeWild;	
	public int slotMachineSymbolTypeBonus;
	public int slotMachineSymbolTypeScatter;
	
	public float bonusGlowSpeed;

	public float userLevelUpAnimationDuration;
	public String userLevelUpParticleScheme;
	public int userLevelUpParticleCycles;
	public int userMaxExperience;
	public int minSpinningTime;
	public int variableSpinningTime;
	public int spinningTimeOut;
	public int reduceBetAmount;
	public float paylineWidth;
	public int symbolStepFrequency;
	public int reelStepFrequency;
	
	public StormHashMap androidStoreProductDiscounts;
	public StormHashMap appleStoreProducts;

	public boolean isAarkiOffersEnabled;
	
	public String appSpecificAppStoreUrlPrefix;
	public String appSpecificAppStoreUrlPostfix;

	public String helpURL;
	public long cashDenomination;
	
	/**
	 * Any value of zero or below means unset. For example, particleTargetFPS = 0 returns 30, and
	 * particleTargetFPS = 45 returns 45.
	 */
	public int particleTargetFPS() {
        return particleTargetFPS <= 0 ? DEFAULT_PARTICLE_TARGET_FPS : particleTargetFPS;
    }

    public int particleCutOffFPS() {
        return particleCutOffFPS <= 0 ? DEFAULT_PARTICLE_CUT_OFF_FPS : particleCutOffFPS;
    }

    public float particleTimeout() {
        return particleTimeout <= 0 ? DEFAULT_PARTICLE_TIMEOUT : particleTimeout;
    }

	public String lobbyBgMusicFile;

}
