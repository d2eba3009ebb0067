package com.belratix.app.activity;

import com.belratix.app.model.BonusGameDriveModel;
import com.belratix.casual.activity.GLActivity;

public class BonusGameActivity extends GLActivity {

    /**
     * Creates one shared instance on the first call and returns that same object afterwards.
     */
    public static BonusGameActivity instance() {
        if (instance == null) {
            instance = new BonusGameActivity();
        }
        return instance;
    }
    
    private static BonusGameActivity instance = null;

    public boolean inputEnabled;
    
    /**
     * This and the hooks below have empty bodies, so calling them has no effect.
     */
    public void startGame(BonusGameDriveModel bonusGame)
    {
        
    }

    public void stopGame() {
    }

    public void showScoreOnlyBottomView() {
    }

    public void showAcceptAndQuitBottomView() {
    }

    public void updateChoicesRemaining(int choicesRemaining) {
    }

    public void updateScore(int newScore) {
    }

    public void setAcceptAndQuitButtonEnabled(boolean enabled) {
    }
}
