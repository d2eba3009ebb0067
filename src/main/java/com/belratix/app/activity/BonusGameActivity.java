/*
 * Runs a bonus round: a full-screen GL view with a translucent bottom bar that holds a choices
 * counter, a score and an Accept & Quit button. The game model must be in bonusGame before
 * onCreate, which builds the views and starts it. While inputEnabled is true, finger-up touches
 * are scaled to the game's 960x640 stage and passed to the model. The public update methods change
 * the bar's labels and button. showResult ends the round with a dialog whose button returns to the
 * slot machine.
 */
package com.belratix.app.activity;

import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratix.app.model.BonusGameDriveModel;
import com.belratix.app.model.MysteryBoxBonusGameDriveModel;
import com.belratix.app.model.SlotMachineManager;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.view.MessageDialogView;
import com.belratix.casual.activity.GLActivity;
import com.belratix.casual.views.GLView;
import com.belratix.dolphin.drive.ScreenMetrics;

public class BonusGameActivity extends GLActivity {

    /**
     * The bonus game screen that shows, or null while none does.
     */
    public static BonusGameActivity instance() {
        // Looked up through S8ActivityBase by this class.
        return S8ActivityBase.instance(BonusGameActivity.class);
    }

    // Handed over by SlotMachineManager.startBonusGame before the screen opens.
    public BonusGameDriveModel bonusGame;

    /**
     * True between startGame and stopGame; the touch listener drops taps while it is false.
     */
    public boolean inputEnabled;

    public GLView glview;
    protected TextView choicesLabel;
    protected TextView scoreLabel;
    protected Button acceptAndQuitButton;

    @Override
    protected void onCreate() {
        glview = new GLView(this);
        glview.setViewSize(ScreenMetrics.orientedWidth(), ScreenMetrics.orientedHeight());
        glview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                // The boxes stand on a 960x640 stage that fills the view.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && inputEnabled) {
                    // On a 1920x1080 view, a tap at (960, 540) maps to (480, 320), the centre of
                    // the stage; the int casts truncate the float products.
                    bonusGame.handleTouchAt(new Point((int) (event.getX() * 960 / view.getWidth()), (int) (event.getY() * 640 / view.getHeight())));
                }
                // Returning true for every event keeps the view receiving the whole gesture, so
                // the ACTION_UP after a down still arrives.
                return true;
            }
        });

        LinearLayout bottomView = new LinearLayout(this);
        bottomView.setGravity(Gravity.CENTER);
        // ARGB black at alpha 0xC0 (192 of 255), so the GL scene shows faintly through the bar.
        bottomView.setBackgroundColor(0xC0000000);
        // Labels are added before the button, so the centred bar reads choices, then score, then
        // the button.
        choicesLabel = newLabel(bottomView);
        scoreLabel = newLabel(bottomView);
        acceptAndQuitButton = new Button(this);
        acceptAndQuitButton.setText("Accept & Quit");
        acceptAndQuitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((MysteryBoxBonusGameDriveModel) bonusGame).userExits();
            }
        });
        bottomView.addView(acceptAndQuitButton);

        FrameLayout content = new FrameLayout(this);
        content.addView(glview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        content.addView(bottomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(content);

        startGame(bonusGame);
    }

    /**
     * Creates a white 18-size label, appends it to the bar and returns it so its text can be
     * updated later.
     */
    private TextView newLabel(LinearLayout bottomView) {
        TextView label = new TextView(this);
        label.setTextColor(Color.WHITE);
        label.setTextSize(18);
        label.setPadding(20, 10, 20, 10);
        bottomView.addView(label);
        return label;
    }

    @Override
    public void startAnimation() {
        // Rendering follows the activity's animation hooks, so the GL view draws only while the
        // screen is animating.
        glview.startRendering();
    }

    @Override
    public void stopAnimation() {
        glview.stopRendering();
    }

    public void startGame(BonusGameDriveModel bonusGame)
    {
        this.bonusGame = bonusGame;
        // Input is enabled before the model starts, so touches reach it as soon as it runs.
        inputEnabled = true;
        bonusGame.startGame();
    }

    public void stopGame() {
        // Input goes off first, so no tap reaches the model while it stops.
        inputEnabled = false;
        bonusGame.stopGame();
    }

    public void showScoreOnlyBottomView() {
        // GONE rather than INVISIBLE lets the centred bar close up around the two labels.
        acceptAndQuitButton.setVisibility(View.GONE);
    }

    public void showAcceptAndQuitBottomView() {
        acceptAndQuitButton.setVisibility(View.VISIBLE);
    }

    public void updateChoicesRemaining(int choicesRemaining) {
        choicesLabel.setText("Choices left: " + choicesRemaining);
    }

    public void updateScore(int newScore) {
        scoreLabel.setText("Score: " + newScore);
    }

    public void setAcceptAndQuitButtonEnabled(boolean enabled) {
        acceptAndQuitButton.setEnabled(enabled);
    }

    /**
     * Shows what the game paid; its button takes the player back to the slot machine.
     */
    public void showResult(String result) {
        MessageDialogView dialogView = new MessageDialogView(this) {
            protected void actionButtonPressed() {
                // The base button handling runs first, then control returns to the slot machine.
                super.actionButtonPressed();
                SlotMachineManager.instance().returnToSlotMachineAfterBonusGame();
            }
        };
        StormHashMap dict = new StormHashMap();
        // A result of "500" reads "You won 500".
        dict.put("message", "You won " + result);
        dict.put("buttonText", "Collect");
        dialogView.init(dict);
        // Hiding the close button leaves Collect as the dialog's only button.
        dialogView.closeButton.setVisibility(View.INVISIBLE);
        dialogView.show();
    }
}
