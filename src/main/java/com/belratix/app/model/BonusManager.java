/*
 * Manages the timed cash bonus as a lazily created singleton. The last collection time is stored
 * in the user's data. Readiness and the remaining time are both measured from that stored time
 * plus bonusTimeInterval. collect pays out, records a change event, resets the stored time and
 * then adds the cash to the user.
 */
package com.belratix.app.model;

import com.belratix.casual.models.ChangeEvent;
import com.belratix.casual.models.UserInfo;

import java.util.Locale;

public class BonusManager {
	
	private static BonusManager instance = null;
	public static BonusManager instance() {
		if(instance == null) {
			instance = new BonusManager();
		}
		return instance;
	}

	/**
	 * A full interval pays bonusCash plus bonusExtraCash. Otherwise the partial amount from
	 * bonusCashReadyToCollect is paid. Either way the timer restarts, and the method always
	 * returns true.
	 */
	public boolean collect() {
		ChangeEvent.CollectBonusChangeEvent ce = new ChangeEvent.CollectBonusChangeEvent();
		
		long bonusCash = 0;
		if(isReadyToCollect()) {
			bonusCash = GameContext.instance().appConstants.bonusCash + GameContext.instance().appConstants.bonusExtraCash;
			ce.bonusExtraCollected = true;
		} else {
			bonusCash = bonusCashReadyToCollect();
			ce.bonusExtraCollected = false;
		}
		ce.time = GameContext.instance().now();
		ce.bonusCash = bonusCash;		
		
		GameContext.instance().addChangeEvent(ce);
		
		this.setPrevReadyToCollectTime();
		
		GameContext.instance().userInfo.setCash(GameContext.instance().userInfo.getCash() + bonusCash);
		return true;		
	}
	
	public void setPrevReadyToCollectTime() {
		UserInfo userInfo = GameContext.instance().userInfo;
		userInfo.userData.prevSpecialBonusTime = GameContext.instance().now();
		userInfo.userData.saveDefaults();
	}
		
	public boolean isReadyToCollect() {
		UserInfo userInfo = GameContext.instance().userInfo;
		return GameContext.instance().now() >= userInfo.userData.prevSpecialBonusTime + GameContext.instance().appConstants.bonusTimeInterval;
	}
	
	/**
	 * Returns null once the bonus is ready. A gap of 3725 gives 3725 % 60 = 5 seconds, (3725 / 60)
	 * % 60 = 2 minutes and 3725 / 3600 = 1 hour, so the result is "01:02:05".
	 */
	public String formattedTimeRemainingToCollect() {
		int currentTime = GameContext.instance().now();
		String formattedString = null;
		if(isReadyToCollect()) {
			formattedString = null;
		} else {
			int diffInSecs = (GameContext.instance().userInfo.userData.prevSpecialBonusTime + GameContext.instance().appConstants.bonusTimeInterval) - currentTime;
			int seconds = diffInSecs % 60;
			int minutes = (diffInSecs / 60) % 60;
			int hours = ((diffInSecs / 60) / 60) % 60;
			formattedString = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);
		}
		return formattedString;		
	}
	
	/**
	 * Pays in whole increments only. With bonusCash 1000, interval 3600 and increment 600, one
	 * increment is (int)(1000 * 600 / 3600) = 166. A gap of 1300 holds 2 increments, so it pays
	 * 332. A gap beyond the interval pays the full 1000, and a negative gap pays 0.
	 */
	public long bonusCashReadyToCollect() {
		AppConstants appConstants = GameContext.instance().appConstants;
		long bonusCash;
		int diffInSecs = GameContext.instance().now() - GameContext.instance().userInfo.userData.prevSpecialBonusTime;
		if(diffInSecs < 0) {
			bonusCash = 0;
		} else if(diffInSecs > appConstants.bonusTimeInterval) {
			bonusCash = appConstants.bonusCash;
		} else {
			int oneIncrementCashValue = (int) (appConstants.bonusCash * ((double) appConstants.bonusTimeIncrement / appConstants.bonusTimeInterval));
			bonusCash = oneIncrementCashValue * (diffInSecs / appConstants.bonusTimeIncrement);
		}
		
		return bonusCash;
	}

}
