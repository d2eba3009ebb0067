/*
 * Draws the in-game top bar from a phone or tablet layout: a coin count, an experience bar with
 * the level number, and buy, back and sound buttons. refreshHeader is meant to be called
 * repeatedly. On each call, coinsAnimation and experienceAnimation move the shown values
 * oldCashValue and oldExperienceValue one step toward the user's current totals. The labels and
 * bar are redrawn only when something moved, the level changed, or it is the first call. The back
 * and buy handlers check controlsDisabled, which setControlsDisabled sets while also changing how
 * those buttons look.
 */
package com.belratix.app.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.app.utilities.GameUtils;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.controllers.MusicController;
import com.belratix.base.promotion.view.PromotionButtonView;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.view.MessageDialogView;
import com.belratix.casual.models.ChangeEvent;
import com.belratix.casual.models.UserInfo;
import com.belratix.casual.util.ClientApi;
import com.belratix.casual.views.CoinsStoreDialogView;

import java.util.ArrayList;

public class GameHeaderView extends FrameLayout {

  /**
   * Callback with a single method for objects that ask a header to redraw; nothing in this class
   * implements or calls it.
   */
  public static interface GameHeaderViewRefreshDelegate {
    void refreshHeader();
  }

  public PromotionButtonView promotionButtonView;

  protected TextView coinsLabel;
  protected Button coinsAddButton;
  protected Button coinsGlowAddButton;
  protected Button buyButton;
  protected Button coinsLabelBuyButton;
  protected View experienceView;
  protected ImageView experienceBarBackgr;
  protected ImageView experienceBarView;
  protected TextView experienceLabel;
  protected Button levelButton;
  protected Button experienceButton;
  protected Button experienceGlowButton;
  protected Button backButton;
  protected Button soundButton;
  protected View coinsView;

  /**
   * Set by setControlsDisabled; when true the back and buy click handlers return without acting,
   * which also blocks the add and label buy buttons that are never disabled themselves.
   */
  boolean controlsDisabled;

  /**
   * Values currently shown in the coin and experience labels; the animation methods step them
   * toward the user's display totals, so they lag the real values until an animation finishes.
   */
  public long oldCashValue;
  public long oldExperienceValue;

  /**
   * Forces refreshHeader to draw the labels and bar on its first call even when nothing changed;
   * cleared once the bar has been sized.
   */
  public boolean firstRun = true;

  /**
   * Time left in the running coin and experience animations; zero means idle, and the next change
   * restarts it at GameUtils.HUD_ANIMATION_LENGTH.
   */
  int timeForCashAnimation;
  int timeForExpAnimation;

  public GameHeaderView(Context context) {
    super(context);

    init(context);
  }

  public GameHeaderView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    init(context);
  }

  public void init(Context context) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Tablets get the large layout; both layouts must contain every id looked up below, since each
    // view is used afterwards without a null check.
    if (!S8ActivityBase.isTablet(this.getContext())) {
      inflater.inflate(R.layout.game_header_view, this, true);
    } else {
      inflater.inflate(R.layout.game_header_view_large, this, true);
    }

    promotionButtonView = (PromotionButtonView) findViewById(R.id.promotion_button_view);

    coinsLabel = (TextView) this.findViewById(R.id.coins_label);
    coinsAddButton = (Button) this.findViewById(R.id.coins_add_button);
    coinsGlowAddButton = (Button) this.findViewById(R.id.coins_glow_add_button);
    buyButton = (Button) this.findViewById(R.id.buy_button);
    coinsLabelBuyButton = (Button) this.findViewById(R.id.coins_label_buy_button);
    experienceView = this.findViewById(R.id.experience_view);
    experienceBarBackgr = (ImageView) this.findViewById(R.id.experience_bar_backgr);
    experienceBarView = (ImageView) this.findViewById(R.id.experience_bar_view);
    experienceLabel = (TextView) this.findViewById(R.id.experience_label);
    levelButton = (Button) this.findViewById(R.id.level_button);
    experienceButton = (Button) this.findViewById(R.id.experience_button);
    experienceGlowButton = (Button) this.findViewById(R.id.experience_glow_button);
    backButton = (Button) this.findViewById(R.id.back_button);
    soundButton = (Button) this.findViewById(R.id.sound_button);
    coinsView = this.findViewById(R.id.coins_view);

    View.OnClickListener buyButtonListener = new View.OnClickListener() {
      public void onClick(View v) {
        buyButtonPressed();
      }
    };

    // Plays the purchase sound on finger down and returns false so the touch is not consumed and
    // the click listener still fires.
    View.OnTouchListener buyButtonTouchListener = new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
          SoundEffect.play("buy_coins");
        }
        return false;
      }
    };

    coinsAddButton.setOnClickListener(buyButtonListener);
    coinsGlowAddButton.setOnClickListener(buyButtonListener);
    buyButton.setOnClickListener(buyButtonListener);
    coinsLabelBuyButton.setOnClickListener(buyButtonListener);

    coinsAddButton.setOnTouchListener(buyButtonTouchListener);
    coinsGlowAddButton.setOnTouchListener(buyButtonTouchListener);
    buyButton.setOnTouchListener(buyButtonTouchListener);
    coinsLabelBuyButton.setOnTouchListener(buyButtonTouchListener);

    backButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        backButtonPressed();
      }
    });
    
    // Same pattern with the tap sound; returning false keeps the click delivered to
    // backButtonPressed.
    backButton.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
          SoundEffect.play("tap");
        }
        return false;
      }
    });
    
    soundButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        soundButtonPressed();
      }
    });

    // Sets the starting sound icon from the stored settings, showing the off icon when no user
    // info or sound settings are loaded yet.
    updateSoundButton();
  }

  public void hideBackButton() {
    backButton.setVisibility(View.GONE);
  }


  public void hideSoundButton() {
    soundButton.setVisibility(View.GONE);
  }

  /**
   * Fades the glow button in and out: one 500 ms pass plus six reversed repeats gives seven
   * passes, about 3.5 s, after which the end listener hides it again.
   */
  public void animateCollectBonus() {
    coinsGlowAddButton.setVisibility(View.VISIBLE);
    AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
    animation.setRepeatMode(Animation.REVERSE);
    animation.setRepeatCount(6);
    animation.setDuration(500);
    animation.setAnimationListener(new Animation.AnimationListener() {
      public void onAnimationStart(Animation animation) {
      }

      public void onAnimationRepeat(Animation animation) {
      }

      public void onAnimationEnd(Animation animation) {
        coinsGlowAddButton.setVisibility(View.INVISIBLE);
      }
    });
    coinsGlowAddButton.startAnimation(animation);
  }

  /**
   * Same seven-pass glow as animateCollectBonus, applied to the experience glow button.
   */
  public void animateExperienceGlow() {
    experienceGlowButton.setVisibility(View.VISIBLE);
    AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
    animation.setRepeatMode(Animation.REVERSE);
    animation.setRepeatCount(6);
    animation.setDuration(500);
    animation.setAnimationListener(new Animation.AnimationListener() {
      public void onAnimationStart(Animation animation) {
      }

      public void onAnimationRepeat(Animation animation) {
      }

      public void onAnimationEnd(Animation animation) {
        experienceGlowButton.setVisibility(View.INVISIBLE);
      }
    });
    experienceGlowButton.startAnimation(animation);
  }

  /**
   * Level last written to levelButton; starting at 0 means the first nonzero level is always
   * written.
   */
  private int lastDisplayedLevel = 0;

  /**
   * Each call is one frame of the count-up: both shown values take one step, then labels, level
   * text and bar are redrawn only for what moved, with firstRun forcing a full draw the first
   * time.
   */
  public void refreshHeader() {
    boolean coinsUpdated = coinsAnimation();
    boolean expUpdated = experienceAnimation();
    
    if (coinsUpdated || firstRun) {
      updateCashLabel(oldCashValue);
    }

    if (expUpdated || firstRun) {
      updateExpLabel(oldExperienceValue);
    }

    boolean displayLevelUpdated = false;
    int displayedLevel = GameUtils.instance().userDisplayLevel;
    if (lastDisplayedLevel != displayedLevel) {
      levelButton.setText(String.valueOf(displayedLevel));
      lastDisplayedLevel = displayedLevel;
      displayLevelUpdated = true;
    }

    if (firstRun || coinsUpdated || expUpdated || displayLevelUpdated) {
      // levelSchedule is read as cumulative thresholds: entry level-2 is where the current level
      // starts and entry level-1 where it ends, with 0 used when the index falls outside the list.
      // Example: level 3 with schedule 100, 300, 600 gives start 300 and end 600.
      long expPrevLevel = 0;
      ArrayList<Number> levelSchedule = GameContext.instance().levelSchedule;
      if (displayedLevel > 1 && displayedLevel - 2 < levelSchedule.size())
        expPrevLevel = levelSchedule.get(displayedLevel - 2).longValue();
      long expSincePrevLevel = oldExperienceValue - expPrevLevel;

      long experienceRequired = 0;
      if (displayedLevel > 0 && displayedLevel - 1 < levelSchedule.size())
        experienceRequired = levelSchedule.get(displayedLevel - 1).longValue();
      long expRequiredToLevelUp = experienceRequired - expPrevLevel;

      // Fraction of the current level completed, clamped to 0..1 and left at 0 when the span is
      // zero. Continuing the example, 450 experience gives (450-300)/(600-300) = 0.5.
      double barPercent = 0;
      if (expRequiredToLevelUp != 0) {
        barPercent = (double) expSincePrevLevel / expRequiredToLevelUp;
        if (barPercent > 1.0)
          barPercent = 1.0;
        else if (barPercent < 0.0)
          barPercent = 0.0;
      }

      RelativeLayout.LayoutParams experienceBarViewParams = (RelativeLayout.LayoutParams) experienceBarView
          .getLayoutParams();
      RelativeLayout.LayoutParams experienceBarBackgrParams = (RelativeLayout.LayoutParams) experienceBarBackgr
          .getLayoutParams();
      // The fill takes that fraction of the background's layout-param width; it uses
      // oldExperienceValue, so the bar follows the animated value rather than the final one.
      experienceBarViewParams.width = (int) (experienceBarBackgrParams.width * barPercent);
      experienceBarView.setLayoutParams(experienceBarViewParams);
      firstRun = false;
    }
  }

  public void updateCashLabel(long cash) {
    coinsLabel.setText(GameUtils.formatTruncatedCashForDisplay(cash));
  }

  public void updateExpLabel(long exp) {
    experienceLabel.setText(GameUtils.formatExperienceForDisplay(exp));
  }

  /**
   * Returns to the lobby through the controller unless controls are disabled.
   */
  protected void backButtonPressed() {
    if (!controlsDisabled) {
      GameController.instance().goToLobby();
    }
  }

  public void updateSoundButton() {
    boolean soundOn = false;
    if (GameContext.instance().userInfo != null && GameContext.instance().userInfo.soundSettings != null) {
      UserInfo.SoundSettings soundSettings = GameContext.instance().userInfo.soundSettings;
      // The icon shows sound as on when either effects or music is enabled.
      soundOn = soundSettings.isEffectsSoundEnabled || soundSettings.isMusicSoundEnabled;
    }

    if (soundOn) {
      soundButton.setBackgroundResource(R.drawable.toggle_sound);
    } else {
      soundButton.setBackgroundResource(R.drawable.toggle_sound_off);
    }
  }

  /**
   * Sets both settings to one value: if either was on, both are turned off; if both were off, both
   * are turned on. User info and its sound settings must already be loaded, as they are read
   * without a null check.
   */
  protected void soundButtonPressed() {
    UserInfo.SoundSettings soundSettings = GameContext.instance().userInfo.soundSettings;
    boolean soundOn = soundSettings.isEffectsSoundEnabled || soundSettings.isMusicSoundEnabled;
    soundOn = !soundOn;

    ClientApi.instance().changeMusicSetting(soundOn);
    ClientApi.instance().changeSoundEffectSetting(soundOn);

    // Turning sound off also stops the spinning sound before the music settings are synced and the
    // icon is redrawn.
    if (!soundOn)
      ReelDriveStar.stopSpinningSound();

    MusicController.instance().syncMusicSettings();

    updateSoundButton();
  }

  /**
   * Acts only while controls are enabled; when in-app purchase is switched off (isIapDisabled ==
   * 1) it shows a message dialog instead of the store.
   */
  protected void buyButtonPressed() {
    if (!controlsDisabled) {

      if (GameContext.instance().isIapDisabled == 1) {
        String message = "Coming Soon!";
        MessageDialogView buyCoinsDialog = MessageDialogView.getViewWithFailureMessage(getContext(), message);
        buyCoinsDialog.show();
      } else {
        showCashStore(this.getContext());
      }
    }
  }

  /**
   * Static so the store can be opened without a header instance. It checks the purchase flag
   * itself, records a tracker change event keyed buyButtonPressed with the current game time, then
   * shows the coins store dialog.
   */
  public static void showCashStore(Context aContext) {
    if (GameContext.instance().isIapDisabled != 1) {
      ChangeEvent.TrackerChangeEvent changeEvent = new ChangeEvent.TrackerChangeEvent();
      changeEvent.time = GameContext.instance().now();
      changeEvent.key = "buyButtonPressed";
      changeEvent.value = "1";
      GameContext.instance().addChangeEvent(changeEvent);

      CoinsStoreDialogView cashStoreView = new CoinsStoreDialogView(aContext);
      cashStoreView.show();
    }
  }

  /**
   * Disables only the back and buy buttons; the other buy buttons stay clickable, but their shared
   * handler checks controlsDisabled.
   */
  public void setControlsDisabled(boolean disabled) {
    controlsDisabled = disabled;

    backButton.setEnabled(!disabled);
    buyButton.setEnabled(!disabled);

    // The back button is dimmed through its background drawable's alpha, skipped when it has no
    // background, while the buy button switches to a dark image.
    Drawable backButtonBackground = backButton.getBackground();

    // alpha is a number in 0 to 255, 127 correspond to 50% of opacity
    if (disabled) {
      if (backButtonBackground != null) {
        backButtonBackground.setAlpha(127);
      }

      buyButton.setBackgroundResource(R.drawable.btn_buy_coins_dark);
    } else {
      if (backButtonBackground != null) {
        backButtonBackground.setAlpha(255);
      }

      buyButton.setBackgroundResource(R.drawable.btn_buy_coins_up);
    }
  }

  /**
   * Moves oldCashValue one step toward the display cash and returns whether a step was taken. A
   * new animation starts with HUD_ANIMATION_LENGTH of time. Each call spends one interval and
   * divides the gap by the intervals left, computed as time / interval + 1 in integer division.
   * Gaps smaller than that count move by 1, and when time reaches 0 the whole remainder is added
   * so the count lands exactly.
   */
  protected boolean coinsAnimation() {
    boolean updated = true;
    UserInfo userInfo = GameContext.instance().userInfo;

    if (userInfo.getDisplayCash() == oldCashValue) {
      timeForCashAnimation = 0;
      updated = false;
    } else {
      if (timeForCashAnimation <= 0)
        timeForCashAnimation = GameUtils.HUD_ANIMATION_LENGTH;

      int hudAnimationInterval = GameUtils.hudAnimationInterval();
      // Example with time 1000 and interval 100: numOfIntervals is 11 and time drops to 900, so a
      // gap of 550 moves by 50. Each later call also moves by 50, until the tenth call has
      // numOfIntervals 2, drops time to 0 and adds the remaining 100.
      long numOfIntervals = (long) (Math.floor(timeForCashAnimation / hudAnimationInterval) + 1.0f);
      timeForCashAnimation = Math.max(0, timeForCashAnimation - hudAnimationInterval);
      long cashIncrement;
      if (Math.abs(userInfo.getDisplayCash() - oldCashValue) < numOfIntervals) {
        cashIncrement = userInfo.getDisplayCash() > oldCashValue ? 1 : -1;
      } else {
        cashIncrement = (long) Math.floor((userInfo.getDisplayCash() - oldCashValue) / numOfIntervals);
      }
      if (timeForCashAnimation == 0)
        cashIncrement = userInfo.getDisplayCash() - oldCashValue;
      oldCashValue += cashIncrement;
      // Keeps a step from carrying the shown value past the target in either direction.
      if (cashIncrement > 0 && oldCashValue > userInfo.getDisplayCash() ||
          cashIncrement < 0 && oldCashValue < userInfo.getDisplayCash()) {
        oldCashValue = userInfo.getDisplayCash();
      }
    }

    return updated;
  }

  /**
   * Same stepping as coinsAnimation, applied to experience. Here numOfIntervals is an int, and the
   * divided step is cast to int before being stored in the long.
   */
  public boolean experienceAnimation() {
    boolean updated = true;
    UserInfo userInfo = GameContext.instance().userInfo;

    if (userInfo.getDisplayExperience() == oldExperienceValue) {
      timeForExpAnimation = 0;
      updated = false;
    } else {
      if (timeForExpAnimation <= 0)
        timeForExpAnimation = GameUtils.HUD_ANIMATION_LENGTH;
      int hudAnimationInterval = GameUtils.hudAnimationInterval();
      int numOfIntervals = (int) (Math.floor(timeForExpAnimation / hudAnimationInterval) + 1.0f);
      timeForExpAnimation = Math.max(0, timeForExpAnimation - hudAnimationInterval);
      long expIncrement;
      if (Math.abs(userInfo.getDisplayExperience() - oldExperienceValue) < numOfIntervals) {
        expIncrement = userInfo.getDisplayExperience() > oldExperienceValue ? 1 : -1;
      } else {
        expIncrement = (int) Math.floor((userInfo.getDisplayExperience() - oldExperienceValue) / numOfIntervals);
      }
      if (timeForExpAnimation == 0)
        expIncrement = userInfo.getDisplayExperience() - oldExperienceValue;
      oldExperienceValue += expIncrement;
      if (expIncrement > 0 && oldExperienceValue > userInfo.getDisplayExperience() ||
          expIncrement < 0 && oldExperienceValue < userInfo.getDisplayExperience()) {
        oldExperienceValue = userInfo.getDisplayExperience();
      }
    }
    return updated;
  }
}
