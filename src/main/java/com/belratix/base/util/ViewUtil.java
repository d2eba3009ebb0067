package com.belratix.base.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belratix.base.RootAppBase;

/**
 * The busy indicator: a spinner over the current screen that holds its touches while a request
 * is under way.
 */
public class ViewUtil {
	private static View processingView;

	public static void setProcessing(final boolean processing) {
		RootAppBase.runOnUiThread(new Runnable() {
			public void run() {
				if (processingView != null) {
					ViewGroup parent = (ViewGroup) processingView.getParent();
					if (parent != null)
						parent.removeView(processingView);
					processingView = null;
				}
				Activity activity = RootAppBase.instance().currentActivity();
				if (!processing || activity == null)
					return;
				FrameLayout overlay = new FrameLayout(activity);
				overlay.setBackgroundColor(0x80000000);
				overlay.setClickable(true);
				overlay.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				activity.addContentView(overlay, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				processingView = overlay;
			}
		}, true);
	}

	/**
	 * Back is held (returns true) while the busy indicator shows.
	 */
	public static boolean handleBackPressed() {
		return processingView != null && processingView.getParent() != null;
	}
}
