package com.belratix.casual.models;

/**
 * Settings that load their stored defaults and save them back.
 */
public interface UserDefaultsSettingDelegate {
	void loadDefaults();

	void saveDefaults();
}
