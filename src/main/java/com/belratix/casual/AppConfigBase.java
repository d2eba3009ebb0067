package com.belratix.casual;

import com.belratix.app.AppConfig;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.BonusGame;
import com.belratix.base.ConfigManager;
import com.belratix.base.MandatoryNotice;
import com.belratix.base.promotion.model.PromotionAdDialog;
import com.belratix.base.util.ProductInfo;
import com.belratix.casual.models.ChangeEvent;
import com.belratix.casual.models.UserInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Settings shared by every app. AppConfig.init() runs init() first and then adds its own.
 */
public class AppConfigBase {
	/**
	 * Model classes by the name that data gives them under "class".
	 */
	public static HashMap<String, Class<?>> nameClassMap = new HashMap<String, Class<?>>();

	/**
	 * Screens (by class name) whose drawables are released when they are destroyed.
	 */
	public static HashSet<String> activitiesThatClearDrawables = new HashSet<String>();

	/**
	 * The server address is the system property "slots7.host" when set, else AppConfig.BASE_HOST.
	 */
	public static void init() {
		ConfigManager.instance().setValue(ConfigManager.C_BASE_HOST, System.getProperty("slots7.host", AppConfig.BASE_HOST));

		nameClassMap.put("UserInfo", UserInfo.class);
		nameClassMap.put("AppConstants", AppConstants.class);
		nameClassMap.put("BonusGame", BonusGame.class);
		nameClassMap.put("MandatoryNotice", MandatoryNotice.class);
		nameClassMap.put("PromotionAdDialog", PromotionAdDialog.class);
		nameClassMap.put("ProductInfo", ProductInfo.class);
		// Queued change events are kept in the offline cache under these names.
		for (Class<?> eventClass : ChangeEvent.class.getDeclaredClasses()) {
			nameClassMap.put(eventClass.getSimpleName(), eventClass);
		}
	}
}
