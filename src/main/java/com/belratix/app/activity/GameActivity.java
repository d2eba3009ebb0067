/*
 * Drives the slot-machine play screen: it builds and scales the reel controls, turns button taps
 * and vertical swipes into bet, line and spin actions, and shows win, free-spin and auto-spin
 * state. A spin runs in a fixed order: pressedSpin charges the bet and locks the UI, spinDidStart
 * sends the request, didReceiveSpinResults stores the reply in the shared SlotMachineDriveModel,
 * spinDidStop settles experience and level-ups, and examineSpinResult pays out and unlocks. Auto
 * and free spins chain through a game-loop timer that calls pressedSpin again. Bet and line
 * changes are saved later by a timer-gated apply step, and a second timer counts the win label
 * toward the latest win.
 */
package com.belratix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.SlotMachine;
import com.belratix.app.model.SlotMachineDriveModel;
import com.belratix.app.model.SlotMachineManager;
import com.belratix.app.utilities.GameUtils;
import com.belratix.app.views.BuyCoinsDialogView;
import com.belratix.app.views.GameHeaderView;
import com.belratix.app.views.LevelUpView;
import com.belratix.app.views.LinePickerView;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.casual.StormApi;
import com.belratix.casual.activity.GameActivityBase;
import com.belratix.casual.controllers.AppBase;
import com.belratix.casual.models.ChangeEvent;
import com.belratix.casual.models.FpsTracker;
import com.belratix.casual.models.LevelListener;
import com.belratix.casual.models.UserInfo;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.TextureManager;
import com.belratix.dolphin.drive.geometry.CGPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Also serves as the level listener, the line-picker delegate and the header refresh delegate; all
 * three registrations are made in initSideLines and didJumpIntoPage and undone in
 * didJumpOutOfPage.
 */
public class GameActivity extends GameActivityBase implements LevelListener, LinePickerView.LinePickerViewDelegate,
        GameHeaderView.GameHeaderViewRefreshDelegate {

    /**
     * Id of the machine in use, as a string; useSlotMachine sets it, and examineSpinResult
     * compares it with the manager's current id so that no payout goes to a machine the player has
     * left.
     */
    public String machineCurrentlySpinning;
    /**
     * When non-zero at onCreate, it is passed to useSlotMachine on the manager before any layout
     * work.
     */
    public int slotMachineIndex;

    /**
     * Set while the reels are in motion and cleared in spinDidStop, which comes before
     * examineSpinResult clears isUILocked; onBackPressed reads this flag only.
     */
    public boolean isSpinning;
    /**
     * Cash charged for the current spin, and the experience added in spinDidStop; it stays 0 for
     * free spins because pressedSpin only sets it on the paid path.
     */
    protected long spinCost;
    /**
     * Decided once in pressedSpin and sent with the request in spinDidStart; a free spin takes
     * priority, so isAutoSpin is false whenever this is true.
     */
    protected boolean isFreeSpin;
    protected boolean isAutoSpin;
    /**
     * Created lazily by keepScreen and reused after that, so one lock object exists per activity.
     */
    private PowerManager.WakeLock wakeLock;

    protected GameHeaderView gameHeaderView;
    protected View swipeView;
    protected TextView winLabel;

    protected View paytableButton;
    protected View linesButton;
    protected Button linesButtonAbove;
    protected View betButton;
    protected Button betButtonAbove;
    protected View maxLinesButton;
    protected Button maxLinesButtonAbove;

    protected View spinButton;

    protected View autoSpinButton;

    protected View cancelAutoSpinButton;
    protected View freeSpinView;
    protected ImageView freeSpinsOverlay;
    protected TextView freeSpinsLabel;
    protected TextView _specialWinLabel;
    protected Button autoSpinInsideButton0;
    protected Button autoSpinInsideButton1;
    protected Button autoSpinInsideButton2;
    protected Button autoSpinInsideButton3;
    protected Button autoSpinInsideButton4;
    protected ImageView winAmountImageGlow;

    protected S8ImageButton pauseFreeSpinButton;
    protected View gameFooterView;
    protected View autoSpinView;
    protected View autoSpinViewCloseButton;
    protected View closeAutoSpinButton;
    protected LinePickerView leftLinePicker;
    protected LinePickerView rightLinePicker;
    protected long levelUpBonus;
    protected boolean showLevelUpAnimation;

    final int FLASHING_WINNING_LINE_INDEX_ALL = -1;
    final int FLASHING_WINNING_LINE_MAX_COUNT = 5;
    final int RESULT_STATE_FLASH_ALL_LINES = 0;
    final int RESULT_STATE_ANIMATE_SCATTER = 1;
    final int RESULT_STATE_ANIMATE_BONUS = 2;
    final int RESULT_STATE_5_IN_A_ROW_WIN = 3;
    final int RESULT_STATE_BONUS_WIN = 4;
    final int RESULT_STATE_FREE_SPIN = 5;
    final int RESULT_STATE_REPEAT_FLASH_SINGLE_LINES = 6;
    final int RESULT_STATE_REPEAT_ANIMATE_SCATTER = 7;
    final int RESULT_STATE_REPEAT_ANIMATE_BONUS = 8;
    final int RESULT_STATE_REPEAT_FLASH_ALL_LINES = 9;

    /**
     * Amount the win label shows at present; cashWonAnimation moves it step by step toward the
     * model's lastWonCash, and setting it equal to lastWonCash stops the count.
     */
    long oldCashWonValue;
    /**
     * Time left in the current count animation, in the same unit as
     * GameUtils.hudAnimationInterval; zero means no count is running.
     */
    int timeForCashWonAnimation;

    /**
     * Each timer is registered with GameController under its own name, and removal goes by that
     * name, so replacing a field without removing the old selector leaves the old one registered.
     */
    protected GameLoopTimerSelector winTextTimer;
    protected GameLoopTimerSelector freespinStarterTimer;
    protected GameLoopTimerSelector settingsChangedTimer;

    /**
     * Label rows for the two line pickers; initSideLines picks a pair of rows by the level's max
     * line count, and rows 0 through 4 have nine entries while later rows have ten, thirteen or
     * fifteen.
     */
    static final String[][] lines={

            new String[]{"4", "2", "2", "1", "1", "1", "3", "3", "5"},
            new String[]{"4", "2", "8", "6", "1", "7", "9", "3", "5"},
            new String[]{"4", "2", "9", "6", "1", "7", "8", "3", "5"},
            new String[]{"4", "2", "8", "6", "1", "7", "9", "3", "5"},
            new String[]{"14", "12", "9", "11", "1", "10", "8", "13", "15"},
            new String[]{"4", "2", "8", "6", "10", "1", "7", "9", "3", "5"},
            new String[]{"18", "12", "14", "16", "11", "20", "17", "15", "13", "19"},
            new String[]{"4", "2", "24", "20", "16", "10", "1", "11", "17", "13", "21", "3", "5"},
            new String[]{"14", "18", "12", "9", "22", "6", "1", "7", "23", "8", "19", "25", "15"},
            new String[]{"4", "28", "2", "24", "20", "16", "10", "1", "11", "17", "13", "21", "3", "29", "5"},
            new String[]{"14", "26", "18", "12", "9", "22", "6", "30", "7", "23", "8", "19", "25", "27", "15"}};

    /**
     * init must run before anything below because it looks up every view and sets
     * containerViewLayoutParams, which the auto-spin margin reads.
     */
    protected void onCreate() {
        super.onCreate();

        init();

        CallCenter.registerGameActivity(this);
        // An index of zero leaves the manager on whatever machine it already holds.
        if (slotMachineIndex != 0) {
            SlotMachineManager.instance().useSlotMachine(slotMachineIndex);
        }

        // Height over width over 0.6, so a 600 by 1000 screen gives exactly 1 and a taller-ratio
        // screen scales the footer up.
        float aspectRatio = (float) ScreenMetrics.orientedHeight() / ScreenMetrics.orientedWidth() / 0.6F;

        RelativeLayout.LayoutParams headerViewLayoutParams = (RelativeLayout.LayoutParams) gameHeaderView.getLayoutParams();
        // Converts the layout height back to dp and rescales it against a 320 reference height;
        // for example 100 px at density 2 is 50, and with an oriented height of 640 this gives 50
        // * 640 / 320 = 100 px.
        headerViewLayoutParams.height = (int) ((double) (headerViewLayoutParams.height / ScreenMetrics.density) * ScreenMetrics.orientedHeight() / 320.0);
        gameHeaderView.setLayoutParams(headerViewLayoutParams);

        // Footer is scaled like the header and additionally by the aspect ratio.
        RelativeLayout.LayoutParams footerViewLayoutParams = (RelativeLayout.LayoutParams) gameFooterView.getLayoutParams();
        footerViewLayoutParams.height = (int) ((double) (footerViewLayoutParams.height / ScreenMetrics.density) * ScreenMetrics.orientedHeight() / 320.0 * aspectRatio);
        gameFooterView.setLayoutParams(footerViewLayoutParams);

        RelativeLayout.LayoutParams freeSpinViewLayoutParams = (RelativeLayout.LayoutParams) freeSpinView.getLayoutParams();
        // Places the free-spin banner directly under the rescaled header, so this step must follow
        // the header resize.
        freeSpinViewLayoutParams.topMargin = headerViewLayoutParams.height;
        freeSpinView.setLayoutParams(freeSpinViewLayoutParams);

        // Auto spin view is offset by two thirds of the container width.
        LinearLayout.LayoutParams autoSpinViewLayoutParams = (LinearLayout.LayoutParams) autoSpinView.getLayoutParams();
        // Uses containerViewLayoutParams from init, which already carries the ratio adjustment
        // from GameController.
        autoSpinViewLayoutParams.leftMargin = (int) (containerViewLayoutParams.width * 320.0F / 480.0F);
        autoSpinView.setLayoutParams(autoSpinViewLayoutParams);

        initSideLines();
        // A marker value; useSlotMachine overwrites it with the model's last win when a model
        // exists, so the win label does not count up to an old win.
        this.oldCashWonValue = -1;

        // The panel starts hidden; openAutoSpinView and closeAutoSpinView switch it and the
        // auto-spin button between visible and invisible.
        autoSpinView.setVisibility(View.INVISIBLE);

        // Runs after initSideLines and the layout work because it refreshes labels, restores free
        // spins and may schedule the first free spin.
        useSlotMachine();

        startRefreshInfoHeaderTimer();

        // 60 frames per second is requested for the reel view after setup; refreshHeader later
        // reads the measured rate to hide the processing indicator.
        glview.setFrameRate(60);
    }

    /**
     * Inflates the main layout as added content and wires every control; each tappable button
     * plays a sound on touch-down and calls its pressed method on click.
     */
    protected void init() {
        super.init();
        // Tablet scale factor: the oriented height in dp over a 320 reference, so 640 dp gives 2
        // and doubles text size and padding below.
        float ratio = ScreenMetrics.orientedHeight() / ScreenMetrics.density / 320.0F;
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, then attached with MATCH_PARENT params so it covers the full
        // content area.
        View v = inflater.inflate(R.layout.main_activity, null, false);
        addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        v = findViewById(R.id.container_view);

        // The container keeps the params object GameController returns, and the same object is
        // stored for onCreate to read.
        containerViewLayoutParams = GameController.instance().getLayoutParamsWithIOSRatio(v.getLayoutParams());
        v.setLayoutParams(containerViewLayoutParams);

        winLabel = (TextView) findViewById(R.id.win_label);
        // getTextSize returns pixels; dividing by density and multiplying by ratio gives the
        // scaled-pixel value setTextSize expects, cut to a whole number by the int cast.
        if (isTablet()) {
            winLabel.setTextSize((int) (winLabel.getTextSize() / ScreenMetrics.density * ratio));
            winLabel.setPadding(
                    (int) (winLabel.getPaddingLeft() * ratio),
                    (int) (winLabel.getPaddingTop() * ratio),
                    (int) (winLabel.getPaddingRight() * ratio),
                    (int) (winLabel.getPaddingBottom() * ratio)
            );
        }

        // Making a ViewStub visible inflates its layout in place, so exactly one of the two
        // auto-spin layouts is created depending on device size.
        if (isTablet()) {
            ((ViewStub) findViewById(R.id.auto_spin_large)).setVisibility(View.VISIBLE);
        } else {
            ((ViewStub) findViewById(R.id.auto_spin_normal)).setVisibility(View.VISIBLE);
        }

        freeSpinView = findViewById(R.id.free_spin_view);
        freeSpinsOverlay = (ImageView) findViewById(R.id.free_spins_overlay);
        freeSpinsLabel = (TextView) findViewById(R.id.free_spins_label);
        _specialWinLabel = (TextView) findViewById(R.id.special_win_label);

        paytableButton = findViewById(R.id.pay_table_button);
        paytableButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pressedPayTable();
            }
        });
        // Returning false leaves the touch unconsumed, so the click listener above still fires
        // after the sound plays; the other buttons' touch listeners follow this rule too.
        paytableButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    SoundEffect.play("buy_coins");
                }

                return false;
            }
        });

        linesButton = findViewById(R.id.lines_button);
        linesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GameActivity.this.pressedLines();
            }
        });
        linesButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    SoundEffect.play("button_tap");
                }

                return false;
            }
        });
        linesButtonAbove = (Button) findViewById(R.id.lines_button_above);
        linesButtonAbove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GameActivity.this.pressedLines();
            }
        });
        linesButtonAbove.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    SoundEffect.play("button_tap");
                }

                return false;
            }
        });
        if (isTablet()) {
            linesButtonAbove.setTextSize((int) (linesButtonAbove.getTextSize() / ScreenMetrics.density * ratio));
            linesButtonAbove.setPadding(
                    (int) (linesButtonAbove.getPaddingLeft() * ratio),
                    (int) (linesButtonAbove.getPaddingTop() * ratio),
                    (int) (linesButtonAbove.getPaddingRight() * ratio),
                    (int) (linesButtonAbove.getPaddingBottom() * ratio)
            );
        }

        betButton = findViewById(R.id.bet_button);
        betButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GameActivity.this.pressedBet();
            }
        });
        betButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    SoundEffect.play("button_tap");
                }

                return false;
            }
        });
        betButtonAbove = (Button) findViewById(R.id.bet_button_above);
        betButtonAbove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GameActivity.this.pressedBet();
            }
        });
        betButtonAbove.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    SoundEffect.play("button_tap");
                }

                return false;
            }
        });
        if (isTablet()) {
            betButtonAbove.setTextSize((int) (betButtonAbove.getTextSize() / ScreenMetrics.density * ratio));
            betButtonAbove.setPadding(
                    (int) (betButtonAbove.getPaddingLeft() * ratio),
                    (int) (betButtonAbove.getPaddingTop() * ratio),
                    (int) (betButtonAbove.getPaddingRight() * ratio),
                    (int) (betButtonAbove.getPaddingBottom() * ratio)
            );
        }

        maxLinesButton = findViewById(R.id.max_lines_button);
        maxLinesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GameActivity.this.pressedMaxLines();
            }
        });
        maxLinesButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    SoundEffect.play("button_tap");
                }

                return false;
            }
        });
        maxLinesButtonAbove = (Button) findViewById(R.id.max_lines_button_above);
        maxLinesButtonAbove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GameActivity.this.pressedMaxLines();
            }
        });
        maxLinesButtonAbove.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    SoundEffect.play("button_tap");
                }

                return false;
            }
        });
        if (isTablet()) {
            maxLinesButtonAbove.setTextSize((int) (maxLinesButtonAbove.getTextSize() / ScreenMetrics.density * ratio));
            maxLinesButtonAbove.setPadding(
                    (int) (maxLinesButtonAbove.getPaddingLeft() * ratio),
                    (int) (maxLinesButtonAbove.getPaddingTop() * ratio),
                    (int) (maxLinesButtonAbove.getPaddingRight() * ratio),
                    (int) (maxLinesButtonAbove.getPaddingBottom() * ratio)
            );
        }

        // The spin button has no touch sound of its own, unlike the bet and lines buttons.
        spinButton = findViewById(R.id.spin_button);
        spinButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GameActivity.this.pressedSpin();
            }
        });

        autoSpinButton = findViewById(R.id.auto_spin_button);
        autoSpinButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GameActivity.this.openAutoSpinView();
            }
        });

        cancelAutoSpinButton = findViewById(R.id.cancel_auto_spin_button);
        cancelAutoSpinButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pressedCancelAutoSpin();
            }
        });
        // Uses the app's shared tap sound rather than a named effect.
        cancelAutoSpinButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    AppBase.instance().playTapSound();
                }

                return false;
            }
        });

        autoSpinInsideButton0 = (Button) findViewById(R.id.auto_spin_inside_button_0);

        autoSpinInsideButton1 = (Button) findViewById(R.id.auto_spin_inside_button_1);

        autoSpinInsideButton2 = (Button) findViewById(R.id.auto_spin_inside_button_2);

        autoSpinInsideButton3 = (Button) findViewById(R.id.auto_spin_inside_button_3);

        autoSpinInsideButton4 = (Button) findViewById(R.id.auto_spin_inside_button_4);

        this.winAmountImageGlow = (ImageView) findViewById(R.id.win_amount_image_glow);

        pauseFreeSpinButton = (S8ImageButton) findViewById(R.id.pause_free_spin_button);
        pauseFreeSpinButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pressedPauseFreeSpin();
            }
        });
        pauseFreeSpinButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    AppBase.instance().playTapSound();
                }
                return false;
            }
        });

        gameHeaderView = (GameHeaderView) findViewById(R.id.game_header_view);

        gameFooterView = findViewById(R.id.game_footer_view);

        autoSpinView = findViewById(R.id.auto_spin_view);
        this.autoSpinViewCloseButton = findViewById(R.id.auto_spin_view_close_button);
        this.autoSpinViewCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GameActivity.this.closeAutoSpinView();
            }
        });
        autoSpinViewCloseButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    SoundEffect.play("action_menu_slide_out");
                }

                return false;
            }
        });
        this.closeAutoSpinButton = findViewById(R.id.close_auto_spin_button);
        this.closeAutoSpinButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GameActivity.this.closeAutoSpinView();
            }
        });

        this.leftLinePicker = (LinePickerView) findViewById(R.id.left_line_picker);
        this.rightLinePicker = (LinePickerView) findViewById(R.id.right_line_picker);

        infoLabel = (TextView) findViewById(R.id.info_label);

        // This view is used to receive touch events to detect swipes up for spinning the reels.
        swipeView = findViewById(R.id.swipe_view);
        // The listener keeps its own swipe state across events, so one gesture is a down, at least
        // one move, and an up.
        swipeView.setOnTouchListener(new View.OnTouchListener() {
            boolean trackingSwipe = false;
            CGPoint swipeStart;

            public boolean onTouch(View v, MotionEvent event) {
                // A down followed directly by an up, with no move, leaves trackingSwipe false and
                // does not spin.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        swipeStart = new CGPoint(event.getX(), event.getY());
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Start tracking the move
                        trackingSwipe = true;
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        trackingSwipe = false;
                        break;

                    case MotionEvent.ACTION_UP:
                        // If we were tracking a swipe, check to see if we should process it
                        if (trackingSwipe) {

                            // Reset the swipe flag
                            trackingSwipe = false;

                            // Check how far the swipe traveled
                            CGPoint swipeEnd = new CGPoint(event.getX(), event.getY());
                            // Only the size of the vertical travel is checked, so a drag in either
                            // vertical direction counts; with these limits a move of 20 px
                            // sideways and 40 px vertically spins, while 40 px sideways does not.
                            if (Math.abs(swipeEnd.x - swipeStart.x) <= GameActivity.MAX_HORIZ_DISTANCE &&
                                    Math.abs(swipeEnd.y - swipeStart.y) >= GameActivity.MIN_VERT_DISTANCE) {
                                GameActivity.this.pressedSpin();
                            }
                        }
                        break;
                }

                // Every event is consumed so the view keeps receiving the move and up events of
                // the gesture.
                return true;
            }
        });
    }

    /**
     * Removing the settings timer first does not clear the settingsChangedTimer field, so
     * applySettingsChangesIfNeeded still sees pending changes and records them before teardown.
     */
    protected void onDestroy() {
        GameController.instance().removeGameLoopTimerSelector("freespinStarterTimer");
        GameController.instance().removeGameLoopTimerSelector("settingsChangedTimer");
        this.applySettingsChangesIfNeeded();

        GameContext.instance().userInfo.removeLevelListener(this);
        showLevelUpAnimation = false;
        super.onDestroy();
    }

    /**
     * Swipe limits in the same pixel units that MotionEvent coordinates use.
     */
    static final int MIN_VERT_DISTANCE = 30;
    static final int MAX_HORIZ_DISTANCE = 35;

    static float aspectRatio;

    /**
     * True from the start of pressedSpin until examineSpinResult; while set, bet, line, paytable
     * and spin requests are ignored and the win label shows zero.
     */
    protected boolean isUILocked;

    /**
     * Called on each pressedSpin that gets past the lock check, so every spin attempt adds one
     * frame-rate snapshot to the change-event queue; the tracker values are truncated to int.
     */
    public void sendDevicePerfDataToServer() {
        ChangeEvent.DevicePerformanceStats event = new ChangeEvent.DevicePerformanceStats();

        event.time = GameContext.instance().now();
        event.averageFrameRate = (int) FpsTracker.instance.average();
        event.frameRateDeviation = (int) FpsTracker.instance.standardDeviation();
        event.worstFrameRate = (int) FpsTracker.instance.lowest();
        event.bestFrameRate = (int) FpsTracker.instance.highest();
        event.numberOfFrameRateSamples = FpsTracker.instance.sampleCount();

        GameContext.instance().addChangeEvent(event);

        Log.d("FrameRate", "Frame rate: " + event.averageFrameRate + " with standard deviation: " + event.frameRateDeviation + " worst: " + event.worstFrameRate + " best: " + event.bestFrameRate + " samplecount: " +event.numberOfFrameRateSamples);
    }

    /**
     * Slides the panel up from an offset equal to its height minus the button's height; for a 300
     * px panel and a 60 px button it starts 240 px lower and rises over 300 ms.
     */
    protected void openAutoSpinView() {
        SoundEffect.play("action_menu_slide_in");

        TranslateAnimation anim = new TranslateAnimation(0, 0, autoSpinView.getHeight() - autoSpinButton.getHeight(), 0);
        anim.setDuration(300);
        autoSpinButton.setVisibility(View.INVISIBLE);
        autoSpinView.setVisibility(View.VISIBLE);
        autoSpinView.startAnimation(anim);
    }

    /**
     * Does nothing, not even the sound, when the panel is already hidden, so callers such as
     * pressedSpin may call it at any time.
     */
    protected void closeAutoSpinView() {
        if (autoSpinView.getVisibility() == View.VISIBLE) {
            SoundEffect.play("action_menu_slide_out");

            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, autoSpinView.getHeight() - autoSpinButton.getHeight());
            anim.setDuration(300);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                // Visibility changes only when the slide ends, so the panel stays drawn while it
                // moves out.
                @Override
                public void onAnimationEnd(Animation animation) {
                    autoSpinButton.setVisibility(View.VISIBLE);
                    autoSpinView.setVisibility(View.INVISIBLE);
                }
            });
            autoSpinView.startAnimation(anim);
        }
    }

    /**
     * Toggles free-spin pausing. Resuming while a win animation is active stops the animation
     * first; its end calls this again (by name, so it is public), which resumes. With a bonus game
     * enabled, resuming does nothing. The wake lock is released either way; the next spin takes it again.
     */
    public void pressedPauseFreeSpin(){
        keepScreen(false);

        final SlotMachineDriveModel slotMachineModel = SlotMachineManager.instance().model;

        // In the paused state, a pending bonus game leaves everything as is and only the spin
        // button is refreshed.
        if (slotMachineModel.freeSpinsPaused) {
            if (!slotMachineModel.bonusGameEnabled) {
                if (SlotMachineManager.instance().isWinAnimationActive()) {
                    SlotMachineManager.instance().stopAnimatingWinWithDelegate(this, "pressedPauseFreeSpin");
                    return;
                } else {
                    slotMachineModel.freeSpinsPaused = false;

                    // Header controls stay disabled while resumed free spins run;
                    // examineSpinResult turns them back on when spins pause or run out.
                    setGameHeaderControlsDisabled(true);

                    freeSpin();
                }
            }
        } else {
            // Pausing only sets the flag; examineSpinResult reads it after the current spin ends
            // and re-enables the header controls.
            slotMachineModel.freeSpinsPaused = true;
        }

        updateSpinButton();
    }

    /**
     * Treats the tapped view's tag as an index into the machine's autoSpinValues, so tag "2" picks
     * the third value; a tag that is not a number makes Integer.parseInt throw.
     */
    public void pressedAutoSpinInsideButtons(View sender){
        final SlotMachineDriveModel slotMachineModel = SlotMachineManager.instance().model;

        int numberOfSpins = slotMachineModel.slotMachine.autoSpinValues.get(Integer.parseInt(sender.getTag().toString())).intValue();

        ChangeEvent.TrackerChangeEvent changeEvent = new ChangeEvent.TrackerChangeEvent();
        changeEvent.time = GameContext.instance().now();
        changeEvent.key = "autoSpinInitiated";
        changeEvent.value = String.valueOf(numberOfSpins);
        GameContext.instance().addChangeEvent(changeEvent);

        // totalAutoSpins keeps the starting count so resetTotalAutoSpinsIfNeeded can report how
        // many ran when the run ends.
        slotMachineModel.autoSpinsRemaining = numberOfSpins;
        slotMachineModel.totalAutoSpins = numberOfSpins;

        setSlotMachineControlsEnabled(false);

        closeAutoSpinView();

        autoSpin();
    }

    /**
     * Marks the next spin as not normal, shows the auto-spin count, and leaves the first spin to
     * the timer.
     */
    public void autoSpin(){
        SlotMachineManager.instance().model.isNormalSpin = false;

        updateFreeSpins();
        updateSpinButton();

        // The shared name freespinStarterTimer lets pressedSpin remove this selector by name when
        // it proceeds, and the same name is used by freeSpin.
        freespinStarterTimer = new GameLoopTimerSelector("freespinStarterTimer", new Runnable() {
            public void run() {
                pressedSpin();
            }
        }, 0.5, 0.0, true);

        GameController.instance().addGameLoopTimerSelector(freespinStarterTimer, true);
    }

    /**
     * Immediate counterpart of closeAutoSpinView, with no slide and no sound.
     */
    public void hideAutoSpinView() {
        this.autoSpinButton.setVisibility(View.VISIBLE);
        autoSpinView.setVisibility(View.INVISIBLE);
    }
    
    /**
     * didJumpIntoPage runs on every resume, so the timer and listener it registers are removed in
     * didJumpOutOfPage from onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Set up this machine
        this.didJumpIntoPage();
    }

    @Override
    public void onPause() {
        this.didJumpOutOfPage();
        super.onPause();
        // Unused textures are cleared after the page has stopped drawing.
        TextureManager.instance.removeUnusedTextures(false);
    }

    /**
     * Pairs with didJumpOutOfPage; everything registered here is removed there.
     */
    public void didJumpIntoPage() {
        // start timer to track startup time
        this.startTime = System.currentTimeMillis();

        // The processing indicator shown after arriving from the home screen stays up until
        // refreshHeader sees a usable frame rate or five seconds have passed since startTime.
        if (HomeActivity.instance().jumpingHomeToGameActivity) {
            ViewUtil.setProcessing(true);
            HomeActivity.instance().jumpingHomeToGameActivity = false;
        }

        HomeActivity.instance().startCheckpointTimer();

        // Lets the header refresh reach refreshHeader on this activity; didJumpOutOfPage sets it
        // back to null.
        GameController.instance().gameHeaderViewRefreshDelegate = this;

        final float hudAnimationInterval = GameUtils.hudAnimationInterval() / 1000.0f;

        // Ticks cashWonAnimation at the same interval that cashWonAnimation subtracts per step,
        // divided by 1000 for the timer's unit.
        winTextTimer = new GameLoopTimerSelector("winTextTimer", new Runnable() {
            public void run() {
                GameActivity.this.cashWonAnimation();
            }
        }, 0, hudAnimationInterval, true);

        GameController.instance().addGameLoopTimerSelector(winTextTimer, true);

        // Passing true also writes the model's last win into the win label.
        this.updateSlotMachineControls(true);

        this.isUILocked = false;
        GameContext.instance().userInfo.registerLevelListener(this);
        SlotMachineManager.instance().model.isNormalSpin = true;

        gameHeaderView.updateSoundButton();

        if (gameHeaderView.promotionButtonView != null){
            gameHeaderView.promotionButtonView.setVisibility(View.GONE);
            Log.d("TIMTAG", "GHV promotion: " + gameHeaderView.promotionButtonView.getVisibility());
        }

        // Seeding the header's old values with the current ones means the header starts with no
        // pending change to animate.
        UserInfo u = GameContext.instance().userInfo;
        gameHeaderView.oldExperienceValue = u.getExperience();
        gameHeaderView.oldCashValue = u.getCash();
        GameUtils.instance().userDisplayLevel = GameContext.instance().userInfo.getLevel();
    }

    /**
     * Called from onPause, it undoes didJumpIntoPage and also flushes unsaved bet and line
     * changes.
     */
    public void didJumpOutOfPage() {
        // The next auto or free spin takes the wake lock again.
        keepScreen(false);
        // Removal goes by name and the field is cleared, so the next didJumpIntoPage makes a fresh
        // timer.
        GameController.instance().removeGameLoopTimerSelector("winTextTimer");
        this.winTextTimer = null;
        this.stopFireworks();
        GameController.instance().gameHeaderViewRefreshDelegate = null;
        SlotMachineManager.instance().stopAnimatingWin();
        this.applySettingsChangesIfNeeded();

        GameContext.instance().userInfo.removeLevelListener(this);
        showLevelUpAnimation = false;
    }

    /**
     * Each call replaces any pending selector with a new one, so a burst of bet or line changes is
     * written by a single apply; applySettingsChangesIfNeeded treats the non-null field as the
     * dirty flag.
     */
    public void settingsChanged(){

        if (settingsChangedTimer != null) {
            GameController.instance().removeGameLoopTimerSelector("settingsChangedTimer");
        }

        settingsChangedTimer = new GameLoopTimerSelector("settingsChangedTimer", new Runnable() {
            public void run() {
                GameActivity.this.applySettingsChangesIfNeeded();
            }
        }, 2.0, 1.0, true);

        GameController.instance().addGameLoopTimerSelector(settingsChangedTimer, true);
    }

    /**
     * Records the current lines and bet per line once and stores them in the user's per-machine
     * state; with no pending timer it does nothing, so repeated calls are harmless.
     */
    public void applySettingsChangesIfNeeded(){

        // Nulling the field below is what marks the changes as saved.
        if (this.settingsChangedTimer != null) {

            GameController.instance().removeGameLoopTimerSelector("settingsChangedTimer");
            this.settingsChangedTimer = null;

            ChangeEvent.MachineSettingsChangeEvent changeEvent = new ChangeEvent.MachineSettingsChangeEvent();

            changeEvent.time = GameContext.instance().now();
            // The machine id string set in useSlotMachine is parsed back into an Integer for the
            // event.
            changeEvent.machineId = Integer.valueOf(this.machineCurrentlySpinning);
            changeEvent.lines = SlotMachineManager.instance().model.lines;
            changeEvent.betPerLine = SlotMachineManager.instance().model.cashForBetPerLine;
            GameContext.instance().addChangeEvent(changeEvent);

            // The per-machine map is created on first save and keyed by the same id string used in
            // didReceiveSpinResults.
            StormHashMap machineData = GameContext.instance().userInfo.userData.slotMachineStates.getDictionary(this.machineCurrentlySpinning);
            if (machineData == null) {
                machineData = new StormHashMap();
                GameContext.instance().userInfo.userData.slotMachineStates.put(this.machineCurrentlySpinning, machineData);
            }

            machineData.put("betPerLine", changeEvent.betPerLine);
            machineData.put("lines", changeEvent.lines);
        }
    }

    /**
     * Without a model or machine it returns early and leaves the pickers as they were.
     */
    protected void initSideLines() {
        if (SlotMachineManager.instance().model == null || SlotMachineManager.instance().model.slotMachine == null){
            return;
        }

        SlotMachine slotMachine = SlotMachineManager.instance().model.slotMachine;
        int maxLines = slotMachine.maxLinesForLevel(GameContext.instance().userInfo.getLevel());
        ArrayList<String> leftLines;
        ArrayList<String> rightLines;

        // Each bracket maps a max line count to a pair of rows; for example 20 lines uses rows 5
        // and 6, 25 uses rows 7 and 8, and anything above 25 uses rows 9 and 10, while 5 or fewer
        // uses row 0 on both sides.
        if (maxLines <= 5) {
            leftLines = new ArrayList<String>(Arrays.asList(lines[0]));
            rightLines = new ArrayList<String>(Arrays.asList(lines[0]));
        } else if (maxLines <= 9) {
            leftLines = new ArrayList<String>(Arrays.asList(lines[1]));
            rightLines = new ArrayList<String>(Arrays.asList(lines[2]));
        } else if (maxLines <= 15) {
            leftLines = new ArrayList<String>(Arrays.asList(lines[3]));
            rightLines = new ArrayList<String>(Arrays.asList(lines[4]));
        } else if (maxLines <= 20) {
            leftLines = new ArrayList<String>(Arrays.asList(lines[5]));
            rightLines = new ArrayList<String>(Arrays.asList(lines[6]));
        } else if (maxLines <= 25) {
            leftLines = new ArrayList<String>(Arrays.asList(lines[7]));
            rightLines = new ArrayList<String>(Arrays.asList(lines[8]));
        } else {
            leftLines = new ArrayList<String>(Arrays.asList(lines[9]));
            rightLines = new ArrayList<String>(Arrays.asList(lines[10]));
        }
        
        leftLinePicker.delegate = this;
        rightLinePicker.delegate = this;

        // Each picker gets a new ArrayList, so changes to its list do not write through to the
        // static table that Arrays.asList views.
        leftLinePicker.lines = leftLines;
        rightLinePicker.lines = rightLines;
    }

    /**
     * Resets spin state for the manager's current machine and restores any free spins left on it.
     */
    public void useSlotMachine(){

        this.isSpinning = false;
        this.isUILocked = false;

        // Stored as a string so it can serve as a key into the user's slotMachineStates map.
        this.machineCurrentlySpinning = String.valueOf(SlotMachineManager.instance().slotMachineId());

        this.initSideLines();

        SlotMachineDriveModel model = SlotMachineManager.instance().model;
        if (model != null) {

            // Controls are only turned on when no free spins remain; setSlotMachineControlsEnabled
            // also ignores an enable while free spins are pending.
            setSlotMachineControlsEnabled(model.freeSpinsRemaining <= 0);

            // Matching the last win stops cashWonAnimation from counting up to an old win on
            // entry.
            oldCashWonValue = model.lastWonCash;

            updateSlotMachineControls(true);

            // Auto spins do not carry over between machine uses.
            model.autoSpinsRemaining = 0;
            model.totalAutoSpins = 0;

            SlotMachine slotMachine = model.slotMachine;

            // Requires at least five autoSpinValues on the machine; with fewer, get(4) throws.
            this.autoSpinInsideButton0.setText(String.format(Locale.ENGLISH, "%s SPINS", slotMachine.autoSpinValues.get(0)));
            this.autoSpinInsideButton1.setText(String.format(Locale.ENGLISH, "%s SPINS", slotMachine.autoSpinValues.get(1)));
            this.autoSpinInsideButton2.setText(String.format(Locale.ENGLISH, "%s SPINS", slotMachine.autoSpinValues.get(2)));
            this.autoSpinInsideButton3.setText(String.format(Locale.ENGLISH, "%s SPINS", slotMachine.autoSpinValues.get(3)));
            this.autoSpinInsideButton4.setText(String.format(Locale.ENGLISH, "%s SPINS", slotMachine.autoSpinValues.get(4)));

            model.refreshView();

            updateFreeSpins();

            // Pending free spins either wait in the paused state with the header usable, or start
            // right away through the timer in freeSpin.
            if (model.freeSpinsRemaining > 0) {
                if (model.freeSpinsPaused) {
                    setGameHeaderControlsDisabled(false);
                } else {
                    freeSpin();
                }
            }

            updateSpinButton();
        }
    }

    /**
     * Stops the win animation and glow before handing the machine back to the manager, and closes
     * the auto-spin panel if it is open.
     */
    public void doneUsingSlotMachine(){

        SlotMachineManager.instance().stopAnimatingWin();

        if (winAmountImageGlow != null) {
            winAmountImageGlow.clearAnimation();
            winAmountImageGlow.setVisibility(View.INVISIBLE);
        }

        this.isSpinning = false;
        this.isUILocked = false;

        SlotMachineManager.instance().doneUsingSlotMachine();

        closeAutoSpinView();
    }

    /**
     * Picking the machine's current line count again is ignored.
     */
    public void lineSelected(int lineNumber){
        // Picks are also ignored while the UI is locked during a spin.
        if (!this.isUILocked && SlotMachineManager.instance().model.lines != lineNumber){
            SlotMachineManager.instance().model.setLines(lineNumber);
            this.updateSlotMachineControls(false);
        }
    }

    /**
     * Ignored during a spin; otherwise opens the paytable screen through an intent from
     * CallCenter.
     */
    protected void showPaytable(){

        if (!this.isUILocked){
            Intent intent = CallCenter.getActivityIntent(this, "PayTableActivity");
            startActivity(intent);
        }
    }

    /**
     * deltaStep is passed to the model, which handles the range; false keeps the win label as it
     * is, and settingsChanged queues the save.
     */
    protected void changeLines(int deltaStep) {
        if (!this.isUILocked){

            SlotMachineManager.instance().model.changeLines(deltaStep);

            this.updateSlotMachineControls(false);

            this.settingsChanged();
        }
    }

    /**
     * Same pattern as changeLines, using the model's max-line rule.
     */
    protected void changeToMaxLines(){
        if (!this.isUILocked){

            SlotMachineManager.instance().model.changeLinesToMaxLines();

            this.updateSlotMachineControls(false);

            this.settingsChanged();
        }
    }
    /**
     * Same pattern as changeLines, stepping the bet-per-line choice by deltaStep.
     */
    protected void changeBet(int deltaStep){
        if (!this.isUILocked){

            SlotMachineManager.instance().model.changeBet(deltaStep);

            this.updateSlotMachineControls(false);

            this.settingsChanged();
        }
    }

    /**
     * Unlike autoSpin, this disables all slot controls before scheduling, and a disable request
     * always takes effect in setSlotMachineControlsEnabled.
     */
    public void freeSpin() {
        SlotMachineManager.instance().model.isNormalSpin = false;

        setSlotMachineControlsEnabled(false);
        updateSpinButton();

        freespinStarterTimer = new GameLoopTimerSelector("freespinStarterTimer", new Runnable() {
            public void run() {
                pressedSpin();
            }
        }, 0.5 , 0.0, true);

        GameController.instance().addGameLoopTimerSelector(freespinStarterTimer, true);
    }

    /**
     * Holds the screen on during runs of several spins and lets it go otherwise.
     */
    public void keepScreen(boolean keep) {
        // Created once with an empty tag and reused after that.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "");
        }
        // The isHeld checks keep at most one acquire outstanding, so repeated keep requests need
        // only one release.
        if (keep && !wakeLock.isHeld()) {
            wakeLock.acquire();
        } else if (!keep && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Starts a spin unless one is in progress: it charges the bet, or shows a dialog when cash is
     * short, then asks the model to spin. The UI stays locked until examineSpinResult.
     */
    public void pressedSpin(){
        if (!this.isUILocked) {
            this.sendDevicePerfDataToServer();

            this.isSpinning = true;
            // Locking before anything else makes a second tap or timer tick during this call
            // return at the guard.
            this.isUILocked = true;
            this.levelUpBonus = 0;

            closeAutoSpinView();
            setSlotMachineControlsEnabled(false);

            // Stops the pending auto or free spin starter so it cannot call pressedSpin again.
            GameController.instance().removeGameLoopTimerSelector("freespinStarterTimer");

            // A running win animation is stopped first; the manager gets this method's name and
            // calls it again afterward, so the lock is released here to let that second call pass.
            if (SlotMachineManager.instance().isWinAnimationActive()) {
                this.isSpinning = false;
                this.isUILocked = false;

                SlotMachineManager.instance().stopAnimatingWinWithDelegate(this, "pressedSpin");
            } else {
                if (winAmountImageGlow != null) {
                    winAmountImageGlow.clearAnimation();
                    winAmountImageGlow.setVisibility(View.INVISIBLE);
                }

                UserInfo userInfo = GameContext.instance().userInfo;
                spinCost = 0;

                final SlotMachineDriveModel model = SlotMachineManager.instance().model;

                // For example, with 3 free spins and 5 auto spins left this spin counts as free,
                // not auto, and the auto count is not reduced in didReceiveSpinResults.
                this.isFreeSpin = model.freeSpinsRemaining >= 1;
                this.isAutoSpin = model.autoSpinsRemaining >= 1 && !this.isFreeSpin;


                // The wake lock is kept only when more than one spin is still queued; with exactly
                // one left it is released.
                keepScreen(model.autoSpinsRemaining > 1 || model.freeSpinsRemaining > 1);

                if (!this.isFreeSpin) {
                    // Cost is lines times bet per line, for example 20 lines at 50 per line cost
                    // 1000.
                    spinCost = model.lines * model.cashForBetPerLine;

                    // A short balance ends any auto run, records how far it got, unlocks the UI
                    // and shows a dialog instead of spinning.
                    if (userInfo.getCash() < spinCost) {
                        GameUtils.playErrorSound();

                        this.isSpinning = false;
                        this.isUILocked = false;

                        this.resetTotalAutoSpinsIfNeeded();
                        model.autoSpinsRemaining = 0;
                        updateFreeSpins();
                        updateSpinButton();

                        GameContext gameContext = GameContext.instance();
                        this.setSlotMachineControlsEnabled(true);

                        BuyCoinsDialogView buyCoinsDialogView;
                        // With in-app purchases turned off, only a plain message is shown.
                        if (gameContext.isIapDisabled == 1) {
                            String message = "You do not have enough coins to continue playing!";
                            MessageDialogView messageView = MessageDialogView.getViewWithFailureMessage(getContext(), message);
                            messageView.show();
                            return;
                        } else if (userInfo.getCash() < model.slotMachine.betPerLinesForLevel(userInfo.getLevel()).get(0)) {
                            StormHashMap params = new StormHashMap();
                            params.put("headerImage", "header_need_coins.png");
                            params.put("descriptionMain", "Buy more coins to play now!");
                            params.put("descriptionSecondary", "Not enough cash to play. Buy more coins to continue.");
                            params.put("actionMain", "buyCoins");

                            buyCoinsDialogView = BuyCoinsDialogView.viewWithDictionary(getContext(), params);
                        } else {
                            StormHashMap params = new StormHashMap();
                            params.put("headerImage", "header_need_coins.png");
                            params.put("descriptionMain", "Buy more coins to play now!");
                            params.put("descriptionSecondary", "Not enough cash to make this bet. Buy more coins or play with a lower bet.");
                            params.put("actionMain", "buyCoins");
                            params.put("actionSecondary", "reduceBet");

                            buyCoinsDialogView = BuyCoinsDialogView.viewWithDictionary(getContext(), params);
                        }

                        // The dialog's close button is hidden, so the player must choose one of
                        // its actions.
                        if (buyCoinsDialogView != null) {
                            ImageButton closeBtn = buyCoinsDialogView.closeButton();
                            if (closeBtn != null) {
                                closeBtn.setVisibility(View.INVISIBLE);
                            }

                            buyCoinsDialogView.show();
                        }
                        return;
                    }

                    // The bet is taken locally before the request is sent; didReceiveSpinResults
                    // later replaces the balance with the server's value.
                    userInfo.setCash(userInfo.getCash() - spinCost);
                }

                this.stopFireworks();

                model.spin();

                // While locked, cashWonAnimation shows $0.00; starting the counter at zero lets
                // the label count up from nothing to the new win once examineSpinResult unlocks.
                this.oldCashWonValue = 0;
                this.updateSlotMachineControls(true);

                // Restores the normal-spin flag that autoSpin and freeSpin cleared before
                // scheduling this call.
                SlotMachineManager.instance().model.isNormalSpin = true;
            }
        }
    }

    /**
     * Ends an auto run early. The completion event is logged before the remaining count is zeroed,
     * so it reports how many spins ran; for example 15/25 when 10 of 25 were left.
     */
    protected void pressedCancelAutoSpin() {
        keepScreen(false);

        SlotMachineDriveModel model = SlotMachineManager.instance().model;

        this.resetTotalAutoSpinsIfNeeded();
        model.autoSpinsRemaining = 0;
        model.totalAutoSpins = 0;

        // A disabled spin button is darkened, and the flag makes setSlotMachineControlsEnabled
        // restore the normal image when controls come back.
        if (!spinButton.isEnabled()){
            spinButton.setBackgroundResource(R.drawable.btn_spin_dark);
            updateSpinButtonDrawable = true;
        }

        updateSpinButton();
        updateFreeSpins();

        // Controls come back at once only in this state; otherwise examineSpinResult re-enables
        // them after the current spin.
        if (model.isAnimatingFirstTime && model.freeSpinsRemaining <= 0 && !model.bonusGameEnabled) {
            setSlotMachineControlsEnabled(true);
        }
    }

    /**
     * Sends the machine id, lines, bet per line and the free and auto flags chosen in pressedSpin;
     * the reply arrives in didReceiveSpinResults.
     */
    public void spinDidStart() {
        final SlotMachineDriveModel model = SlotMachineManager.instance().model;

        StormApi.instance().spinSlots(SlotMachineManager.instance().slotMachineId(), model.lines, model.cashForBetPerLine, this.isFreeSpin, this.isAutoSpin, new StormApiRequestDelegate() {
            @Override
            public void apiCalledWithResult(StormHashMap result) {
                GameActivity.this.didReceiveSpinResults(result);
            }
        });
    }


    /**
     * Delegates to the model, which owns the fireworks effect.
     */
    public void stopFireworks() {
        SlotMachineManager.instance().model.stopFireworks();
    }

    /**
     * Stores the server's result in the shared model, then calls the model's own
     * didReceiveSpinResults last, after every field is set.
     */
    public void didReceiveSpinResults(StormHashMap spinResults) {
        SlotMachineManager manager = SlotMachineManager.instance();
        UserInfo userInfo = GameContext.instance().userInfo;

        // The first failure resets the model, sets spinSlotsApiFailed and shows an error dialog
        // that only offers going back to the lobby; once the flag is set, later replies of either
        // kind are ignored.
        if(!spinResults.getBoolean("success") && !manager.model.spinSlotsApiFailed) {
            // handle spin failure
            manager.stopAnimatingWin();
            manager.model.reset();
            manager.model.spinSlotsApiFailed = true;
            // Show error and cancel the slot machine
            String message = GameContext.instance().appStrings.getString("SYNCERROR:DESCRIPTION");
            MessageDialogView messageView = MessageDialogView.getViewWithFailureMessage(CallCenter.getGameActivity(), message, "goToLobbyAndLogin");
            messageView.closeButton.setVisibility(View.INVISIBLE);
            messageView.show();
        } else {
            if (!manager.model.spinSlotsApiFailed) {
                // Server values replace the local cash and experience outright.
                long newCash = spinResults.getLong("cash");
                long newExp = spinResults.getLong("experience");
                levelUpBonus = spinResults.getLong("levelUpBonus");

                userInfo.setCash(newCash);
                userInfo.setExperience(newExp);

                StormHashMap newSlotMachineState = spinResults.getDictionary("slotMachineState");

                String reelsString  = newSlotMachineState.getString("reels");

                List<List<Integer>> spinResult = new ArrayList<List<Integer>>();

                // Reels are separated by semicolons and rows by commas, so "1,2,3;4,5,6" becomes
                // [[1,2,3],[4,5,6]]; a non-numeric entry makes Integer.valueOf throw.
                String[] reels = reelsString.split(";");
                for (String reel : reels) {
                    List<Integer> reelRows = new ArrayList<Integer>();
                    String[] reelTiles = reel.split(",");
                    for (String result : reelTiles) {
                        if (result != null) {
                            reelRows.add(Integer.valueOf(result));
                        }
                    }

                    spinResult.add(reelRows);
                }

                SlotMachineDriveModel model = manager.model;
                model.lastSpinResult = spinResult;
                model.lastWonCash = newSlotMachineState.getLong("totalCashWon");
                model.freeSpinsRemaining = newSlotMachineState.getInt("freeSpinsRemaining");

                // Winning lines are kept both as a list and as a map keyed by the line index
                // string; with no lines hit, both are set to null.
                ArrayList<SlotMachine.SlotMachineWinningLine> linesHit = (ArrayList<SlotMachine.SlotMachineWinningLine>)newSlotMachineState.getArray("linesHit");

                StormHashMap machineData = userInfo.userData.slotMachineStates.getDictionary(this.machineCurrentlySpinning);
                if (machineData == null) {
                    machineData = new StormHashMap();
                    userInfo.userData.slotMachineStates.put(this.machineCurrentlySpinning, machineData);
                }

                machineData.put("betPerLine", newSlotMachineState.getInt("betPerLine"));
                machineData.put("lines", newSlotMachineState.getInt("lines"));
                machineData.put("freeSpinsRemaining", model.freeSpinsRemaining);

                if (linesHit != null) {
                    model.lastWonLines = new ArrayList<SlotMachine.SlotMachineWinningLine>(linesHit.size());
                    model.lastWonLinesMap = new StormHashMap();
                    for (SlotMachine.SlotMachineWinningLine line : linesHit) {
                        model.lastWonLines.add(line);
                        model.lastWonLinesMap.put(String.valueOf(line.lineIndex), line);
                    }
                } else {
                    model.lastWonLines = null;
                    model.lastWonLinesMap = null;
                }
                
                model.lastWonFreeSpins = newSlotMachineState.getInt("lastWonFreeSpins");

                model.lineScatterWon = newSlotMachineState.getBoolean("lineScatterWon");
                model.lineBonusWon = newSlotMachineState.getBoolean("lineBonusWon");
                model.anywhereScatterWon = newSlotMachineState.getBoolean("anywhereScatterWon");
                model.anywhereBonusWon = newSlotMachineState.getBoolean("anywhereBonusWon");
                model.bonusGameEnabled = newSlotMachineState.getBoolean("bonusGameEnabled");
                model.bonusGameResults = (ArrayList<Integer>) newSlotMachineState.getArray("bonusGameResults");
                model.bonusNumChoices = newSlotMachineState.getInt("bonusNumChoices");
                model.maxBonusSymbol = newSlotMachineState.getInt("maxBonusSymbol");
                model.bonusConsolation = newSlotMachineState.getLong("bonusConsolation");
                
                // Only auto spins lower the count, since a free spin sets isAutoSpin false;
                // reaching zero logs the completed run.
                if (this.isAutoSpin) {

                    model.autoSpinsRemaining--;
                    if (model.autoSpinsRemaining <= 0) {
                        this.resetTotalAutoSpinsIfNeeded();
                    }
                }

                model.didReceiveSpinResults();
            }
        }
    }

    /**
     * Adds this spin's cost to the displayed experience, which is 0 for a free spin; for example
     * 500 plus a 1000 spin gives 1500. It then either shows a level-up or examines the result
     * right away.
     */
    public void spinDidStop() {
        UserInfo u = GameContext.instance().userInfo;
        u.setExperience(u.getDisplayExperience() + spinCost);

        this.isSpinning = false;

        updateFreeSpins();
        updateSlotMachineControls(false);
        updateFreeSpins();
        updateSpinButton();

        GameUtils.instance().userDisplayLevel = GameContext.instance().userInfo.getLevel();

        // A level-up credits the bonus and shows the level-up view; examining the result waits for
        // levelUpMessageDismissed.
        if (levelUpBonus != 0) {
            u.setCash(u.getCash() + levelUpBonus);

            SoundEffect.play("firework_levelup");

            showLevelUpAnimation = false;

            // The new level may allow more lines, so the picker rows and the model's line limit
            // are refreshed.
            initSideLines();
            SlotMachineManager.instance().model.refreshForMaxLinesChange();
            SlotMachineManager.instance().model.showFireworks();

            LevelUpView luv = LevelUpView.viewWithNewLevel(this.getContext(), GameContext.instance().userInfo.getLevel(), this.levelUpBonus);
            luv.show();

        } else {

            // The experience glow is only shown for paid spins.
            this.examineSpinResult();
            if (!isFreeSpin) {
                gameHeaderView.animateExperienceGlow();
            }
        }
    }

    /**
     * Continues the spin that spinDidStop held back for the level-up view.
     */
    public void levelUpMessageDismissed() {
        this.stopFireworks();
        this.examineSpinResult();
    }

    /**
     * Pays out and restarts the win display, then decides which controls come back, and always
     * clears the UI lock at the end.
     */
    public void examineSpinResult() {
        SlotMachineDriveModel model = SlotMachineManager.instance().model;
        // The win animation also runs when spins remain, so a chained spin waits for it to be
        // stopped in pressedSpin.
        if (model.isSomethingWon() ||
                model.freeSpinsRemaining > 0 ||
                model.autoSpinsRemaining > 0) {
            // The machine id is compared as a string with the one saved in useSlotMachine.
            if (!this.machineCurrentlySpinning.equals(String.valueOf(SlotMachineManager.instance().slotMachineId()))) {
                // User jumped into different pokie do nothing;
            } else {
                UserInfo userInfo = GameContext.instance().userInfo;
                // The win is added to the balance on the client.
                userInfo.setCash(userInfo.getCash() + model.lastWonCash);

                if (model.lastWonCash > 0) {
                    this.animateWinCashGlow();
                }

                SlotMachineManager.instance().animateWinForPayout();
            }
        }

        // Paused free spins hand the header back, but the spin button keeps showing the resume
        // state.
        if (model.freeSpinsPaused && model.freeSpinsRemaining > 0 && !model.bonusGameEnabled) {
            setGameHeaderControlsDisabled(false);
            // Do not update spin button.
        }

        // With nothing left to run, the controls come back and any leftover pause is cleared.
        if (model.freeSpinsRemaining <= 0 && model.autoSpinsRemaining <= 0 && !model.bonusGameEnabled) {
            setSlotMachineControlsEnabled(true);
            model.freeSpinsPaused = false;

            updateSpinButton();
        }

        this.isUILocked = false;
    }

    public void reduceBetToPlayableAmount() {
        SlotMachineDriveModel model = SlotMachineManager.instance().model;
        // Lowers the bet step first, down to the first step, then lines, down to one, until cash
        // covers cost times reduceBetAmount; for example with cash 3000, 20 lines at 100 (cost
        // 2000) and a factor of 2, the loop steps down until the new cost is no more than 1500.
        int cost = (int) (model.lines * model.cashForBetPerLine);
        long cash = GameContext.instance().userInfo.getCash();

        // reduce bet per line
        while (cash < cost * GameContext.instance().appConstants.reduceBetAmount && model.betPerLineIndex > 0) {
            this.changeBet(-1);
            cost = (int) (model.lines * model.cashForBetPerLine);
        }

        // reduce lines
        while (cash < cost * GameContext.instance().appConstants.reduceBetAmount && model.lines > 1) {
            this.changeLines(-1);
            cost = (int) (model.lines * model.cashForBetPerLine);
        }
    }

    //
    // GameHeaderViewRefreshDelegate
    private boolean processing = true;
    /**
     * Set in didJumpIntoPage; refreshHeader measures the five-second fallback from it.
     */
    private long startTime = 0;
    /**
     * Called through GameHeaderViewRefreshDelegate. The first call that sees more than 12 frames
     * per second, or that comes more than 5000 ms after startTime, hides the processing indicator
     * once.
     */
    public void refreshHeader() {
        if (processing && (glview.getCurrentFrameRate() > 12 || (System.currentTimeMillis() - startTime) > 5000 )) {
            processing = false;
            ViewUtil.setProcessing(false);
        }
        gameHeaderView.refreshHeader();
    }

    //
    // View Callbacks
    protected void pressedPayTable() {
        this.showPaytable();
    }

    protected void pressedLines() {
        this.changeLines(1);
    }

    protected void pressedBet() {
        this.changeBet(1);
    }

    /**
     * Raises lines to the maximum and spins at once; the spin is skipped if the UI is locked.
     */
    protected void pressedMaxLines() {
        this.changeToMaxLines();
        this.pressedSpin();
    }

    /**
     * Free spins take priority in the banner; auto spins show only when no free spins remain, and
     * the banner hides when neither is left.
     */
    protected void updateFreeSpins() {
        final SlotMachineDriveModel slotMachineModel = SlotMachineManager.instance().model;

        // Singular and plural labels differ, so 1 shows "1 FREE SPIN" and 3 shows "3 FREE SPINS".
        if (slotMachineModel.freeSpinsRemaining > 0) {
            this.freeSpinsOverlay.setImageResource(ResourceHelper.getDrawable("free_auto_spin_overlay.png"));

            int numFreeSpins = slotMachineModel.freeSpinsRemaining;
            if (numFreeSpins == 1) {
                this.freeSpinsLabel.setText(String.format(Locale.ENGLISH, "%d FREE SPIN", numFreeSpins));
            } else {

                this.freeSpinsLabel.setText(String.format(Locale.ENGLISH, "%d FREE SPINS", numFreeSpins));
            }

            this.freeSpinView.setVisibility(View.VISIBLE);
        } else if (slotMachineModel.autoSpinsRemaining > 0) {
            this.freeSpinsOverlay.setImageResource(ResourceHelper.getDrawable("auto_spin_overlay.png"));
            
            int numAutoSpins = slotMachineModel.autoSpinsRemaining;
            if (numAutoSpins == 1) {
                this.freeSpinsLabel.setText(String.format(Locale.ENGLISH, "%d AUTO SPIN", numAutoSpins));
            } else {
                this.freeSpinsLabel.setText(String.format(Locale.ENGLISH, "%d AUTO SPINS", numAutoSpins));
            }
            
            this.freeSpinView.setVisibility(View.VISIBLE);
        } else {
            this.freeSpinView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Exactly one of spin, cancel-auto and pause/resume is visible: pause or resume while free
     * spins remain, cancel during auto spins, spin otherwise.
     */
    protected void updateSpinButton() {
        SlotMachineDriveModel slotMachineModel = SlotMachineManager.instance().model;
        if (slotMachineModel.freeSpinsRemaining > 0) {

            if (slotMachineModel.freeSpinsPaused) {
                this.spinButton.setVisibility(View.INVISIBLE);
                this.cancelAutoSpinButton.setVisibility(View.INVISIBLE);
                this.pauseFreeSpinButton.setVisibility(View.VISIBLE);
                pauseFreeSpinButton.setBackgroundResource(R.drawable.btn_freespin_resume_up);
            } else {
                this.spinButton.setVisibility(View.INVISIBLE);
                this.cancelAutoSpinButton.setVisibility(View.INVISIBLE);
                this.pauseFreeSpinButton.setVisibility(View.VISIBLE);
                pauseFreeSpinButton.setBackgroundResource(R.drawable.btn_freespin_pause_up);
            }
        } else {

            if (SlotMachineManager.instance().model.autoSpinsRemaining > 0 && SlotMachineManager.instance().model.freeSpinsRemaining <= 0) {
                this.spinButton.setVisibility(View.INVISIBLE);
                this.cancelAutoSpinButton.setVisibility(View.VISIBLE);
                this.pauseFreeSpinButton.setVisibility(View.INVISIBLE);
            } else {
                this.spinButton.setVisibility(View.VISIBLE);
                this.cancelAutoSpinButton.setVisibility(View.INVISIBLE);
                this.pauseFreeSpinButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Disabling always applies, but enabling is skipped while free spins remain, so controls stay
     * off until the free spins are used up.
     */
    public void setSlotMachineControlsEnabled(boolean enabled) {
        if (!enabled || SlotMachineManager.instance().model.freeSpinsRemaining == 0) {
            this.paytableButton.setEnabled(enabled);
            this.linesButton.setEnabled(enabled);
            this.linesButtonAbove.setEnabled(enabled);
            this.betButton.setEnabled(enabled);
            this.betButtonAbove.setEnabled(enabled);
            this.maxLinesButton.setEnabled(enabled);
            this.maxLinesButtonAbove.setEnabled(enabled);

            // Restore the normal spin button background after pressedCancelAutoSpin darkened it
            if (updateSpinButtonDrawable) {
                spinButton.setBackgroundResource(R.drawable.btn_spin);
                updateSpinButtonDrawable = false;
            }

            this.spinButton.setEnabled(enabled);

            this.autoSpinButton.setEnabled(enabled);

            this.leftLinePicker.setEnabled(enabled);
            this.rightLinePicker.setEnabled(enabled);

            this.swipeView.setEnabled(enabled);

            // The line pickers are hidden whenever the controls are off.
            if (enabled) {
                this.leftLinePicker.setVisibility(View.VISIBLE);
                this.rightLinePicker.setVisibility(View.VISIBLE);
            } else {
                this.leftLinePicker.setVisibility(View.INVISIBLE);
                this.rightLinePicker.setVisibility(View.INVISIBLE);
            }

            this.setGameHeaderControlsDisabled(!enabled);
        }
    }

    public void setGameHeaderControlsDisabled(boolean isDisabled) {
        gameHeaderView.setControlsDisabled(isDisabled);
    }

    /**
     * Refreshes the lines, bet and total-bet labels from the model; the win label changes only
     * when animateCashWon is true.
     */
    public void updateSlotMachineControls(boolean animateCashWon) {
        SlotMachineDriveModel model = SlotMachineManager.instance().model;

        long betPerLine = model.cashForBetPerLine;
        int lines = model.lines;

        this.linesButtonAbove.setText(String.valueOf(lines));
        
        String betAmountString = GameUtils.formatBetPerLineForDisplay(betPerLine);
        this.betButtonAbove.setText(String.format(Locale.ENGLISH, "$%s", betAmountString));

        // The max-lines label shows the total bet, lines times bet per line.
        this.maxLinesButtonAbove.setText(String.format(Locale.ENGLISH, "$%s", GameUtils.formatCashForDisplay(lines * betPerLine)));

        if (animateCashWon) {
            String amountString = GameUtils.formatCashForDisplay(model.lastWonCash, 6);
            this.winLabel.setText(String.format(Locale.ENGLISH, "$%s", amountString));
        }
    }

    /**
     * Runs on every winTextTimer tick and counts the win label toward the model's lastWonCash in
     * roughly equal steps.
     */
    public void cashWonAnimation() {

        // During a spin the label holds at zero.
        if (this.isUILocked) {
            this.winLabel.setText("$0.00");
        } else {

            SlotMachineDriveModel model = SlotMachineManager.instance().model;
            long newCashWonValue = model.lastWonCash;
            // When the counter has reached the target, the animation time is cleared so the next
            // change starts a full run.
            if (newCashWonValue == this.oldCashWonValue) {
                this.timeForCashWonAnimation = 0;
            } else {
                // A new run gets the full HUD_ANIMATION_LENGTH; a change in the middle of a run
                // keeps the time left.
                if (this.timeForCashWonAnimation <= 0) {
                    this.timeForCashWonAnimation = GameUtils.HUD_ANIMATION_LENGTH;
                }

                final int hudAnimationInterval = GameUtils.hudAnimationInterval();
                // With 1000 time units left and an interval of 100, this gives floor(1000 / 100) +
                // 1 = 11 steps, and the time left becomes 900.
                long totalTimesToUpdate = (long) (Math.floor(this.timeForCashWonAnimation / hudAnimationInterval) + 1);
                this.timeForCashWonAnimation = Math.max(0, this.timeForCashWonAnimation - hudAnimationInterval);

                long incrementBy;
                // Gaps smaller than the step count move by one per tick; for example, counting 0
                // to 500 in 11 steps moves floor(500 / 11) = 45 per tick, while 0 to 3 moves 1 per
                // tick.
                if (Math.abs(newCashWonValue - this.oldCashWonValue) < totalTimesToUpdate) {
                    incrementBy = newCashWonValue > this.oldCashWonValue ? 1 : -1;
                } else {
                    incrementBy = (long) Math.floor((newCashWonValue - this.oldCashWonValue) / totalTimesToUpdate);
                }

                // On the last tick the remaining gap is added in full, so the label lands exactly
                // on the target.
                if (this.timeForCashWonAnimation == 0) {
                    incrementBy = newCashWonValue - this.oldCashWonValue;
                }

                this.oldCashWonValue += incrementBy;

                // Prevents overshooting in either direction when the target moves between ticks.
                if (incrementBy > 0 && this.oldCashWonValue > newCashWonValue ||
                        incrementBy < 0 && this.oldCashWonValue < newCashWonValue) {
                    this.oldCashWonValue = newCashWonValue;
                }

                String amountString = GameUtils.formatCashForDisplay(this.oldCashWonValue, 6);
                this.winLabel.setText(String.format(Locale.ENGLISH, "$%s", amountString));
            }
        }
    }

    /**
     * Assigned in init and read in onCreate to size the auto-spin panel.
     */
    protected ViewGroup.LayoutParams containerViewLayoutParams;

    /**
     * Only records that a level-up happened; spinDidStop and didJumpOutOfPage clear the flag.
     */
    public void userLeveledUp(int newLevel) {
        showLevelUpAnimation = true;
    }

    /**
     * Logs "completed/total" once per auto run; zeroing the total makes later calls do nothing
     * until a new run starts.
     */
    public void resetTotalAutoSpinsIfNeeded() {
        SlotMachineDriveModel model = SlotMachineManager.instance().model;

        if (model.totalAutoSpins > 0) {
            ChangeEvent.TrackerChangeEvent changeEvent = new ChangeEvent.TrackerChangeEvent();
            changeEvent.time = GameContext.instance().now();
            changeEvent.key = "autoSpinCompleted";
            changeEvent.value = String.format(Locale.ENGLISH, "%d/%d",
                    model.totalAutoSpins - model.autoSpinsRemaining,
                    model.totalAutoSpins
            );
            GameContext.instance().addChangeEvent(changeEvent);

            model.totalAutoSpins = 0;
        }
    }

    /**
     * Set by pressedCancelAutoSpin when it darkens the disabled spin button; cleared when
     * setSlotMachineControlsEnabled restores the normal image.
     */
    private boolean updateSpinButtonDrawable;

    /**
     * Pulses the glow from clear to full and back every 500 ms until pressedSpin or
     * doneUsingSlotMachine clears the animation.
     */
    protected void animateWinCashGlow() {
        winAmountImageGlow.setVisibility(View.VISIBLE);

        AlphaAnimation anim = new AlphaAnimation(0, 1);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(500);

        winAmountImageGlow.startAnimation(anim);
    }

    @Override
    public void onBackPressed() {
        // BackPressed should be resolved if views registered by ViewUtil was opened.
        if (ViewUtil.handleBackPressed()) return;

        // Back is ignored while the reels are turning; otherwise it leaves for the lobby.
        if (!isSpinning)
            GameController.instance().goToLobby();
    }
}
