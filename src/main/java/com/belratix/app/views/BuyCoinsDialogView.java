/*
 * Dialog offering the player more coins. The constructor inflates its layout and wires the buttons
 * through init, then sets the header image, secondary text and two action strings;
 * viewWithDictionary builds one from a StormHashMap. The main and secondary button pairs each
 * share one listener. Their clicks pass the stored action to the delegate registered in
 * ConfigManager under "DialogManager". init must run after inflation because it looks up child
 * views by id, and dismiss also unbinds drawables.
 */
package com.belratix.app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.casual.activity.S8Activity;

public class BuyCoinsDialogView extends DialogView {
    ImageButton mainButton;
    ImageButton secondaryButton;
    ImageButton closeButton;
    ImageView headerImageView;
    Button mainButton2;
    Button secondaryButton2;
    TextView descriptionSecondary;
    ImageView dialogBackground;

    String actionMain;
    String actionSecondary;

    public int getLayout() {
        return R.layout.buy_coins_dialog_view;
    }

    /**
     * Both actions start as empty strings, so the click handlers can test length before the
     * constructor sets them.
     */
    public void init() {
        this.actionMain = "";
        this.actionSecondary = "";

        headerImageView = (ImageView) this.findViewById(R.id.header_image_view);
        descriptionSecondary = (TextView) this.findViewById(R.id.description_secondary);
        dialogBackground = (ImageView) this.findViewById(R.id.dialog_background);

        View.OnClickListener mainButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   mainButtonClicked();
            }
        };
        View.OnClickListener secondaryButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  secondaryButtonClicked();
            }
        };
        mainButton =  (ImageButton) this.findViewById(R.id.main_button);
        mainButton.setOnClickListener(mainButtonListener);
        mainButton2 =  (Button) this.findViewById(R.id.main_button_2);
        mainButton2.setOnClickListener(mainButtonListener);
        secondaryButton =  (ImageButton) this.findViewById(R.id.secondary_button);
        secondaryButton.setOnClickListener(secondaryButtonListener);
        secondaryButton2 =  (Button) this.findViewById(R.id.secondary_button_2);
        secondaryButton2.setOnClickListener(secondaryButtonListener);
        closeButton = (ImageButton) this.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeButtonClicked();
            }
        });
    }

    public BuyCoinsDialogView(Context context, String headerImage, String descriptionMain, String descriptionSecondary, String actionMain, String actionSecondary) {
        super(context);

        // Init from xml
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(this.getLayout(), this, true);
        init();

        // Set values
        headerImageView.setImageResource(ResourceHelper.getId(headerImage));
        this.descriptionSecondary.setText(descriptionSecondary);

        this.actionMain = actionMain;

        // Only a non-empty secondary action is stored. Otherwise actionSecondary stays empty, the
        // secondary button only dismisses, and it shows the back-to-game image.
        if (actionSecondary != null && actionSecondary.length() > 0) {
            this.actionSecondary = actionSecondary;
            secondaryButton.setBackgroundResource(R.drawable.btn_keep_playing_up);
        } else {
            secondaryButton.setImageResource(R.drawable.btn_backtogame_up);
        }

    }

    public static BuyCoinsDialogView viewWithDictionary(Context context, StormHashMap dict) {
        return new BuyCoinsDialogView(context,
                dict.getString("headerImage"),
                dict.getString("descriptionMain"),
                dict.getString("descriptionSecondary"),
                dict.getString("actionMain"),
                dict.getString("actionSecondary"));
    }

    private void mainButtonClicked() {
    	// When isIapDisabled is 1 the click does nothing and the dialog stays open. Otherwise it
    	// plays a sound, runs a non-empty main action, opens the cash store and dismisses.
    	if (GameContext.instance().isIapDisabled != 1)
    	{
    	    SoundEffect.play("buyCoins");

            if (actionMain.length() > 0) {
                // The delegate is fetched at click time and cast. The stored value must implement
                // MessageDialogDelegate or the cast throws.
                MessageDialogView.MessageDialogDelegate delegate = (MessageDialogView.MessageDialogDelegate) ConfigManager.instance().getValue("DialogManager");
                delegate.handleAction(getContext(), actionMain);
                GameHeaderView.showCashStore(getContext());
            }

        	dismiss();
    	}
    }

    private void secondaryButtonClicked() {
        if (actionSecondary.length() > 0) {
            MessageDialogView.MessageDialogDelegate delegate = (MessageDialogView.MessageDialogDelegate) ConfigManager.instance().getValue("DialogManager");
            delegate.handleAction(getContext(), actionSecondary);
        }

        dismiss();
    }

    private void closeButtonClicked() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // After the base dismiss, drawables in this view tree are unbound and garbage collection
        // is requested.
        super.dismiss();

        S8Activity.unbindDrawables(this);
        System.gc();
    }

    public ImageButton closeButton() {
        return closeButton;
    }
}
