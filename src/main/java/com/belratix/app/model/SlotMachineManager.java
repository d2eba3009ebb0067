/*
 * Drives one slot machine's screen from a process-wide instance: it picks the machine, holds its
 * drive model, and plays the win presentation after each spin. The presentation is a state machine
 * in handleWinAnimationStateMachineStateChange. Each stage either starts something timed, records
 * the stage to resume at in nextWinAnimationState and returns, or moves winAnimationState on and
 * falls through to the next case. When a timed step ends, winAnimationDidStop copies the recorded
 * stage into the current one and re-enters the switch, so control keeps passing between the
 * timers, the model and the switch until a stage records NOT_ANIMATING. Nearly every method reads
 * model, so useSlotMachine must run before them.
 */
package com.belratix.app.model;

import com.talberia.slots7.App;
import com.belratix.app.activity.BonusGameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.utilities.GameUtils;
import com.belratix.app.views.BonusGameDialogView;
import com.belratix.app.views.ReelDriveStar;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.SoundEffect;
import com.belratix.casual.controllers.AppBase;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lives as a lazily created shared instance, but the constructor is public as well.
 */
public class SlotMachineManager {
    /**
     * The switch acts on the constants themselves, so the order of the cases, not these numbers,
     * decides which stage falls through into which.
     */
    public static enum WinAnimationState {
        NOT_ANIMATING(0),
        START_WIN_ANIMATION(10),
        FIVE_MATCH_EXPLOSION(90),
        PLAY_COIN_FOUNTAIN(100),
        BLINK_ALL_LINES_INITIAL(120),
        BONUS_WIN_INITIAL(200),
        CHECK_BONUS_GAME(280),
        RESUME_AFTER_BONUS_GAME(290),
        SCATTER_WIN_INITIAL(300),
        CHECK_FREESPIN(320),
        CHECK_AUTOSPIN(350),
        CYCLE_SPECIAL_ACTIVE_PAYLINES_IN_ORDER(400),
        CYCLE_SINGLE_LINES_IN_ORDER(500),
        RESTART_WIN_ANIMATION(1000),
        BLINK_ALL_LINES(1010),
        BONUS_WIN(1200),
        LOOP_WIN_ANIMATION(9000);
        
        int flag;
        WinAnimationState(int flag_) {
            flag = flag_;
        }
        
    };

    /**
     * Filled by the first call to instance() and returned by every later call.
     */
    private static SlotMachineManager instance = null;
    /**
     * Zero means no machine is loaded; doneUsingSlotMachine resets it to zero, so the next
     * useSlotMachine call with any non-zero id loads again.
     */
    public int currentSlotMachineId = 0;
    /**
     * Created once, on the first useSlotMachine call, and then re-pointed at each new machine
     * through use(); most methods here read it without a null check.
     */
    public SlotMachineDriveModel model = null;
    /**
     * The stage the switch runs on its next pass; while the switch waits on a timer it still names
     * the stage that started the wait.
     */
    protected WinAnimationState winAnimationState = WinAnimationState.NOT_ANIMATING;
    /**
     * The stage to resume at when the current timed step ends; stopAnimatingWin sets it to
     * NOT_ANIMATING, which ends the loop at the next resume.
     */
    protected WinAnimationState nextWinAnimationState = WinAnimationState.NOT_ANIMATING;
    protected CoinFountain coinFountain = new CoinFountain();
    protected GameLoopTimerSelector otherAnimationTimer;
    protected GameLoopTimerSelector symbolsAnimationTimer;
    /**
     * Together with winAnimationStoppedSelector, names a public no-argument method to call once
     * when the state machine reaches its default case; both are cleared after that call.
     */
    protected Object winAnimationStoppedDelegate;
    protected String winAnimationStoppedSelector;
    /**
     * Shared by both line-cycling stages, so the special-line pass and the regular-line pass walk
     * the same won-line list one step per timed pass.
     */
    protected int cycleSingleLineIndex = 0;
    
    public static SlotMachineManager instance()
    {
        if (instance == null) {
            instance = new SlotMachineManager();
        }
        
        return instance;
    }
    /**
     * Stops the fountain at once, so a new manager starts with no coins running.
     */
    public SlotMachineManager() {
        coinFountain.stop();
    }
    /**
     * doneUsingSlotMachine also removes and clears both animation timers.
     */
    public void dealloc() {
        // Runs while model is still set, because doneUsingSlotMachine needs it; after this, any
        // method that touches model or coinFountain must not be called.
        doneUsingSlotMachine();
        coinFountain = null;
        model = null;
    }   
    
    /**
     * Builds the ordered id list that slotMachineIds() returns, ascending by minLevel. If the
     * machine map is null, an empty list is stored.
     */
    public static void sortSlotMachines() {
        StormHashMap machines = GameContext.instance().slotMachines;
        ArrayList<SlotMachine> slotMachines;
        slotMachines = new ArrayList<SlotMachine>();
        if(machines != null){
        for( Object obj : machines.values()) {
           slotMachines.add((SlotMachine)obj);
        }
         }
        // Collections.sort is stable, so machines with the same minLevel keep the order the map
        // gave them.
        Collections.sort(slotMachines, new Comparator<SlotMachine>() {
            public int compare(SlotMachine obj1, SlotMachine obj2) 
            {
                int result = 0;
                if (obj1 instanceof SlotMachine && obj2 instanceof SlotMachine) {
                    // Only the sign of the difference is used. For example, minLevel 5 against 3
                    // gives 2, so the result is 1 and the machine with level 3 sorts first.
                    int diff = obj1.minLevel - obj2.minLevel;
                    if (diff > 0) {
                        result = 1;
                    } else if (diff < 0) {
                        result = -1;
                    }
                }
                return result;
            }
            
        });
        
        // Ids are kept as decimal strings, the same key form that slotMachineForId uses on the
        // machine map.
        ArrayList<String> smids = new ArrayList<String>();
        
        for (SlotMachine sm : slotMachines) {
            smids.add(Integer.toString(sm.id));
          
        }
        GameContext.instance()._sortedSlotMachineIds = smids;
    }
    
    /**
     * Both factories return a bare SlotMachine whose only set field is a reserved id from
     * GameUtils. The UI can then list it beside real machines.
     */
    public static SlotMachine comingSoonSlotMachine() {
        SlotMachine slotMachine = new SlotMachine();
        slotMachine.id = GameUtils.COMING_SOON_SLOT_MACHINE_ID;
        return slotMachine;
    }

    public static SlotMachine downloadingSlotMachine() {
        SlotMachine slotMachine = new SlotMachine();
        slotMachine.id = GameUtils.DOWNLOADING_SLOT_MACHINE_ID;
        return slotMachine;
    }


 
    public ArrayList<String> slotMachineIds() {
        return GameContext.instance()._sortedSlotMachineIds;
    }

    /**
     * Turns the numeric id into its string key; for example, 12 looks up "12". An id that is not
     * in the map gives null.
     */
    public SlotMachine slotMachineForId(int slotMachineId) {
        return (SlotMachine)GameContext.instance().slotMachines.get(Integer.toString(slotMachineId));
    }

    /**
     * Reloads only when the id differs from the one in use, so calling it twice with the same id
     * leaves the model as it is. The App-level id is updated on every call.
     */
    public void useSlotMachine(int slotMachineId_) {
        if (currentSlotMachineId != slotMachineId_) {
            currentSlotMachineId = slotMachineId_;
            SlotMachine slotMachine = slotMachineForId(slotMachineId_);
            // The first machine both builds the model and is passed to use(), so the model is set
            // up in one way for every machine.
            if (model == null) {
                model = new SlotMachineDriveModel(slotMachine);
            }
            model.use(slotMachine);
        }
        App.instance().currentSlotMachineId = slotMachineId_;
    }

    /**
     * stopAnimatingWin runs before stopAnimatingSymbols and stopOtherAnimation, so their
     * winAnimationDidStop resumes at NOT_ANIMATING and ends the chain. Requires model to be set.
     */
    public void doneUsingSlotMachine() {
        // The fountain is stopped before its coins are cleared.
        stopCoinFountain();
        coinFountain.clear();
        stopAnimatingWin();
        stopAnimatingSymbols();
        stopOtherAnimation();
        // Model cleanup comes after all the stop calls, because those calls still read the model's
        // spin result and animation state.
        model.doneUsing();
        currentSlotMachineId = 0;
    }

    /**
     * Runs from the CHECK_BONUS_GAME stage; the dialog uses the bonus game whose id is set on the
     * current machine.
     */
    public void showBonusGameDialogView() {
        BonusGame bonusGame = BonusGame.bonusGameForId(model.slotMachine.bonusGameId);
        BonusGameDialogView dv = BonusGameDialogView.viewWithBonusGameForIntro(CallCenter.getGameActivity(), bonusGame);
        dv.show();
    }
    
    public void startBonusGame() {
        BonusGame bonusGame = BonusGame.bonusGameForId(model.slotMachine.bonusGameId);
        // Every game type, including unlisted ones, goes to the mystery-box path, because default
        // shares its case.
        switch (bonusGame.gameType) {
        case MYSTERY_BOX:
        default:
            MysteryBoxBonusGameDriveModel driveModel = new MysteryBoxBonusGameDriveModel(bonusGame);
            // The results, choice count and top bonus symbol for the bonus round come from the
            // slot model's last spin.
            driveModel.maxBonusSymbol = model.maxBonusSymbol;
            driveModel.scores = model.bonusGameResults;
            driveModel.maxChoices = model.bonusNumChoices;
            AppBase.jumpToPage("BonusGameActivity", 0, 0, AppBase.menuFlipOverSound);
            // The screen opens after this call and starts the game with the model handed over here.
            CallCenter.set("BonusGameActivity", "bonusGame", driveModel);
            break;
        }
    }
    
    /**
     * Turning the bonus flag off first means the later BONUS_WIN stages of the loop skip the bonus
     * effect. The restart then begins at RESUME_AFTER_BONUS_GAME, which goes straight on to the
     * scatter check.
     */
    public void returnToSlotMachineAfterBonusGame() {
        model.bonusGameEnabled = false;
        BonusGameActivity.instance().stopGame();
        AppBase.jumpToPage("GameActivity", 0, 0, AppBase.menuFlipOverSound);
        resumeWinAnimationAfterBonusGame();
        model.playBgMusic();
    }
    
    public int slotMachineId() {
        return currentSlotMachineId;
    }
    
    public SlotMachine slotMachine() {
        return model.slotMachine;
    }
    
    /**
     * The fountain runs until a game-loop timer set to the given number of seconds calls
     * stopCoinFountain. This timer is not kept in a field, so no other method here cancels it.
     */
    public void playCoinFountainFor(int seconds) {
        // The coins are set not to move to a target before the fountain starts.
        coinFountain.setMovesToTarget(false);
        coinFountain.start();
        SoundEffect.play("coins_across_high");
        GameLoopTimerSelector timerSelector = GameLoopTimerSelector.timerSelector("SlotMachineManager.playCoinFountainFor()", new Runnable() {

            @Override
            public void run() {
                stopCoinFountain();
            }
            
        }, seconds, 0.0, true);
        GameController.instance().addGameLoopTimerSelector(timerSelector, false);
    }

    public void stopCoinFountain() {
        coinFountain.stop();
    }

    public void playFlyingCoinsFor(int seconds) {
        
    }

    /**
     * Stopping flying coins is done by stopping the coin fountain.
     */
    public void stopFlyingCoins() {
        stopCoinFountain();
    }

    public WinAnimationState getWinAnimationState() {
        return winAnimationState;
    }
    
    /**
     * True from animateWinForPayout until a pass leaves winAnimationState at NOT_ANIMATING.
     */
    public boolean isWinAnimationActive() {
        return winAnimationState != WinAnimationState.NOT_ANIMATING;
    }

    /**
     * Entry point after a spin pays out: it restarts line cycling at the first won line and runs
     * the state machine from its first stage.
     */
    public void animateWinForPayout() {
        cycleSingleLineIndex = 0;
        winAnimationState = WinAnimationState.START_WIN_ANIMATION;
        handleWinAnimationStateMachineStateChange();
    }
    
    /**
     * Also resets the line cursor, so after the bonus game the cycling starts again from the first
     * won line.
     */
    public void resumeWinAnimationAfterBonusGame() {
        cycleSingleLineIndex = 0;
        winAnimationState = WinAnimationState.RESUME_AFTER_BONUS_GAME;
        handleWinAnimationStateMachineStateChange();
    }

    /**
     * Runs on each stage change. Stages that start a timed step set nextWinAnimationState and
     * break; the others set winAnimationState and fall through, so a single call can pass through
     * several stages. Stages reached only by a later call, such as LOOP_WIN_ANIMATION, come back
     * in through winAnimationDidStop.
     */
    public void handleWinAnimationStateMachineStateChange() {
        AppConstants appConstants = GameContext.instance().appConstants;

        // NOT_ANIMATING has no case of its own and lands in default, which reports that the
        // machine has stopped.
        switch(winAnimationState) {

        // Marks the first pass through the win stages; CHECK_FREESPIN clears the mark.
        case START_WIN_ANIMATION:
            // update model status
            model.isAnimatingFirstTime = true;
            // Set for consistency, though the fall-through reaches the next case whatever the
            // value is.
            winAnimationState = WinAnimationState.FIVE_MATCH_EXPLOSION;
            // fall through
        case FIVE_MATCH_EXPLOSION:
            // 5-match explosion
            nextWinAnimationState = WinAnimationState.PLAY_COIN_FOUNTAIN;
            // The overall win effect plays before any explosion, even when no line qualifies for
            // one.
            if (model.isSomethingWon()) {
                model.playWinEffectByHighestWinCount();
            }
            boolean isPlayExplosion = false;
            if (model.lastWonLines != null) {
                for (SlotMachine.SlotMachineWinningLine line: model.lastWonLines) {
                    // Lines of four or more matching symbols explode, not only five.
                    if (line.symbolCount >= 4) {
                        int slotIndex = 0;
                        int reelIndex = 0;
                        // The position of each entry in slotIndices is the reel index, and its
                        // value is the row on that reel.
                        for (String indexStr: line.slotIndices) {
                            // index in line.slotIndices string array is reel index
                            slotIndex = Integer.parseInt(indexStr);
                            // Only the first symbolCount reels explode. For example, with
                            // symbolCount 4 and slotIndices "1","0","2","1","2", reels 0 to 3
                            // explode rows 1, 0, 2 and 1 after 0, 0.2, 0.4 and 0.6 seconds. The
                            // fifth entry is still parsed but skipped.
                            if (reelIndex < line.symbolCount) {
                                ReelDriveModel reel = model.reelDriveModels.get(reelIndex);
                                float extraDelay = reelIndex * 0.2f;
                                reel.explodeSymbolAtSlotIndex(slotIndex, extraDelay);
                                ++reelIndex;
                            }
                        }
                        isPlayExplosion = true;
                    }
                }
            }
            if (isPlayExplosion) { 
                // The one-second timer ends in stopOtherAnimation, which resumes at
                // PLAY_COIN_FOUNTAIN.
                letOtherAnimationRunFor(1.0);
                break;
            } else {
                winAnimationState = WinAnimationState.PLAY_COIN_FOUNTAIN;
            }
            // fall through
        case PLAY_COIN_FOUNTAIN:
            // play coin fountain
            long totalCashWon = model.lastWonCash;
            // The cost of the spin is lines times the bet per line. For example, 20 lines at 5
            // each gives 100, so a win of 1500 is 15 times the cost.
            long spinCost = model.lines * model.cashForBetPerLine;
            double winMultiples;
            // This is a floating-point division. A cost of zero gives infinity for a positive win,
            // or NaN for no win; NaN fails both comparisons below, so no coins are shown.
            winMultiples = (double)totalCashWon / spinCost;
            // The fountain threshold is checked first, so a large win gets only the fountain and
            // never the flying coins too.
            if (winMultiples >= appConstants.minTotalPayoutMultiplesForCoinFountain) {
                stopCoinFountain();
                // The int cast drops any fraction of the duration constant; for example, 2.5
                // seconds would run as 2.
                playCoinFountainFor((int)appConstants.coinFountainAnimationDuration);
            } else if (winMultiples >= appConstants.minTotalPayoutMultiplesForFlyingCoins) {
                stopFlyingCoins();
                playFlyingCoinsFor((int)appConstants.flyingCoinsAnimationDuration);
            }
            winAnimationState = WinAnimationState.BLINK_ALL_LINES_INITIAL;
            // fall through
        case BLINK_ALL_LINES_INITIAL:
            // initial blinking all win lines
            if (model.lastWonLines != null && model.lastWonLines.size() > 0) {
                // Sets the model to draw the paylines alone, so every won line blinks together
                // without its symbol animation.
                model.animatePaylinesOnly = true; // paylines only
                for (SlotMachine.SlotMachineWinningLine line: model.lastWonLines) {
                    model.animatePayline(line.lineIndex, appConstants.slotMachineSymbolTypeRegular);
                }
                // The three-second blink is handed to the model; the state machine resumes at
                // BONUS_WIN_INITIAL when a stop event comes back through winAnimationDidStop.
                startWinAnimation(3.0);
                nextWinAnimationState = WinAnimationState.BONUS_WIN_INITIAL;
                break;
            } else {
                winAnimationState = WinAnimationState.BONUS_WIN_INITIAL;
            }
            // fall through
        case BONUS_WIN_INITIAL:
            // bonus
            if (model.bonusGameEnabled) {
                // Bonus stages run whenever the model has the bonus game enabled, whether or not a
                // line paid.
                model.playBonusEffect();
                // Bonus symbols anywhere are shown where they landed; no payline holds them.
                if (model.anywhereBonusWon) {
                    animateBonusAnywhere();
                } else {
                    animateBonusLine();
                }
                // If animateBonusLine finds no line with bonusWon, it starts nothing, and this
                // stage then waits for a stop event from elsewhere.
                nextWinAnimationState = WinAnimationState.CHECK_BONUS_GAME;
                break;
            } else {
                winAnimationState = WinAnimationState.CHECK_BONUS_GAME;
            }
            // fall through
        case CHECK_BONUS_GAME:
            // bonus game
            if (model.bonusGameEnabled) {
                // Sets the resume stage to NOT_ANIMATING and stops the model's animation before
                // the dialog opens. The resume stage is then set again to scatter on the next
                // line.
                stopAnimatingWin();
                showBonusGameDialogView();
                nextWinAnimationState = WinAnimationState.SCATTER_WIN_INITIAL;
                break;
            } else {
                winAnimationState = WinAnimationState.SCATTER_WIN_INITIAL;
            }
            // fall through
        case RESUME_AFTER_BONUS_GAME:
            // Reached only by direct entry from resumeWinAnimationAfterBonusGame, because the
            // CHECK_BONUS_GAME case above always breaks or jumps past it to scatter.
            winAnimationState = WinAnimationState.SCATTER_WIN_INITIAL;
            // fall through
        case SCATTER_WIN_INITIAL:
            // scatter
            if (model.isScatterActivated()) {
                // Scatter symbols are lit wherever they landed, and letSymbolsAnimateFor's
                // three-second timer brings the state machine back to CHECK_FREESPIN.
                model.playScatterEffect();
                animateScatterAnywhere();
                nextWinAnimationState = WinAnimationState.CHECK_FREESPIN;
                break;
            } else {
                winAnimationState = WinAnimationState.CHECK_FREESPIN;
            }
            // fall through
        case CHECK_FREESPIN:
            // Ends the first-pass mark, whichever branch follows.
            model.isAnimatingFirstTime = false;
            if (model.freeSpinsRemaining > 0) {
               // With free spins paused, the header is turned back on and the stage is set to line
               // cycling, but no timer is started in this call.
               if (model.freeSpinsPaused) {
                   CallCenter.getGameActivity().setGameHeaderControlsDisabled(false);
                   winAnimationState = WinAnimationState.CYCLE_SPECIAL_ACTIVE_PAYLINES_IN_ORDER;
                   break;
               } else {
                   // Starts the next free spin with the header locked. The state stays at
                   // CHECK_FREESPIN; the next payout restarts the machine through
                   // animateWinForPayout.
                   CallCenter.getGameActivity().setGameHeaderControlsDisabled(true);
                   CallCenter.getGameActivity().freeSpin();
                   break;
               }
            } else {
               // Auto spins are checked only when no free spins are left, so free spins take
               // priority.
               winAnimationState = WinAnimationState.CHECK_AUTOSPIN;
            }
            // fall through
        case CHECK_AUTOSPIN:
            // Like a free spin, an auto spin ends this pass without starting the looping line
            // display.
            if (model.autoSpinsRemaining > 0) {
                CallCenter.getGameActivity().autoSpin();
                break;
            } else {
                // The slot controls come back only here, once no free or auto spins are queued,
                // just before the endless display loop starts.
                CallCenter.getGameActivity().setSlotMachineControlsEnabled(true);
                winAnimationState = WinAnimationState.CYCLE_SPECIAL_ACTIVE_PAYLINES_IN_ORDER;
            }
            
            // fall through
        case LOOP_WIN_ANIMATION:
            // The top of the repeating display loop. BONUS_WIN reaches it only by a timed resume,
            // because this case comes earlier in the switch.
            winAnimationState = WinAnimationState.CYCLE_SPECIAL_ACTIVE_PAYLINES_IN_ORDER;
            // fall through
        case CYCLE_SPECIAL_ACTIVE_PAYLINES_IN_ORDER:
            // cycle through paylines one by one, only for certain symbol type won, if any
            {
                // Each pass shows at most one won line that carries free spins or a bonus, then
                // waits three seconds. When no such line is left, control drops into the
                // regular-line pass.
                boolean isStarted = false;
                if (model.lastWonLines != null && model.lastWonLines.size() > 0) {
                    nextWinAnimationState = WinAnimationState.CYCLE_SPECIAL_ACTIVE_PAYLINES_IN_ORDER;
                    // The cursor can equal the list size after a full regular-line pass or after
                    // the list shrinks, so it wraps to the first line.
                    if (cycleSingleLineIndex >= model.lastWonLines.size()) {
                        cycleSingleLineIndex = 0;
                    }
                    SlotMachine.SlotMachineWinningLine line;
                    while (cycleSingleLineIndex < model.lastWonLines.size()) {
                        line= model.lastWonLines.get(cycleSingleLineIndex);
                        // Lines with neither free spins nor a bonus are skipped here; the regular
                        // pass shows them.
                        if (line.freeSpinsWon > 0 || line.bonusWon) { 
                            int symbolType;
                            // A line with both free spins and a bonus is drawn with the scatter
                            // symbol type.
                            if (line.freeSpinsWon > 0) { 
                                symbolType = appConstants.slotMachineSymbolTypeScatter;
                            } else { 
                                symbolType = appConstants.slotMachineSymbolTypeBonus;
                            }
                            model.animatePaylinesOnly = false; // animate line only
                            model.animatePayline(line.lineIndex, symbolType); // special payline
                            ++cycleSingleLineIndex;
                            // For example, with won lines A (regular), B (bonus) and C (free
                            // spins), the first pass skips A and shows B with the cursor at 2. The
                            // next pass shows C, the cursor reaches 3, and the regular pass is set
                            // as the next stage.
                            if (cycleSingleLineIndex >= model.lastWonLines.size()) {
                                nextWinAnimationState = WinAnimationState.CYCLE_SINGLE_LINES_IN_ORDER;
                            }
                            // The type's special effect plays only if the machine defines that
                            // type as special.
                            if (model.slotMachine.isSpecialSymbolWithType(symbolType)) {
                                model.playSpecialEffectForSymbolType(symbolType);
                            }
                            startWinAnimation(3.0);
                            isStarted = true;
                            break;
                        } else {
                            ++cycleSingleLineIndex;
                        }
                    }
                }
                if (isStarted) {
                    break;
                } else {
                    // The cursor may now equal the list size; the regular pass below wraps it back
                    // to zero.
                    winAnimationState = WinAnimationState.CYCLE_SINGLE_LINES_IN_ORDER;                    
                }
            }
            // fall through
        case CYCLE_SINGLE_LINES_IN_ORDER:
            // cycle through won paylines one by one
            {
                // Shows one paying line per pass, with its effects, and waits three seconds. After
                // the last line it moves to RESTART_WIN_ANIMATION, which blinks everything again.
                boolean isStarted = false;
                if (model.lastWonLines != null && model.lastWonLines.size() > 0) {
                    nextWinAnimationState = WinAnimationState.CYCLE_SINGLE_LINES_IN_ORDER;
                    if (cycleSingleLineIndex >= model.lastWonLines.size()) {
                        cycleSingleLineIndex = 0;
                    }
                    SlotMachine.SlotMachineWinningLine line;
                    int symbolType;
                    while (cycleSingleLineIndex < model.lastWonLines.size()) {
                        line= model.lastWonLines.get(cycleSingleLineIndex);
                        // Lines with no matched symbols, such as a bonus-only line, are skipped.
                        if (line.symbolCount > 0) {
                            model.animatePaylinesOnly = false; // animate line only
                            model.animatePayline(line.lineIndex, appConstants.slotMachineSymbolTypeRegular); // regular payline
                            ++cycleSingleLineIndex;
                            if (cycleSingleLineIndex >= model.lastWonLines.size()) {
                                nextWinAnimationState = WinAnimationState.RESTART_WIN_ANIMATION;
                            }
                            // The wild effect can play together with one of the symbol or row
                            // effects below.
                            if (line.hasWild) {
                                model.playWildEffect();
                            }
                            symbolType = model.slotMachine.symbolTypeAtSymbolIndex(line.symbolIdx);
                            // A special symbol's effect takes the place of the five- or
                            // four-in-a-row effect; lines of three or fewer get no row effect.
                            if (model.slotMachine.isSpecialSymbolWithType(symbolType)) {
                                model.playSpecialEffectForSymbolType(symbolType);
                            } else if (line.symbolCount == 5) {
                                model.play5InARowEffect();
                            } else if (line.symbolCount == 4) {
                                model.play4InARowEffect();
                            } 
                            startWinAnimation(3.0);
                            isStarted = true;
                            break;
                        } else {
                            ++cycleSingleLineIndex;
                        }
                    }
                }
                if (isStarted) {
                    break;
                } else {
                    winAnimationState = WinAnimationState.RESTART_WIN_ANIMATION;                    
                }
            }
            // fall through
        case RESTART_WIN_ANIMATION:
            // Moves at once to the repeating blink of all lines, starting a new round of the loop.
            winAnimationState = WinAnimationState.BLINK_ALL_LINES;
            // fall through
        case BLINK_ALL_LINES:
            // blinking all win lines
            if (model.lastWonLines != null && model.lastWonLines.size() > 0) {
                // Same blink of all lines as the first-pass stage, but it resumes at BONUS_WIN,
                // not at the one-time bonus-game checks.
                model.animatePaylinesOnly = true;
                for (SlotMachine.SlotMachineWinningLine line: model.lastWonLines) {
                    // blinking all paylines won   
                    model.animatePayline(line.lineIndex, appConstants.slotMachineSymbolTypeRegular);
                }
                startWinAnimation(3.0);
                nextWinAnimationState = WinAnimationState.BONUS_WIN;
                break;
            } else {
                winAnimationState = WinAnimationState.BONUS_WIN;            
            }
            // fall through
        case BONUS_WIN:
            // bonus
            if (model.bonusGameEnabled) {
                // The repeating loop replays the bonus line only through animateBonusLine, never
                // the anywhere animation.
                model.playBonusEffect();
                animateBonusLine();
                nextWinAnimationState = WinAnimationState.LOOP_WIN_ANIMATION;
                break;
            } else if (model.lastWonLines != null && model.lastWonLines.size() > 0) {
                // With lines to show but no bonus, a 0.1-second timer is the only way back to
                // LOOP_WIN_ANIMATION, because that case sits above this one.
                nextWinAnimationState = WinAnimationState.LOOP_WIN_ANIMATION;
                letOtherAnimationRunFor(0.1);
                break;
            } else {
                // Nothing is left to show, so control falls into default and the stop callback
                // runs.
                nextWinAnimationState = WinAnimationState.NOT_ANIMATING;
            }
            // fall through
        default:
            // Reached by NOT_ANIMATING, by a stop request, or when BONUS_WIN has nothing to show.
            winAnimationStateMachineStopped();
            break;
        }
    }
    

       
    public void animateBonusAnywhere() {
        animateSymbolTypeAnywhere(GameContext.instance().appConstants.slotMachineSymbolTypeBonus);
    }
        
    /**
     * Animates only the first won line that has bonusWon set. If no line has it, no win animation
     * is started.
     */
    public void animateBonusLine() {
        boolean started = false;
        
        if (model.lastWonLines != null) {
            for (SlotMachine.SlotMachineWinningLine line: model.lastWonLines) {
                if (line.bonusWon) {
                    model.animatePaylinesOnly = false; // animate line only
                    model.animatePayline(line.lineIndex, GameContext.instance().appConstants.slotMachineSymbolTypeBonus); // special payline
                    started = true;
                    break;
                }
            }
        }
        if (started) {
            startWinAnimation(3.0);
        }
    }

    public void animateScatterAnywhere() {
        animateSymbolTypeAnywhere(GameContext.instance().appConstants.slotMachineSymbolTypeScatter);
    }

    /**
     * lastSpinResult holds one list of symbol indices per reel, in row order. For example, if reel
     * 2 shows 4, 9, 4 and only symbol 9 has the matched type, reel 2 animates row 1.
     */
    public void animateSymbolTypeAnywhere(int matchedSymbolType) {
        int reelIndex = 0;
        // loop reel
        if (model.lastSpinResult != null) {
            for (List<Integer> reelArray: model.lastSpinResult) {
                // loop slot
                int slotIndex = 0;
                for (int symbolIndex : reelArray) {
                    int symbolType = model.slotMachine.symbolTypeAtSymbolIndex(symbolIndex);
                    if (symbolType == matchedSymbolType) {
                        ReelDriveModel reel = model.reelDriveModels.get(reelIndex);
                        reel.animateSymbolAtSlotIndex(slotIndex);
                    }
                    ++slotIndex;
                }
                ++reelIndex;
            }
        }
        // The three-second timer starts even when nothing matched, so the state machine still
        // moves on.
        letSymbolsAnimateFor(3.0);
    }    
    
    /**
     * Calls the method by name through reflection, with no arguments, on the object given to
     * stopAnimatingWinWithDelegate.
     */
    public void winAnimationStateMachineStopped() {
        if (winAnimationStoppedDelegate != null && winAnimationStoppedSelector != null) {
            Class delegateClass = winAnimationStoppedDelegate.getClass();
            try {
                // getMethod throws instead of returning null, so a missing or non-public method
                // lands in the catch, and so does any error raised inside the invoked method.
                Method aMethod = delegateClass.getMethod(winAnimationStoppedSelector);
                if (aMethod != null) {
                    aMethod.invoke(winAnimationStoppedDelegate);
                }
            } catch (Exception ex) {
            }
        }
        // Cleared whatever happened, so each stored callback runs at most once.
        winAnimationStoppedDelegate = null;
        winAnimationStoppedSelector = null;
    }

    
    public void startWinAnimation(double duration) {
        model.startWinAnimationForDuration(duration);
    }

    /**
     * Keeps one pending timer of this kind by removing the previous one first. When the timer
     * fires, stopOtherAnimation advances the state machine.
     */
    public void letOtherAnimationRunFor(double duration) {
        if (otherAnimationTimer != null) {
            GameController.instance().removeGameLoopTimerSelector(otherAnimationTimer.name);
        }
        // The timer is created with the duration in seconds; its run body clears the timer and
        // advances the state machine.
        otherAnimationTimer = GameLoopTimerSelector.timerSelector("SlotMachineManager.letOtherAnimationRunFor()", new Runnable() {

            @Override
            public void run() {
                SlotMachineManager.this.stopOtherAnimation();
            }
            
        }, duration, 0.0, true);
        GameController.instance().addGameLoopTimerSelector(otherAnimationTimer);
    }

    /**
     * Replaces any earlier symbols timer. When this one fires, it runs stopOtherAnimation, which
     * advances the state machine.
     */
    public void letSymbolsAnimateFor(double duration) {
        if (symbolsAnimationTimer != null) {
            GameController.instance().removeGameLoopTimerSelector(symbolsAnimationTimer.name);
        }
        symbolsAnimationTimer = GameLoopTimerSelector.timerSelector("SlotMachineManager.letSymbolsAnimateFor()", new Runnable() {

            @Override
            public void run() {
                SlotMachineManager.this.stopOtherAnimation();
            }
            
        }, duration, 0.0, true);
        GameController.instance().addGameLoopTimerSelector(symbolsAnimationTimer);
    }

    /**
     * Advances the state machine even when no timer is pending, so each call moves the stage on
     * once.
     */
    public void stopOtherAnimation() {
        if (otherAnimationTimer != null) {
            GameController.instance().removeGameLoopTimerSelector(otherAnimationTimer.name);
            otherAnimationTimer = null;
        }
        // Resumes at whatever nextWinAnimationState holds at this moment.
        winAnimationDidStop();
    }
    
    /**
     * Clears the symbols timer, so it will not fire later, and stops the symbol animation in every
     * slot of the last spin result. It then advances the state machine.
     */
    public void stopAnimatingSymbols() {
        if (symbolsAnimationTimer != null) {
            GameController.instance().removeGameLoopTimerSelector(symbolsAnimationTimer.name);
            symbolsAnimationTimer = null;
        }
        
        int reelIndex = 0;
        // loop reel
        if (model.lastSpinResult != null) {
            for (List<Integer> reelArray : model.lastSpinResult) {
                // loop slot
                int slotIndex = 0;
                for (Integer integer : reelArray) {
                    ReelDriveModel reel = model.reelDriveModels.get(reelIndex);
                    reel.stopAnimatingSymbolAtSlotIndex(slotIndex);
                    ++slotIndex;
                }
                ++reelIndex;
            }
        }
        // After stopAnimatingWin this resumes at NOT_ANIMATING, and that leads to the stop
        // callback.
        winAnimationDidStop();
    }

    /**
     * Leaves winAnimationState unchanged, so isWinAnimationActive stays true until a later resume
     * runs default.
     */
    public void stopAnimatingWin() {
        ReelDriveStar.stopSpinningSound();
        // Any stop event that arrives later now lands in default, which ends the loop and fires
        // the stored callback.
        nextWinAnimationState = WinAnimationState.NOT_ANIMATING;
        stopCoinFountain();
        model.stopWinAnimation();
    }


    /**
     * The callback is stored before stopping, so the default case that the stop leads to can call
     * it.
     */
    public void stopAnimatingWinWithDelegate(Object delegate, String selector) {
        winAnimationStoppedDelegate = delegate;
        winAnimationStoppedSelector = selector;
        stopAnimatingWin();
    }

    /**
     * The single re-entry point: every timed step, whether a timer, a symbol stop or a model stop,
     * returns to the switch through here.
     */
    public void winAnimationDidStop() {        
        winAnimationState = nextWinAnimationState;        
        handleWinAnimationStateMachineStateChange();
    }
}
