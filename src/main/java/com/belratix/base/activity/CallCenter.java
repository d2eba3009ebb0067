package com.belratix.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belratix.app.activity.GameActivity;
import com.belratix.base.ModelObjectManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Knows the app's screens by class name: the intents that open them, the background and game
 * screens, and values handed to a screen before it opens (set), which it finds in its public
 * fields of those names.
 */
public class CallCenter {
	private static final HashMap<String, Class<? extends Activity>> activityClasses = new HashMap<String, Class<? extends Activity>>();
	private static final HashMap<String, HashMap<String, Object>> pageValues = new HashMap<String, HashMap<String, Object>>();
	private static S8ActivityBase backgroundActivity;
	private static GameActivity gameActivity;

	public static void registerActivityClass(Class<? extends Activity> activityClass) {
		activityClasses.put(activityClass.getSimpleName(), activityClass);
	}

	public static void registerBackgroundActivity(S8ActivityBase activity) {
		backgroundActivity = activity;
	}

	public static S8ActivityBase getBackgroundActivity() {
		return backgroundActivity;
	}

	public static void registerGameActivity(GameActivity activity) {
		gameActivity = activity;
	}

	/**
	 * Null until a game screen has been created, and again once it is destroyed.
	 */
	public static GameActivity getGameActivity() {
		return gameActivity;
	}

	/**
	 * Null for a page that is not registered.
	 */
	public static Intent getActivityIntent(Context context, String page) {
		Class<? extends Activity> activityClass = activityClasses.get(page);
		return activityClass == null ? null : new Intent(context, activityClass);
	}

	/**
	 * Opens the other game when it is installed, else its store page.
	 */
	public static Intent getGameAppIntent(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null)
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		return intent;
	}

	public static synchronized void set(String page, String key, Object value) {
		HashMap<String, Object> values = pageValues.get(page);
		if (values == null) {
			values = new HashMap<String, Object>();
			pageValues.put(page, values);
		}
		values.put(key, value);
	}

	/**
	 * A value set for the page and not yet handed over, else the field of that name of the page's
	 * live screen; null when there is neither.
	 */
	public static synchronized Object get(String page, String key) {
		HashMap<String, Object> values = pageValues.get(page);
		if (values != null && values.containsKey(key))
			return values.get(key);
		Class<? extends Activity> activityClass = activityClasses.get(page);
		Object activity = activityClass == null ? null : S8ActivityBase.instance(activityClass);
		if (activity == null)
			return null;
		try {
			return activityClass.getField(key).get(activity);
		} catch (Exception e) {
			return null;
		}
	}

	static synchronized void applyValues(S8ActivityBase activity) {
		HashMap<String, Object> values = pageValues.remove(activity.getClass().getSimpleName());
		if (values != null) {
			for (Map.Entry<String, Object> entry : values.entrySet())
				ModelObjectManager.setValue(activity, entry.getKey(), entry.getValue());
		}
	}

	static void forget(S8ActivityBase activity) {
		if (gameActivity == activity)
			gameActivity = null;
		if (backgroundActivity == activity)
			backgroundActivity = null;
	}
}
