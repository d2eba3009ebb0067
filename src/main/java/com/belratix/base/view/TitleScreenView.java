/*
 * Builds a vertical, centred column of two white labels on a dark blue background: the app's name
 * at size 36 and a loading line at size 16.
 */
package com.belratix.base.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratix.app.R;

/**
 * The title screen shown while the app logs in: the app's name and a loading line.
 */
public class TitleScreenView extends LinearLayout {

	public TitleScreenView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xFF101840);
		addLabel(context, context.getString(R.string.app_name), 36);
		addLabel(context, "Loading...", 16);
	}

	private void addLabel(Context context, String text, float textSize) {
		TextView label = new TextView(context);
		label.setText(text);
		label.setTextColor(Color.WHITE);
		// The size is taken in scaled pixels, so it follows the user's font-size setting.
		label.setTextSize(textSize);
		label.setGravity(Gravity.CENTER);
		// The labels wrap their text, so the layout's centre gravity places them in the middle.
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
}
