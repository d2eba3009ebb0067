/*
 * A process-wide key/value store of configuration flags and settings, backed by one StormHashMap
 * that is created together with the singleton on the first instance() call. The string constants
 * are the keys. Flags are written as Boolean through turnOn and turnOff and read with boolValue,
 * and other values go through setValue, getValue and stringValue. Nothing is loaded here, so every
 * value comes from callers.
 */
package com.belratix.base;

public class ConfigManager
{
	/**
	 * The constant's string value, not its Java name, is the key stored in the map; a constant and
	 * an ad hoc string with the same text address the same entry.
	 */
	public static final String C_SOUNDS_LOADED = "SOUNDS_LOADED";
	public static final String C_PLIST = "USE_PLIST";
	public static final String C_OFFLINE_CACHE = "OFFLINE_CACHE";
	public static final String C_USE_BLOCK_EXPANSION = "USE_BLOCK_EXPANSION";
	public static final String C_POINTS = "POINTS";
	public static final String C_PACKAGES_ENABLED = "PACKAGES_ENABLED";	
	public static final String C_ENV_PROD_TEST = "ENV_PROD_TEST";
	public static final String C_ENV_QA = "ENV_QA";
    public static final String C_BAKERY_STORY = "BAKERY_STORY";
    public static final String C_CITY_STORY = "CITY_STORY";
    public static final String C_RESTAURANT_STORY = "RESTAURANT_STORY";
    public static final String C_FARM_STORY = "FARM_STORY";
    public static final String C_FASHION_STORY = "FASHION_STORY";
    public static final String C_NIGHTCLUB_STORY = "NIGHTCLUB_STORY";
    public static final String C_PREMIUM = "PREMIUM";
    /**
     * Keys such as this one look like class names rather than upper-case flags, but they are plain
     * map keys like the rest, written with setValue or turnOn.
     */
    public static final String C_DIALOG_MANAGER = "DialogManager";
    public static final String C_STORM_API = "StormApi";
    public static final String C_GAME_CONTEXT = "GameContext";
    public static final String C_GAME_CONTROLLER = "GameController";
    public static final String C_APP_BASE = "AppBase";
    public static final String C_CAMERA_VIEW = "CameraView";
    public static final String C_ITEM_MOVE_VIEW = "ItemMoveView";
    public static final String C_CUSTOM_FONTS = "CUSTOM_FONTS"; 
    public static final String C_CUSTOM_FONT_HELPER = "CustomFontHelper";
    /**
     * Unlike most constants here, this value keeps the C_ prefix, so callers that type the key by
     * hand must include it.
     */
    public static final String C_ENV_LOCAL = "C_ENV_LOCAL";
    public static final String C_ENV_PROD = "ENV_PROD";
    public static final String C_ENV_CASUAL = "ENV_CASUAL";
    public static final String C_ENV_DOLPHIN = "ENV_DOLPHIN";    
    public static final String C_OPENGL_GC = "OPENGL_GC";
    public static final String C_OPENGL_GC_LOGGING = "OPENGL_GC_LOGGING";
    public static final String C_NEW_ITEM_MOVE_MODE = "NEW_ITEM_MOVE_MODE";
    public static final String C_LOCAL_PARTICLE_SCHEMES = "LOCAL_PARTICLE_SCHEMES";
    public static final String C_SCALING_FACTOR = "SCALING_FACTOR";
    public static final String C_CLIENT_VERSION = "CLIENT_VERSION";
    public static final String C_CLIENT_CONTENT_CDN_VERSION = "CLIENT_CONTENT_CDN_VERSION";
    public static final String C_BASE_HOST = "BASE_HOST";
    public static final String C_DISABLE_AVATAR_STATUS = "DISABLE_AVATAR_STATUS";
    public static final String C_ON_BOARD_BLOCK_EXPANSION = "OnBoardBlockExpansion";
    public static final String C_CASUAL_LOGIN_REQUIRED = "CASUAL_LOGIN_REQUIRED";
    public static final String C_CASUAL_NO_DEFAULT_BACKGROUND_MUSIC = "CASUAL_NO_DEFAULT_BACKGROUND_MUSIC";
    public static final String C_CASUAL_SKIP_SYNC_MUSIC_AFTER_SPLASH = "CASUAL_SKIP_SYNC_MUSIC_AFTER_SPLASH";
    public static final String C_SECURE_S8CACHE = "SECURE_S8CACHE";
    public static final String C_SECURE_S8CACHE_SALT = "SECURE_S8CACHE_SALT";
    public static final String C_KNIGHT_WARS = "KNIGHT_WARS";
    public static final String C_SHOW_FPS = "SHOW_FPS";
    public static final String C_FAKE_DELAY = "FAKE_DELAY";
    public static final String C_SHOW_EXTRA_SETTINGS = "SHOW_EXTRA_SETTINGS";
    public static final String C_API_LOGGING = "API_LOGGING";
    public static final String C_API_USE_MAIN_THREAD = "API_USE_MAIN_THREAD";
    public static final String C_MODE_LOGGING = "MODE_LOGGING";
    public static final String C_QUEST_LOGGING = "QUEST_LOGGING";
    public static final String C_STARTUP_LOGGING = "STARTUP_LOGGING";
    public static final String C_INPUT_LOGGING = "INPUT_LOGGING";
    public static final String C_TUTORIAL_LOGGING = "TUTORIAL_LOGGING";
    public static final String C_IMAGE_CACHE_LOGGING = "IMAGE_CACHE_LOGGING";
    public static final String C_DOWNLOAD_MANAGER_LOGGING = "DOWNLOAD_MANAGER_LOGGING";
    public static final String C_TEXTURE_LOGGING = "TEXTURE_LOGGING";
    public static final String C_CASH_REDEMPTION_SCHEDULE = "CASH_REDEMPTION_SCHEDULE";
    public static final String C_ARTIST_BUILD = "ARTIST_BUILD";
    public static final String C_MARKET_TAB_SWITCH = "MARKET_TAB_SWITCH";
    /**
     * Has no C_ prefix but is used the same way as the other keys.
     */
    public static final String IS_HIGH_END_DEVICE = "IS_HIGH_END_DEVICE";
    
    /**
     * Null until the first instance() call; after that it is the single shared manager.
     */
    private static ConfigManager configManager = null;
    
    /**
     * The only storage; every getter and setter reads or writes this map.
     */
    private StormHashMap configByKey;
    
    /**
     * Creates the manager and its map together on the first call, so configByKey is set on any
     * instance returned; there is no locking around the null check.
     */
    public static ConfigManager instance()
    {
        if(configManager == null)
        {
            configManager = new ConfigManager();   
            configManager.configByKey = new StormHashMap();         
        }
        return configManager;
    }
    
    public boolean boolValue(String key)
    {
    	// Reads through StormHashMap.getBoolean, so what a missing or non-Boolean entry yields is
    	// decided there.
    	return this.configByKey.getBoolean(key);
    }
    
    public void turnOn(String key)
    {
    	// Stores Boolean.TRUE and replaces whatever value the key held before, of any type.
    	this.configByKey.put(key, Boolean.TRUE);
    }
    
    public void turnOff(String key)
    {
    	// Stores Boolean.FALSE rather than removing the key, so the entry stays present with a
    	// false value.
    	this.configByKey.put(key, Boolean.FALSE);
    }
   
    public String stringValue(String key)
    {
    	// Reads through StormHashMap.getString, which decides the result for missing or non-string
    	// entries.
    	return this.configByKey.getString(key);
    }
    public void setValue(String key,Object value)
    {
    	// Replaces any earlier value for the key, including flags set by turnOn or turnOff.
    	this.configByKey.put(key, value);
    }
    public Object getValue(String key)
    {
    	// Returns the raw stored object, which the caller must cast to the type that was stored.
    	return this.configByKey.get(key);
    }
}
