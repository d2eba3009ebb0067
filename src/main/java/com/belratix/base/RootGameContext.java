package com.belratix.base;

import com.belratix.app.model.AppConstants;
import com.belratix.base.util.ProductInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Root of the game context: the data that every app receives from the server.
 */
@SuppressWarnings("serial")
public abstract class RootGameContext implements Serializable {
	public String contentCdnVersion;
	public StormHashMap ads;
	public StormHashMap androidPointPackages;
	public AppConstants appConstants;
	public ArrayList<ProductInfo> androidMarketProductInfos;

	/** The app's context, as AppBase registers it under ConfigManager's "GameContext". */
	public static RootGameContext instance() {
		return (RootGameContext) ConfigManager.instance().getValue(ConfigManager.C_GAME_CONTEXT);
	}

	public abstract void updateTimestampForKey(String key);

	public abstract void removeTimestampForKey(String key);

	public abstract boolean hasChangeEvents();

	public void updateLoginTime() {
		updateTimestampForKey("login");
	}

	/**
	 * Sets each value on the member of the same name, as ModelObjectManager does for model objects;
	 * keys without such a member are ignored.
	 */
	public void mergeChanges(StormHashMap changes) {
		ModelObjectManager.setValues(this, changes);
	}
}
