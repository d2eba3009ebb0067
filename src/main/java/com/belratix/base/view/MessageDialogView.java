/*
 * Builds a message dialog in code and fills it from a map of strings. The constructor lays out a
 * framed panel column of header image, message, second line and action button, and overlays the
 * close button on the panel's top-right corner. init(dict) sets the texts, the image and the
 * stored action, and hides the parts left empty. Pressing the action button dismisses the dialog
 * and then passes the action to the delegate held in the config, while the close button only
 * dismisses. The static getView helpers create and initialise a view in one call, leaving show()
 * to the caller.
 */
package com.belratix.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.ConfigManager;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;

/**
 * Message dialog: header image, message, optional second line, one button and a close button. The
 * button closes the dialog and hands its action (if any) to the "DialogManager" config value. The
 * views are built in code; the panel is laid out as a column that subclasses may add to.
 */
public class MessageDialogView extends DialogView {

	public static interface MessageDialogDelegate {
		boolean handleAction(Context context, String action);
	}

	public ImageButton closeButton;

	protected LinearLayout panel;
	protected ImageView headerImageView;
	protected TextView messageLabel;
	protected TextView secondaryMessageLabel;
	protected Button actionButton;
	protected String action;

	public MessageDialogView(Context context) {
		super(context);
		// Sizes below are in dp turned into pixels: at density 2 the 20 dp padding is 40 px and
		// the 280 dp minimum width is 560 px.
		float density = getResources().getDisplayMetrics().density;

		panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = (int) (20 * density);
		panel.setPadding(padding, padding, padding, padding);
		panel.setMinimumWidth((int) (280 * density));
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xF0202C5A);
		background.setCornerRadius(12 * density);
		background.setStroke((int) (2 * density), 0xFFE8C34A);
		panel.setBackground(background);

		headerImageView = new ImageView(context);
		headerImageView.setId(R.id.header_image_view);
		// Children are added in column order, so the header comes first; a subclass that adds at
		// index 0 goes above it.
		panel.addView(headerImageView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// Each newLabel call appends to the panel, so the message sits above the secondary line,
		// and the panel must exist before these calls.
		messageLabel = newLabel(context, R.id.description_label, 18);
		secondaryMessageLabel = newLabel(context, R.id.description_secondary, 14);

		actionButton = new Button(context);
		actionButton.setId(R.id.main_button);
		actionButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				actionButtonPressed();
			}
		});
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.topMargin = (int) (12 * density);
		panel.addView(actionButton, buttonParams);

		closeButton = new ImageButton(context);
		closeButton.setId(R.id.close_button);
		closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});

		// A FrameLayout stacks its children, which lets the close button sit over the panel's
		// top-right corner instead of taking a row of its own.
		FrameLayout frame = new FrameLayout(context);
		frame.addView(panel, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		frame.addView(closeButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		addView(frame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView newLabel(Context context, int id, float textSize) {
		TextView label = new TextView(context);
		label.setId(id);
		label.setTextColor(Color.WHITE);
		label.setTextSize(textSize);
		label.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = (int) (10 * getResources().getDisplayMetrics().density);
		panel.addView(label, params);
		return label;
	}

	/**
	 * Fills the dialog from dict: "headerImage" (an image file name such as "header_failure.png"),
	 * "message", "secondaryMessage", "buttonText" (default "OK") and "action". Empty entries hide
	 * their view.
	 */
	public void init(StormHashMap dict) {
		String headerImage = dict.getString("headerImage");
		// A name with a dot is looked up as the drawable of its base name, so "header_failure.png"
		// loads drawable header_failure.
		if (headerImage.length() > 0) {
			headerImageView.setImageResource(ResourceHelper.getId(headerImage));
			headerImageView.setVisibility(View.VISIBLE);
		} else {
			headerImageView.setVisibility(View.GONE);
		}
		setLabel(messageLabel, dict.getString("message"));
		setLabel(secondaryMessageLabel, dict.getString("secondaryMessage"));
		String buttonText = dict.getString("buttonText");
		actionButton.setText(buttonText.length() > 0 ? buttonText : "OK");
		// Kept for actionButtonPressed; an empty action makes the button only close the dialog.
		action = dict.getString("action");
	}

	private void setLabel(TextView label, String text) {
		label.setText(text);
		label.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
	}

	protected void actionButtonPressed() {
		// The dialog closes first in every case; the delegate's boolean answer is not used, and
		// with no delegate configured the action is dropped.
		dismiss();
		if (action != null && action.length() > 0) {
			MessageDialogDelegate delegate = (MessageDialogDelegate) ConfigManager.instance().getValue(ConfigManager.C_DIALOG_MANAGER);
			if (delegate != null) {
				delegate.handleAction(getContext(), action);
			}
		}
	}

	public static MessageDialogView getView(Context context, String headerImage, String message, String secondaryMessage, String buttonText, String action) {
		StormHashMap dict = new StormHashMap();
		dict.put("headerImage", headerImage);
		dict.put("message", message);
		dict.put("secondaryMessage", secondaryMessage);
		dict.put("buttonText", buttonText);
		dict.put("action", action);
		MessageDialogView view = new MessageDialogView(context);
		// The view is not shown yet; the caller calls show().
		view.init(dict);
		return view;
	}

	public static MessageDialogView getViewWithFailureMessage(Context context, String message) {
		return getViewWithFailureMessage(context, message, null);
	}

	public static MessageDialogView getViewWithFailureMessage(Context context, String message, String action) {
		// Passes no second line or button text, so those two follow init's handling of entries
		// without a value.
		return getView(context, "header_failure.png", message, null, null, action);
	}
}
