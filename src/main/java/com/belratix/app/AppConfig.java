/*
 * Holds build-time switches, logging flags, version strings and OS labels as constants, and sets
 * up app configuration in init. init runs the base setup, turns on feature flags and publishes the
 * two version strings through ConfigManager, maps class names to model classes, marks the device
 * as high-end and installs the dialog delegate. It has to run before code that reads these
 * settings.
 */
package com.belratix.app;

import android.os.Build;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.SlotMachine;
import com.belratix.app.utilities.DialogManagerDelegate;
import com.belratix.base.ConfigManager;
import com.belratix.casual.AppConfigBase;
import com.belratix.casual.util.DialogManager;

import java.util.Locale;

public class AppConfig extends AppConfigBase {
	public static final boolean ARTIST_BUILD = false;
	
	//URLS
	public static final String BASE_HOST = "game.casino.example";
	
	public static final String MEMORY = "Memory";
	
	public static final String LOG_TAG = "Storm8";
	
	//Version
	public static final String CLIENT_VERSION = "1.1.4.3s7";
	public static final String CLIENT_CONTENT_CDN_VERSION = "1020";
	
	public static final boolean IS_QA = false;
	
	public static final boolean ENABLE_TOAST = false;
	
	public static final String EMULATOR_UDID = "200142d4efd4c87b";	
	
	public static final boolean DISABLE_OFFLINE_CACHE = false;
	
	//Logging
	public static final boolean GL_LOGGING = false;
	public static final boolean MEM_USAGE_LOGGING = false;
	public static final boolean INPUT_LOGGING = false;
	public static final boolean IAP_LOGGING = false;
	public static final boolean API_LOGGING = false;
	public static final boolean ACTION_LOGGING = false;
	public static final boolean MUSIC_LOGGING = false;
	public static final boolean INFO_LOGGING = false;
	public static final boolean C2DM_LOGGING = false;
	
	/**
	 * Unlike the constants above, these two are not final, so other code can change them at
	 * runtime.
	 */
	public static boolean ENABLE_IAP = true;

	public static String MARKET_SOURCE = "androidmarket";		
	
	/**
	 * Zero-pads the SDK level to two digits, then adds the release name: SDK 19 with release "4.4"
	 * gives "19_4.4", and SDK 9 with release "2.3" gives "09_2.3". Locale.ENGLISH keeps the digits
	 * ASCII whatever the device language is.
	 */
	public static final String OS_VERSION = String.format(Locale.ENGLISH, "%02d_%s", Build.VERSION.SDK_INT, Build.VERSION.RELEASE);
	
	public static final String OS_NAME = "Android";
	
	public static void init () {
		// The base setup runs first, so the flags and values below are applied after it.
		AppConfigBase.init();
		
		ConfigManager.instance().turnOn("CASUAL_LOGIN_REQUIRED");
		
		ConfigManager.instance().turnOn("PACKAGES_ENABLED");
		
		ConfigManager.instance().setValue("CLIENT_VERSION", AppConfig.CLIENT_VERSION);
		
		ConfigManager.instance().setValue("CLIENT_CONTENT_CDN_VERSION", AppConfig.CLIENT_CONTENT_CDN_VERSION);
		
		//Register model classes by name
		nameClassMap.put("SlotMachine", SlotMachine.class);
		nameClassMap.put("SlotMachineWinningLine", SlotMachine.SlotMachineWinningLine.class);
		
		// Set on every device, both as a config flag and as the GameContext field.
		ConfigManager.instance().turnOn("IS_HIGH_END_DEVICE");
		GameContext.instance().isHighEndDevice = 1;
		
		DialogManager.instance().setDelegate(DialogManagerDelegate.instance());
	}
}
