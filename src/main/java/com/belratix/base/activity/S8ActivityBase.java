package com.belratix.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.belratix.casual.AppConfigBase;

import java.util.ArrayList;

/**
 * Base of every screen. A screen sets itself up in the no-argument onCreate(), which runs after
 * the platform's onCreate, once the values that CallCenter.set handed to this screen are in its
 * fields. The live screens are kept, the one shown last at the end, for instance(Class).
 */
public class S8ActivityBase extends Activity {
	private static final ArrayList<S8ActivityBase> instances = new ArrayList<S8ActivityBase>();

	private boolean resumed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		keepInstance(this);
		CallCenter.applyValues(this);
		onCreate();
	}

	protected void onCreate() {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		CallCenter.applyValues(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		keepInstance(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dealloc();
		if (AppConfigBase.activitiesThatClearDrawables.contains(getClass().getSimpleName())) {
			unbindDrawables(findViewById(android.R.id.content));
		}
		releaseInstance(this);
		CallCenter.forget(this);
	}

	/**
	 * Releases the screen's references; runs when the screen is destroyed.
	 */
	public void dealloc() {
	}

	public void refresh() {
	}

	/**
	 * True while this screen is in front (between onResume and onPause).
	 */
	public boolean isActive() {
		return resumed;
	}

	public boolean isTablet() {
		return isTablet(this);
	}

	/**
	 * True on a large or extra large screen.
	 */
	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public Context getContext() {
		return this;
	}

	/**
	 * Starts the screen with the given enter and exit animations (0 for none).
	 */
	public void startActivity(Intent intent, int enterAnim, int exitAnim) {
		startActivity(intent);
		overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * Drops the drawables of view and everything in it, and empties its view groups.
	 */
	public static void unbindDrawables(View view) {
		if (view == null)
			return;
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ImageView)
			((ImageView) view).setImageDrawable(null);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				unbindDrawables(group.getChildAt(i));
			if (!(view instanceof AdapterView))
				group.removeAllViews();
		}
	}

	private static void keepInstance(S8ActivityBase activity) {
		synchronized (instances) {
			instances.remove(activity);
			instances.add(activity);
		}
	}

	/**
	 * The live screen of that class (or a subclass) shown last and not closing, or null when there
	 * is none.
	 */
	public static <T> T instance(Class<T> activityClass) {
		synchronized (instances) {
			for (int i = instances.size() - 1; i >= 0; i--) {
				S8ActivityBase activity = instances.get(i);
				if (activityClass.isInstance(activity) && !activity.isFinishing())
					return activityClass.cast(activity);
			}
		}
		return null;
	}

	/**
	 * Forgets the screen until it is shown again.
	 */
	public static void releaseInstance(S8ActivityBase activity) {
		synchronized (instances) {
			instances.remove(activity);
		}
	}
}
