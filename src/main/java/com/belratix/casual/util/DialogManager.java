package com.belratix.casual.util;

import android.content.Context;
import android.view.View;

import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.view.MessageDialogView;

/**
 * Shows named dialogs and runs dialog actions. On creation the instance registers itself as the
 * "DialogManager" config value, through which the base dialog views hand over their actions. An
 * action goes to the delegate first; "login" (log in again) is handled here when the delegate
 * doesn't take it.
 */
public class DialogManager implements MessageDialogView.MessageDialogDelegate {

	public static interface Delegate {
		boolean handleAction(String actionString);
	}

	private static DialogManager instance;

	private Delegate delegate;

	public static DialogManager instance() {
		if (instance == null) {
			instance = new DialogManager();
			ConfigManager.instance().setValue(ConfigManager.C_DIALOG_MANAGER, instance);
		}
		return instance;
	}

	public void setDelegate(Delegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * "dialogOutOfSync": the client's data no longer matches the server's; the only way on is to
	 * log in again, so the dialog has no close button. Other names show nothing.
	 */
	public void showDialog(Context context, String dialogName) {
		if ("dialogOutOfSync".equals(dialogName)) {
			String message = null;
			if (GameContext.instance().appStrings != null) {
				message = GameContext.instance().appStrings.getString("SYNCERROR:DESCRIPTION");
			}
			if (message == null || message.length() == 0) {
				message = "Your game is out of sync with the server. Please log in again.";
			}
			MessageDialogView dialogView = MessageDialogView.getViewWithFailureMessage(context, message, "login");
			dialogView.closeButton.setVisibility(View.INVISIBLE);
			dialogView.show();
		}
	}

	@Override
	public boolean handleAction(Context context, String action) {
		if (delegate != null && delegate.handleAction(action)) {
			return true;
		}
		if ("login".equals(action)) {
			RootAppBase.instance().login();
			return true;
		}
		return false;
	}
}
