/*
 * Shared game helpers and constants: drawing-layer numbers for the slot and bonus screens, cash
 * and experience formatting scaled by the app's cash denomination, a cached parse of the
 * winning-line config, music and sound shortcuts, random helpers and particle file choice. Almost
 * every member is static and reads GameContext or ConfigManager at call time. The instance holds
 * only a few cached display values, such as the user's level. The lines cache fills on first use,
 * and updateWinningLinesConfigForCheckPoint discards and rebuilds it.
 */
package com.belratix.app.utilities;

import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.controllers.MusicController;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.drive.images.Color;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class GameUtils {
    private static GameUtils instance;
    // these Layer constants are slot specific, maybe move them out of utilities
    // Slot Machine Controller Layer
    public static final int SLOTS_REEL_LAYER = 0;
    /**
     * The numbers do not follow declaration order: lines (300) sit below explosions (370), boxes
     * (380) and animated symbols (390).
     */
    public static final int SLOTS_SYMBOL_LAYER = 10;
    public static final int SLOTS_SHADOW_LAYER = 30;
    public static final int SLOTS_ANIMATED_SYMBOL_LAYER = 390;
    public static final int SLOTS_LINE_LAYER = 300;
    public static final int SLOTS_LINE_NUMBER_LAYER = 400;
    public static final int SLOTS_COIN_LAYER = 500;
    public static final int SLOTS_BOX_LAYER = 380;
    public static final int SLOTS_EXPLOSION_LAYER = 370;
    public static final int SLOTS_FIREWORKS_LAYER = 800;
    public static final int SLOTS_BG_LAYER = 100;
    public static final int SLOTS_CONTROL_LAYER = 1000;

    // BonusGameController Layers
    public static final int BONUS_GAME_BG_LAYER = 5000;
    public static final int BONUS_GAME_STAGE_LAYER = 5100;
    public static final int MYSTERY_BOX_BONUS_GAME_SPRITE_LAYER = 5500;

    public static final int MYSTERY_BOX_BONUS_GAME_LABEL_LAYER = 5510;
    public static final int MYSTERY_BOX_PARTICLE_EFFECT_LAYER = 5600;


    public static Color BG_COLOR = new Color(80,77,82,255);



    public static int HUD_ANIMATION_LENGTH = 2000; //ms
    public static int DOWNLOADING_SLOT_MACHINE_ID = 6666;
    public static int COMING_SOON_SLOT_MACHINE_ID = 9999;
    protected static ArrayList<String[]> linesConfig;

    long oldCashValue = -1;
    int oldExperienceValue = -1;
    public int userDisplayLevel = -1;

    public static GameUtils instance() {
        if (instance == null) {
            instance = new GameUtils();
        }
        return instance;
    }

    /**
     * nextInt's bound is exclusive, so the +1 makes the result run from 0 to max inclusive. For
     * example, max 5 gives 0..5. A max of -1 or below makes nextInt throw.
     */
    public static int randForMax(int max) {
        Random r = new Random();
        return r.nextInt(max + 1);
    }

    public static String formatCashForDisplay(long cash) {
        return StringUtil.stringWithFractionalAmount((double) cash/(double) GameContext.instance().appConstants.cashDenomination, 2);
    }

    public static String formatCashForDisplay(long cash, int numberOfDecimals) {
        return StringUtil.friendlyStringForFractionalCashHighAmount((double) cash/(double) GameContext.instance().appConstants.cashDenomination, numberOfDecimals);
    }

    public static String formatTruncatedCashForDisplay(long cash) {
        return StringUtil.friendlyStringForFractionalCashHighAmount((double) cash/(double) GameContext.instance().appConstants.cashDenomination);
    }

    /**
     * Amounts at or above betPerLineLabelNoDecimalLimit are shown as a whole number, and integer
     * division drops the fraction. Smaller amounts keep two decimals. For example, with
     * denomination 100, a bet of 250 below the limit becomes 2.5 before formatting.
     */
    public static String formatBetPerLineForDisplay(long cash) {
        if (cash >= GameContext.instance().appConstants.betPerLineLabelNoDecimalLimit) {
            return StringUtil.stringWithAmount(cash/GameContext.instance().appConstants.cashDenomination);
        }
        else {
            return formatCashForDisplay(cash);
        }
    }

    /**
     * The denomination is divided out first. From ten million units up, only whole millions are
     * shown with an " M" suffix, so 12,345,678 becomes "12 M".
     */
    public static String formatExperienceForDisplay(long experience) {
        long initialAmount = experience/ GameContext.instance().appConstants.cashDenomination;
        String amountToDisplay;
        if (initialAmount < 10000000) {
            amountToDisplay = StringUtil.stringWithAmount(initialAmount);
        }
        else {
            StringBuffer sb = new StringBuffer(StringUtil.stringWithAmount(initialAmount/1000000));
            sb.append(" M");
            amountToDisplay = sb.toString();
        }

        return amountToDisplay;
    }

    /**
     * Each raw entry is split on commas into one line's cells. Entries equal to "[]" are skipped,
     * so list indexes count only non-empty lines. Later changes to the raw list stay unseen until
     * the cache is reset.
     */
    public static ArrayList<String[]> winningLinesConfig() {
        if (linesConfig == null) {
            linesConfig = new ArrayList<String[]>();
            ArrayList<String> array = GameContext.instance().winningLinesConfigRaw;
            for (String string : array) {
                if (!"[]".equals(string)) {
                    String[] lineConfigArray = string.split(",");
                    linesConfig.add(lineConfigArray);
                }
            }
        }
        return linesConfig;
    }

    public static void updateWinningLinesConfigForCheckPoint() {
        linesConfig = null;
        winningLinesConfig();
    }


    /**
     * The level is read from user info on first use. It is read again whenever the cached value is
     * zero or below, and it starts at -1.
     */
    public int userDisplayLevel() {
        if (userDisplayLevel <= 0) {
            userDisplayLevel = GameContext.instance().userInfo.getLevel();
        }

        return userDisplayLevel;
    }

    public static void playBgMusic(String music) {
        // Background music is played as the secondary song.
        MusicController.instance().setSecondary(music);
        MusicController.instance().setPlayState(MusicController.PlayState.Secondary);
        MusicController.instance().syncMusicSettings();
    }

    public static void playErrorSound() {
        SoundEffect.play("error");
    }

    // Interval in ms between HUD animation frames
    public static int hudAnimationInterval() {
        return 33;
    }

    /**
     * This is a Fisher–Yates shuffle in place: position i swaps with a random index from i to the
     * end. A new Random is created on each pass.
     */
    public static void shuffleArray(ArrayList array){
        for (int i=0; i<array.size(); i++) {
            int n = array.size() - i;
            Random rnd = new Random();
            int j = rnd.nextInt(n) + i;

            Object temp = array.get(i);

            array.set(i, array.get(j));
            array.set(j, temp);

        }

    }

    /**
     * Devices flagged IS_HIGH_END_DEVICE get "<prefix>.sch", and all others get
     * "<prefix>_low.sch". Locale.ENGLISH keeps the formatting independent of the device locale.
     */
    public static String particleForThisDevice(String prefix) {
        return ConfigManager.instance().boolValue("IS_HIGH_END_DEVICE") ? String.format(Locale.ENGLISH,"%s.sch", prefix) : String.format(Locale.ENGLISH,"%s_low.sch", prefix);
    }
}
