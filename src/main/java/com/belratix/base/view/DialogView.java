package com.belratix.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * Base of the dialog views. A subclass fills this view (inflating getLayout() into it or building
 * its children) and show() puts it in a full-screen translucent dialog window over the activity,
 * its content centred and the screen behind dimmed. The dialog is left through its own buttons:
 * Back does not close it. The context must be an activity.
 */
public class DialogView extends RelativeLayout {
	private Dialog dialog;

	public DialogView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public int getLayout() {
		return 0;
	}

	public void init() {
	}

	/**
	 * Brings the shown contents up to date; subclasses override it.
	 */
	public void refresh() {
	}

	public void show() {
		if (dialog == null) {
			dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setCancelable(false);
			dialog.setContentView(this);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.getWindow().setDimAmount(0.5f);
		}
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
