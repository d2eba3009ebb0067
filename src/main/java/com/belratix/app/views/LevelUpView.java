package com.belratix.app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.SlotMachine;
import com.belratix.app.model.SlotMachineManager;
import com.belratix.app.utilities.GameUtils;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.casual.activity.S8Activity;
import com.belratix.casual.util.ImageUtilExtensions;

import java.util.Locale;

public class LevelUpView extends DialogView {

	private RelativeLayout messageViewContainer;

	// UI for level up message
	private ImageView headerCongrats;
	private TextView levelLabel;
	private ImageButton closeButton;
	private ImageButton themeButton;

	// UI for unlocked theme image
	private View themeUnlockedView;
	private S8ImageView unlockedThemeImage;
	private TextView unlockedThemeLabel;
	private int unlockedSlotMachineId;

	// UI for both max lines and max bet increases
	private View maxLineBetView;
	private TextView maxLinesIncreased;
	private TextView maxBetIncreased;

	// UI for just maxLines increase
	private View maxLineOnlyView;
	private TextView maxLinesOnlyIncreased;

	// UI for just maxBet increase
	private View maxBetOnlyView;
	private TextView maxBetOnlyIncreased;

	// UI for default area
	private View defaultView;
	private TextView defaultBonusLabel;

	// UI for level up bonus
	private View levelUpBonusGroup;
	private TextView levelUpBonusLabel;

	/**
	 * init() must run after inflating, since it looks up the child views that the rest of the
	 * constructor uses.
	 */
	public LevelUpView(Context context, int newLevel, long levelUpBonus) {
		super(context);

		// Prepare view
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(getLayout(), this, true);

		init();

		// The previous level's limits are compared with the new level's, e.g. new level 5 compares
		// the limits of level 4 with those of level 5.
		int oldLevel = newLevel - 1;

		// get level achieved so far
		levelLabel.setText(String.valueOf(newLevel));

		// The theme panel stays hidden unless a machine with minLevel equal to the new level is
		// found below.
		themeUnlockedView.setVisibility(View.INVISIBLE);

		// Is there a slot machine unlocked at this level?
		GameContext gameContext = GameContext.instance();
		StormHashMap slotMachineList = gameContext.slotMachines;

		// Ids are walked in sorted order and the loop breaks on the first match, so only one
		// machine is shown even if several unlock at this level.
		for (String key : gameContext._sortedSlotMachineIds) {
			// Ids missing from the map, null entries and non-SlotMachine entries are skipped.
			if (!slotMachineList.containsKey(key)) {
				continue;
			}

			Object value = slotMachineList.get(key);
			if (value == null || !(value instanceof SlotMachine)) {
				continue;
			}

			SlotMachine machine = (SlotMachine) value;
			if (machine.minLevel == newLevel) {
				// found a slot machine to unlock
				try {
					unlockedSlotMachineId = Integer.parseInt(key);
				} catch (NumberFormatException e) {
					// A non-numeric key leaves the id at 0, which themeButtonPressed treats as no
					// theme to switch to.
					unlockedSlotMachineId = 0;
				}

				// show new slot machine view
				if (themeUnlockedView.getParent() != null) {
					((RelativeLayout) themeUnlockedView.getParent())
							.removeView(themeUnlockedView);
				}

				String levelUpThumbnail = machine.levelUpThumbnail();
				String levelUpThumbNailPath = ImageUtilExtensions.themeThumbnailImageUrlWithFileName(levelUpThumbnail);

				unlockedThemeImage.setImageUrl(levelUpThumbNailPath);
				// Locale.ENGLISH keeps the text format the same whatever the device locale is.
				unlockedThemeLabel.setText(String.format(Locale.ENGLISH, "%s UNLOCKED!", machine.name));
				// The theme panel was detached from its old parent first, because addView rejects
				// a view that still has a parent.
				messageViewContainer.removeAllViews();
				messageViewContainer.addView(themeUnlockedView);
				themeUnlockedView.setVisibility(View.VISIBLE);
				headerCongrats.setVisibility(View.INVISIBLE);
				break;
			}
		}

		// get slot machine reference
		SlotMachineManager slotManager = SlotMachineManager.instance();
		SlotMachine slotMachine = null;

		// With no current machine, none of the four limit panels is touched and they keep their
		// layout visibility.
		if (slotManager.model != null) {
			slotMachine = slotManager.model.slotMachine;
		}

		if (slotMachine != null) {

			// process maxline and bet increase
			int oldMaxLines = slotMachine.maxLinesForLevel(oldLevel);
			int newMaxLines = slotMachine.maxLinesForLevel(newLevel);
			long oldMaxBet = slotMachine.maxBetPerLineForLevel(oldLevel);
			long newMaxBet = slotMachine.maxBetPerLineForLevel(newLevel);

			// All four panels are hidden first so that exactly one of them is shown by the
			// branches below.
			maxLineBetView.setVisibility(View.INVISIBLE);
			maxLineOnlyView.setVisibility(View.INVISIBLE);
			maxBetOnlyView.setVisibility(View.INVISIBLE);
			defaultView.setVisibility(View.INVISIBLE);

			// Both limits changed: use the combined panel. One changed: use that panel. Neither
			// changed: use the default message.
			if ((oldMaxLines != newMaxLines) && (oldMaxBet != newMaxBet)) {

				// show both max lines and max bet increased
				maxLineBetView.setVisibility(View.VISIBLE);
				maxLinesIncreased.setText(String.format(Locale.ENGLISH, "MAX LINES INCREASED TO %d",
						newMaxLines));
				maxBetIncreased.setText(String.format(Locale.ENGLISH, "MAX BET INCREASED TO $%s",
						GameUtils.formatBetPerLineForDisplay(newMaxBet)));

			} else if (oldMaxLines != newMaxLines) {

				// show only max lines increased
				maxLineOnlyView.setVisibility(View.VISIBLE);
				maxLinesOnlyIncreased.setText(String.format(Locale.ENGLISH, "MAX LINES INCREASED TO %d",
						newMaxLines));
			} else if (oldMaxBet != newMaxBet) {

				// show only max bet increased
				maxBetOnlyView.setVisibility(View.VISIBLE);
				maxBetOnlyIncreased.setText(String.format(Locale.ENGLISH, "MAX BET INCREASED TO $%s",
						GameUtils.formatBetPerLineForDisplay(newMaxBet)));
			} else {
				// no change in max bet or max lines

				// show default congrats message
				defaultView.setVisibility(View.VISIBLE);
				defaultBonusLabel.setText(gameContext.appStrings
						.getString("LEVELUP:DEFAULT_MESSAGE"));
			}
		}

		// level up bonus
		if (levelUpBonus > 0) {
			// set the screen
			levelUpBonusGroup.setVisibility(View.VISIBLE);
			// The bonus group is shown only for a positive bonus. Zero or a negative value hides
			// it.
			levelUpBonusLabel.setText(GameUtils
					.formatBetPerLineForDisplay(levelUpBonus));
		} else {
			levelUpBonusGroup.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * This acts only when the constructor found an unlocked machine with a positive id. The view
	 * is dismissed and the current machine is left before switching.
	 */
	void themeButtonPressed() {
		// check if we have valid unlocked theme
		if (unlockedSlotMachineId > 0) {
			// first close ourselves
			dismiss();

			// leave the current slot machine
			GameActivity activity = CallCenter.getGameActivity();
			activity.stopFireworks();
			activity.doneUsingSlotMachine();

			// switch to new theme
			GameController.instance().useSlotMachine(unlockedSlotMachineId);
		}
	}

	@Override
	public int getLayout() {
		return (R.layout.level_up_view);
	}

	@Override
	public void init() {

		// get reference to container
		messageViewContainer = (RelativeLayout) findViewById(R.id.message_view_container);

		// get reference to default UI items
		headerCongrats = (ImageView) findViewById(R.id.level_up_header_congrats);
		levelLabel = (TextView) findViewById(R.id.level_up_level_label);

		// setup unlocked theme UI
		themeUnlockedView = findViewById(R.id.level_up_theme_unlocked_view);
		unlockedThemeImage = (S8ImageView) findViewById(R.id.level_up_unlocked_theme_image);
		unlockedThemeLabel = (TextView) findViewById(R.id.level_up_unlocked_theme_label);
		themeButton = (ImageButton) findViewById(R.id.level_up_theme_button);
		themeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				themeButtonPressed();
			}
		});

		// Reset to 0 so the theme button does nothing unless the constructor finds an unlocked
		// machine.
		unlockedSlotMachineId = 0;

		// reference max item groups
		maxLineBetView = findViewById(R.id.level_up_max_line_bet_view);
		maxLinesIncreased = (TextView) findViewById(R.id.level_up_max_lines_increased);
		maxBetIncreased = (TextView) findViewById(R.id.level_up_max_bet_increase);

		maxLineOnlyView = findViewById(R.id.level_up_max_line_only_view);
		maxLinesOnlyIncreased = (TextView) findViewById(R.id.level_up_max_lines_only_increased);

		maxBetOnlyView = findViewById(R.id.level_up_max_bet_only_view);
		maxBetOnlyIncreased = (TextView) findViewById(R.id.level_up_max_bet_only_increased);

		// default view shows no maxlines / maxbet increase
		defaultView = findViewById(R.id.level_up_default_view);
		defaultBonusLabel = (TextView) findViewById(R.id.level_up_default_bonus_label);

		// level up bonus
		levelUpBonusGroup = findViewById(R.id.level_up_bonus_group);
		levelUpBonusLabel = (TextView) findViewById(R.id.level_up_bonus_label);

		// set close button listener
		closeButton = (ImageButton) findViewById(R.id.level_up_close_button);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				confirmed();
			}
		});
	}

	public static LevelUpView viewWithNewLevel(Context context, int newLevel, long levelUpBonus) {
		return (new LevelUpView(context, newLevel, levelUpBonus));
	}

	/**
	 * The activity is notified before the drawables are unbound, so the view is already dismissed
	 * when the game resumes.
	 */
	public void confirmed() {
		// dismiss the view
		dismiss();

		// notify the activity of the dismisssal
		GameActivity activity = CallCenter.getGameActivity();
		activity.levelUpMessageDismissed();

		// unbind all drawables in the level up view
		S8Activity.unbindDrawables(this);
		// System.gc() only requests a collection. The JVM may ignore it.
		System.gc();
	}
}
