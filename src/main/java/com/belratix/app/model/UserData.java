package com.belratix.app.model;

import com.belratix.base.StormHashMap;

/**
 * Per-user data kept with UserInfo: the saved state of each slot machine, keyed by machine id as a
 * string, and the user's flags.
 */
public class UserData {
	public StormHashMap slotMachineStates = new StormHashMap();
	public boolean bonusNotificationEnabled;
	public int prevSpecialBonusTime;

	/**
	 * Sets the boolean field named key; an unknown key changes nothing.
	 */
	public void setValue(String key, boolean value) {
		try {
			UserData.class.getField(key).setBoolean(this, value);
		} catch (Exception x) {
			return;
		}
		saveDefaults();
	}

	public void saveDefaults() {
		GameContext.instance().cache();
	}
}
