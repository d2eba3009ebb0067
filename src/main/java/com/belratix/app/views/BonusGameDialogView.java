/*
 * Shows a dialog that introduces a bonus game. The static factory builds the view and fills it
 * with a vertical panel holding the game's intro text and a Start button. Clicking Start closes
 * the dialog and then asks SlotMachineManager to start the bonus game.
 */
package com.belratix.app.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.BonusGame;
import com.belratix.app.model.SlotMachineManager;
import com.belratix.base.view.DialogView;

public class BonusGameDialogView extends DialogView {

    public BonusGameDialogView(Context context) {
        super(context);
    }

    /**
     * Shows the game's intro text and a button that starts the game.
     */
    public void initWithBonusGameForIntro(BonusGame bonusGame) {
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        // The colour is packed ARGB with alpha 0xF0, so the panel is slightly see-through.
        panel.setBackgroundColor(0xF0202C5A);
        panel.setPadding(30, 30, 30, 30);
        TextView introLabel = new TextView(getContext());
        introLabel.setText(bonusGame.introText);
        introLabel.setTextColor(Color.WHITE);
        introLabel.setTextSize(18);
        panel.addView(introLabel);
        Button startButton = new Button(getContext());
        startButton.setId(R.id.main_button);
        startButton.setText("Start");
        startButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Dismissing first removes the intro before the bonus game starts running.
                dismiss();
                SlotMachineManager.instance().startBonusGame();
            }
        });
        panel.addView(startButton);
        addView(panel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public static BonusGameDialogView viewWithBonusGameForIntro(Context context, BonusGame bonusGame) {
        BonusGameDialogView self = new BonusGameDialogView(context);
        self.initWithBonusGameForIntro(bonusGame);
        return self;
    }

}
