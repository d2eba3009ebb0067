package com.belratix.app.views;

import android.content.Context;

import com.belratix.app.model.BonusGame;
import com.belratix.base.view.DialogView;

public class BonusGameDialogView extends DialogView {

    public BonusGameDialogView(Context context) {
        super(context);
    }

    /**
     * Does nothing with the bonus game, so the intro view is a bare DialogView.
     */
    public void initWithBonusGameForIntro(BonusGame bonusGame) {

    }

    /**
     * Factory that constructs the view, then initialises it.
     */
    public static BonusGameDialogView viewWithBonusGameForIntro(Context context, BonusGame bonusGame) {
        BonusGameDialogView self = new BonusGameDialogView(context);
        self.initWithBonusGameForIntro(bonusGame);
        return self;
    }

}
