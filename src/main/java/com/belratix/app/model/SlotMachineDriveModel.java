/*
 * Holds the state of one slot-machine screen (active lines, bet index, last spin result and win
 * flags) and drives its child models: one ReelDriveModel per reel, a SlotsSide panel and a
 * PaylineModel. use() binds a SlotMachine, restores lines, bet and free spins from the saved
 * per-machine state, then refreshes and resets the children. spin() clears the previous outcome
 * and starts every reel with a shared duration and offset. Reels report back by index through
 * spinStarted, spinStopping and spinDidStop, which notify the game activity once all reels have
 * started, let the next reel stop, and play bonus notes. The model also builds asset paths from
 * the machine's prefix and ends a win animation with a game-loop timer.
 */
package com.belratix.app.model;

import com.talberia.slots7.App;
import com.belratix.app.controllers.GameController;
import com.belratix.app.utilities.GameUtils;
import com.belratix.app.views.ReelDriveStar;
import com.belratix.app.views.SlotMachineDriveStar;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.SoundEffect;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlotMachineDriveModel extends DriveModel
{
	public boolean animatePaylinesOnly;
    /**
     * Set to zero each time a win animation starts.
     */
    protected int winAnimationStoppedModels;
    /**
     * Game-loop timer that ends the current win animation; kept so that a new animation or an
     * early stop can remove it from the GameController first.
     */
    protected GameLoopTimerSelector winAnimationTimer;
    
    /**
     * One flag per reel, cleared in spin() and set by spinStarted(); the array has five slots
     * whatever numReels is, so reel indices must stay below five.
     */
    protected boolean[] spinStarted = new boolean[5];
    
    public SlotMachine slotMachine;

    public ArrayList<ReelDriveModel> reelDriveModels;

    public long bonusConsolation;

    public boolean bonusGameEnabled;
    
    public long cashForBetPerLine;
    /**
     * Index into the level's betPerLines list; cashForBetPerLine holds the value at this index and
     * is updated together with it in use() and changeBet().
     */
    public int betPerLineIndex;
    public int lines;
    public int autoSpinsRemaining;
    public int totalAutoSpins;
    public boolean freeSpinsPaused;
    public int freeSpinsRemaining;
    /**
     * One list per reel, each holding the symbol indices of three visible rows; spin() sets it to
     * null and spinDidStop reads rows 0 to 2 of the stopped reel.
     */
    public List<List<Integer>> lastSpinResult;
    public long lastWonCash;
    public int lastWonFreeSpins;
    public ArrayList<SlotMachine.SlotMachineWinningLine> lastWonLines;
    public StormHashMap lastWonLinesMap;
    public int bonusNumChoices;
    public int maxBonusSymbol;
    public boolean lineScatterWon;
    public boolean lineBonusWon;
    public boolean anywhereScatterWon;
    public boolean anywhereBonusWon;
    public boolean isAnimatingFirstTime;
    public boolean isNormalSpin;
    protected boolean isScatterActivated;
    
    protected SlotsSide sideModel;
    protected PaylineModel paylineModel;

    protected long totalBet;
    
    public boolean spinSlotsApiFailed;
    
    public ArrayList<Integer> bonusGameResults;
    
    
    /**
     * Creates one reel model per reel of the given machine; the reel list is built only here, so
     * use() with a machine of another numReels keeps the same reel models.
     */
    public SlotMachineDriveModel(SlotMachine machine)
    {
        slotMachine = machine;
        
        reelDriveModels = new ArrayList<ReelDriveModel>();
        for (int i = 0; i < slotMachine.numReels; i++) {
            ReelDriveModel model = new ReelDriveModel(this, i);
            reelDriveModels.add(model);
        }
        
        sideModel = new SlotsSide(this);
        paylineModel = new PaylineModel(this);
    }
    
    @Override
    public DriveStar driveStarInstanceForThisModel()
    {
        return new SlotMachineDriveStar(this);
    }
    
    public void playBgMusic()
    {
        // With prefix "abc" and music "x.mp3" this becomes "abc/music/abc_x.mp3".
        String musicUrl = musicFileForFilename(prefixTextureFilename(slotMachine.music));
        
        GameUtils.playBgMusic(musicUrl);
    }
        
    /**
     * Switches the model to a machine: starts its music, preloads its sounds, clears last-win
     * state and restores the saved settings. Lines, bet and lastSpinResult are all set before the
     * reels, side panel and view run use(), and everything is reset at the end.
     */
    public void use(SlotMachine machine)
    {
        slotMachine = machine;
        playBgMusic();
        App.instance().preLoadSoundsForSlotMachine(machine);
        
        lastSpinResult = null;
        lastWonCash = 0;
        lastWonLines = null;
        lastWonLinesMap = null;
        lastWonFreeSpins = 0;
        lineBonusWon = false;
        lineScatterWon = false;
        anywhereBonusWon = false;
        anywhereScatterWon = false;
        
        String key = Integer.toString(slotMachine.id);
        int lastUsedBet;
        // Any exception while reading the saved state falls back to one line, no saved bet and no
        // free spins.
        try {
        	StormHashMap machineData = GameContext.instance().userInfo.userData.slotMachineStates.getDictionary(key);
        	lines = machineData.getInt("lines");
        	lastUsedBet = machineData.getInt("betPerLine");
            freeSpinsRemaining = machineData.getInt("freeSpinsRemaining");        	
        } catch (Exception e) {
        	lines = 1;
        	lastUsedBet = 0;
        	freeSpinsRemaining = 0;
        }
         
        // A non-positive line count is replaced by the machine default, capped by the maximum
        // lines for the player's level.
        if (lines <= 0) {
            lines = Math.min(slotMachine.defaultLines, slotMachine.maxLinesForLevel(GameContext.instance().userInfo.getLevel()));
        }
        // The scan starts at the second-to-last bet and walks down; if none fits, it ends at index
        // 0, so the lowest bet is used. E.g. bets [1,5,10,50], 20 lines and 1500 cash:
        // 10*20*10=2000 is too much, 5*20*10=1000 fits, so 5 is chosen. With fewer than two bets
        // the loop does not run and the bet stays 0.
        if (lastUsedBet <= 0) {
            ArrayList<Integer> bets = slotMachine.betPerLinesForLevel(GameContext.instance().userInfo.getLevel());
            lastUsedBet = 0;
            // highest bet below the top tier that the player can afford for ten spins
            for (int bi = bets.size() - 2; bi >= 0; --bi) {
        		lastUsedBet = bets.get(bi);
        		if (lines * lastUsedBet * 10 <= GameContext.instance().userInfo.getCash()) {
        			break;
        		}
            }
        }
        
        // Maps the remembered bet to an index in the current level's list, so a bet no longer
        // offered snaps to the nearest lower one.
        betPerLineIndex = findClosestBetIndex(lastUsedBet);

        ArrayList<Integer> betPerLines = slotMachine.betPerLinesForLevel(GameContext.instance().userInfo.getLevel());
        cashForBetPerLine = betPerLines.get(betPerLineIndex);
        // lastSpinResult was set to null above, so this always fills the reels with random symbols
        // before they are shown.
        if (lastSpinResult == null || lastSpinResult.size() <= 0) {        	
        	randomizeLastSpinResult();
        }       
        
        for (ReelDriveModel reel : reelDriveModels) {
            reel.use();
        }
        
        sideModel.use();
        ((SlotMachineDriveStar)associatedView()).use();
        
        reset();
    }
    
    /**
     * Clearing slotMachine makes the reel callbacks spinStarted, spinStopping and spinDidStop do
     * nothing until use() is called again.
     */
    public void doneUsing()
    {
        slotMachine = null;
    }
  
    /**
     * Scans until the first bet greater than betAmount and returns the index before it, clamped at
     * 0; for an ascending list this is the largest bet not above betAmount. E.g. bets [1,5,10]: 7
     * stops at index 2 and returns 1, 50 runs to 3 and returns 2, and 0 stops at 0 and returns 0.
     */
    public int findClosestBetIndex(int betAmount) {
        ArrayList<Integer> betPerLines = slotMachine.betPerLinesForLevel(GameContext.instance().userInfo.getLevel());
    	int closestIndex = 0;
    	int betValue;
    	for (; closestIndex < betPerLines.size(); ++closestIndex) {
    		betValue = betPerLines.get(closestIndex);
    		if (betValue > betAmount) {
    			break;
    		}
    	}    	
    	return Math.max(0, closestIndex - 1);
    }    
    
    
    @Override
    public void refreshView()
    {
        super.refreshView();
        
        for (ReelDriveModel reel : reelDriveModels) {
            reel.refreshView();
        }
        
        // The side panel is reset before it is refreshed.
        sideModel.reset();
        sideModel.refreshView();
        paylineModel.refreshView();
    }
    
    public void changeLines(int delta)
    {
        int newLines = lines + delta;
        int maxLinesForLevel = slotMachine.maxLinesForLevel(GameContext.instance().userInfo.getLevel());
        
        if (newLines > maxLinesForLevel) {
            newLines = 1;
        }

        if (newLines <= 0) {
            newLines = maxLinesForLevel;
        }
                
        setLines(newLines);
    }
    
    public void setLines(int newLines)
    {
    	// A running win animation is stopped first, with paylineModel's refreshView named as the
    	// callback, and the manager's model is reset.
    	if (SlotMachineManager.instance().isWinAnimationActive()) {
    		SlotMachineManager.instance().stopAnimatingWinWithDelegate(paylineModel, "refreshView");
    		SlotMachineManager.instance().model.reset();
    	}
    	// Clamps into 1..max: values above the level maximum become the maximum, and zero or less
    	// becomes 1.
    	if (newLines > slotMachine.maxLinesForLevel(GameContext.instance().userInfo.getLevel())) {
    		lines = slotMachine.maxLinesForLevel(GameContext.instance().userInfo.getLevel());
    	} else {
    		lines = (newLines <= 0 ? 1 : newLines);
    	}
    	sideModel.refreshView();
    	paylineModel.setDisplayingLines(true);
    	paylineModel.refreshView();    	
    }
    
    /**
     * Unlike setLines, this neither stops a running win animation nor refreshes the side panel,
     * and it turns line display off.
     */
    public void changeLinesToMaxLines()
    {
    	lines = slotMachine.maxLinesForLevel(GameContext.instance().userInfo.getLevel());

        paylineModel.setDisplayingLines(false);
        paylineModel.refreshView();
    }    
    
    /**
     * Steps the bet index with wrap-around in both directions and updates cashForBetPerLine; e.g.
     * with four bets, index 3 and delta +1 give index 0, and index 0 and delta -1 give index 3.
     */
    public void changeBet(int delta)
    {
        betPerLineIndex += delta;
        
        ArrayList<Integer> betPerLines = slotMachine.betPerLinesForLevel(GameContext.instance().userInfo.getLevel());
        
        if (betPerLineIndex >= betPerLines.size()) {
            betPerLineIndex = 0;
        }
                
        if (betPerLineIndex < 0) {
            betPerLineIndex = betPerLines.size() - 1;
        }
        
        cashForBetPerLine = betPerLines.get(betPerLineIndex);
    }
    
    public void refreshForMaxLinesChange()
    {
        sideModel.refreshForMaxLinesChange();
        paylineModel.refreshForMaxLinesChange();
    }

    /**
     * Cost of one spin: bet per line times active lines, e.g. 5 per line on 20 lines is 100.
     */
    public long totalBet()
    {
        return cashForBetPerLine * lines;
    }
    
    /**
     * Builds numReels columns of three rows, each row a symbol index from
     * GameUtils.randForMax(numSymbols() - 1).
     */
    public void randomizeLastSpinResult()
    {
    	lastSpinResult = new ArrayList<List<Integer>>();
    	for (int i = 0; i < slotMachine.numReels; i++) {
    		ArrayList<Integer> reelResult = new ArrayList<Integer>();
    		for (int j = 0; j < 3; j++) {
    			reelResult.add(GameUtils.randForMax(slotMachine.numSymbols() - 1));
    		}
    		lastSpinResult.add(reelResult);
    	}
    }

    
    
    public void reset()
    {
        for (ReelDriveModel reel : reelDriveModels) {
            reel.reset();
        }
        sideModel.reset();
        paylineModel.reset();
    }
    
    /**
     * Clearing the previous outcome makes isSomethingWon() false, because lastSpinResult is null,
     * until new results are set.
     */
    public void spin()
    {
        reset();
        
        spinSlotsApiFailed = false;
        
        lastSpinResult = null;
        lastWonLines = null;
        lastWonLinesMap = null;
        lastWonCash = 0;
        lastWonFreeSpins = 0;
        lineBonusWon = false;
        lineScatterWon = false;
        anywhereScatterWon = false;
        anywhereBonusWon = false;
        
        for (int i=0; i < 5; i++)
        	spinStarted[i] = false;
        
        // setup spin length
        int duration = 0;
        AppConstants appConstants = GameContext.instance().appConstants;

        // Only a normal spin gets the minimum time plus a random part of the variable time; any
        // other spin passes a duration of 0 to the reels.
        if (isNormalSpin) {
        	duration = appConstants.minSpinningTime;
            duration += (int) (Math.random() * appConstants.variableSpinningTime);
        }

        // setup initial delay offset
        float spinOffset = (float) ( Math.random() * appConstants.reelSpinStopMaxTimeOffset + 
        							 appConstants.reelSpinStopMinTimeOffset );
        // E.g. a minimum offset of 2 and a maximum of 6 give a raw value between 2 and 8, so the
        // offset falls between 0.2 and 0.8.
        spinOffset *= 0.1f;
        
        for (ReelDriveModel reel : reelDriveModels) {
            // Every reel receives the same duration and offset.
            reel.spin(duration, spinOffset);
        }
    }
    
    // We don't want the spin to stop until they ALL have started, 
    // so we keep track of all the reels and only notify the game activity once all are started
    public void spinStarted(int reelIndex) 
    {
    	if (slotMachine != null) {
    		// Only the first numReels flags are checked; the activity is told once every one of
    		// them is set.
    		spinStarted[reelIndex] = true;
    		for (int i=0; i < slotMachine.numReels; i++) {
    			if (!spinStarted[i])
    				return;
    		}

    		CallCenter.getGameActivity().spinDidStart();
    	}
    }
    
    public void didReceiveSpinResults()
    {
        for (ReelDriveModel reel : reelDriveModels) {
            reel.didReceiveSpinResults();
        }
    }
  
    
    /**
     * Returns 0 when nothing was won or no lines are recorded; otherwise it returns the largest
     * symbolCount among the winning lines, e.g. lines of 3 and 5 symbols give 5.
     */
    public int highestMatchCount() {
    	int max = 0;
    	if (isSomethingWon() && lastWonLines != null) {
    		for (SlotMachine.SlotMachineWinningLine line : lastWonLines) {
    			if (line.symbolCount > max) {
    				max = line.symbolCount;
    			}
    		}
    	}
    	return max;
    }    
    
    public void spinStopping(int reelIndex)
    {
        // last reel won't have next to stop itself
        if (slotMachine != null) {
            // Chains the stops from left to right: each stopping reel allows the reel after it to
            // stop.
            if (reelIndex < (slotMachine.numReels-1))
                reelDriveModels.get(reelIndex+1).canStop();
        }
    }
    
    public void spinDidStop(int reelIndex)
    {
    	if (slotMachine != null) {
    		// The last reel's stop means the whole spin has ended, so the activity is told and the
    		// spinning sound stops.
    		if (reelIndex == slotMachine.numReels-1) {
    			CallCenter.getGameActivity().spinDidStop();    		
    			ReelDriveStar.stopSpinningSound();
    		}
    		
    		// Requires lastSpinResult to be filled for this reel; only its three visible rows are
    		// read.
    		List<Integer> reelSymbols = lastSpinResult.get(reelIndex);
    		int bonusIndex = slotMachine.bonusSymbolIndex();
    		
    		boolean playSound = false;
    		if (!slotMachine.bonusWinsActivePaylineOnly()) {
    			// statement is true if any of the three slots have the bonus item
    			playSound = (reelSymbols.get(0) == bonusIndex ||
    						 reelSymbols.get(1) == bonusIndex ||
    						 reelSymbols.get(2) == bonusIndex);
    					
    		} else {
    			// only plays the bonus sound if a bonus symbol lies on an active payline
    			for (int slotIndex=0; slotIndex < 3; slotIndex++) {    			
    				int symbolIndex = reelSymbols.get(slotIndex);
    				
    				if (symbolIndex == bonusIndex) {
    					// there is a bonus at this slot, need to check if it is in an active payline
        	    		List<String[]> paylinesConfig = GameUtils.winningLinesConfig();
        	    		// Each config line gives, per reel, a row index as a string, and only the
        	    		// first lines entries are active. E.g. a line whose entry for reel 1 is
        	    		// "0" points at row 0, so a bonus in row 0 of reel 1 plays the sound.
        	    		for (int l=0; l < lines; l++) {    // loop over active paylines to see if any bonus appears here    			
        	    			String[] line = paylinesConfig.get(l);
        	    			if (reelIndex < line.length) { // validate the lines config is not configured incorrectly
        	    				if (Integer.parseInt(line[reelIndex]) == slotIndex) {
        	    					// slot on this line is in the correct position for a bonus symbol to awarded
        	    					playSound = true;
        	    					// The break leaves only the payline loop; the row loop goes
        	    					// on, and it can only set playSound to true again.
        	    					break;
        	    				}
        	    			}
        	    		}
    				}
    			}
    		}
    		
    		if (playSound) {
    			// The note rises with the reel: reels 0 and 1 have their own clips, and every
    			// later reel uses the third.
    			switch(reelIndex) {
    				case 0:
    					SoundEffect.play("bonus_scale_1");
    					break;
    				case 1:
    					SoundEffect.play("bonus_scale_2");
    					break;
                    case 2:
    				default:
    					SoundEffect.play("bonus_scale_3");
    					break;
    			}
    		}
    	}
    }

    
    /**
     * Needs a result to be present; any cash, any free spins, or any scatter or bonus flag counts
     * as a win.
     */
    public boolean isSomethingWon()
    {
    	return (lastSpinResult != null && (lastWonCash > 0 || 
                lastWonFreeSpins > 0 || 
                            lineScatterWon || 
                            anywhereScatterWon || 
                            lineBonusWon || 
                            anywhereBonusWon));
    }
    
    /**
     * Derived from free spins won, not from the scatter flags or the isScatterActivated field.
     */
    public boolean isScatterActivated()
    {
        return (lastWonFreeSpins > 0);
    }
    
    public String assetPrefix()
    {
        return slotMachine.prefix;
    }
    
    /**
     * E.g. prefix "abc" and "reel.s8i" give "abc_reel.s8i".
     */
    public String prefixTextureFilename(String filename)
    {
        return assetPrefix() + "_" + filename;
    }

    public String themeUrl()
    {
    	return GameContext.instance().appConstants.defaultImagePath() + "/" + assetPrefix();
    }
    
	public String themePackageUrl() {
		return GameContext.instance().appConstants.defaultPackagePath + "/" + assetPrefix();
	}
    
    public String musicFileForFilename(String filename)
    {
        return assetPrefix() + "/music/" + filename;
    }

    /**
     * The button index starts at 0 but texture numbers start at 1 and are padded to two digits:
     * index 0 gives numberTexture + "01.s8i" and index 11 gives numberTexture + "12.s8i". The file
     * sits under the theme package's side folder, with the prefix and the content version query
     * added.
     */
    public String textureFileForLineButtonIndex(int index)
    {
        int i = index + 1;

        String texture = slotMachine.numberTexture;
        if (i <= 9) {
        	texture += "0" + i + ".s8i";
        } else {
        	texture += i + ".s8i";
        }
        
        return themePackageUrl() + "/side/" + prefixTextureFilename(texture) + "?v=" + GameContext.instance().contentCdnVersion;
    }

    /**
     * Keyed by machine id, then by symbol index, to the built texture URL; entries are kept for
     * the model's lifetime, so a URL built on the first request is returned on every later one.
     */
    private Map<Integer, Map<Integer, String>> cachedIndexToTextureFilesForSymbolMapping = new HashMap<Integer, Map<Integer, String>>();
    
    public String textureFileForSymbolIndex(int index)
    {
    	// Returns null before use() or after doneUsing(), and when the machine has no symbols.
    	if( slotMachine == null ) return null;
    	if( slotMachine.symbols == null) return null;
    	
        String result;

        Map<Integer, String> cachedTextureNames = cachedIndexToTextureFilesForSymbolMapping.get(slotMachine.id);
        if (cachedTextureNames == null) {
            cachedTextureNames = new HashMap<Integer, String>(slotMachine.symbols.size());
            cachedIndexToTextureFilesForSymbolMapping.put(slotMachine.id, cachedTextureNames);
        }

        result = cachedTextureNames.get(index);

        if (result == null) {
            ArrayList<Object> symbols = slotMachine.symbols;
            if (index >= 0 && index < symbols.size()) {
                String textureFile = ((StormHashMap)slotMachine.symbols.get(index)).getString("texture");

                // Special symbols have texture names appended with 01.
                if (slotMachine.isSpecialSymbol(index)) {
                    textureFile += "01";
                }
                
                result = themePackageUrl() + "/symbols/" + prefixTextureFilename(textureFile + ".s8i") + "?v=" + GameContext.instance().contentCdnVersion;
            } else {
                // Out-of-range indices map to the loading placeholder, and the placeholder is
                // cached as well.
                result = "itemLoading.s8i";
            }

            cachedTextureNames.put(index, result);
        }

        return result;
    }
    
    public String textureFileForBackgroundFileName(String filename)
    {
        return themePackageUrl() + "/bg/" + prefixTextureFilename(filename + ".s8i") + "?v=" + GameContext.instance().contentCdnVersion;
    }
    
    /**
     * Only wild, bonus and scatter symbols have frame textures, and symbolType must be a numeric
     * string. The frame number is frameId + 1 in two digits, e.g. frameId 0 gives "01" and frameId
     * 11 gives "12". Frame numbers above 99, other symbol types and out-of-range indices give the
     * loading placeholder.
     */
    public String textureFileForSpecialSymbolIndex(int index,int frameId)
    {
        ArrayList<Object> symbols = slotMachine.symbols;
        if (index >= 0 && index < symbols.size()) {
            StormHashMap symbol = (StormHashMap)slotMachine.symbols.get(index);
            int symbolType = Integer.parseInt(symbol.getString("symbolType"));
            AppConstants appConstants = GameContext.instance().appConstants;

            if (symbolType == appConstants.slotMachineSymbolTypeWild ||
                symbolType == appConstants.slotMachineSymbolTypeBonus ||
                symbolType == appConstants.slotMachineSymbolTypeScatter) {
                String textureFile = ((StormHashMap)slotMachine.symbols.get(index)).getString("texture");
                int i = frameId + 1;
                if (i <= 99) {
                    String frameSuffix = i/10 + "" + i%10;
                    return themePackageUrl() + "/symbols/" + prefixTextureFilename(textureFile + frameSuffix + ".s8i") + "?v=" + GameContext.instance().contentCdnVersion;
                }
            }
        }

        return "itemLoading.s8i";
    }

    public void animatePayline(int paylineIndex, int symbolType)
    {
        List<String[]> winningLinesConfig = GameUtils.winningLinesConfig();
        
        // paylineIndex must lie inside the winning-lines config, because get() runs before the
        // null check.
        String[] lineConfig = winningLinesConfig.get(paylineIndex);
        if (lineConfig != null ) {
        	paylineModel.animatePayline(paylineIndex,symbolType);
        }
    }

    /**
     * Starting again removes any pending stop timer, so only the latest duration ends the
     * animation; the new timer calls stopWinAnimation when it fires.
     */
    public void startWinAnimationForDuration(double duration)
    {
        winAnimationStoppedModels = 0;
        paylineModel.startWinAnimation();
            
        // stop any old animation timers
        if (winAnimationTimer != null) {
        	GameController.instance().removeGameLoopTimerSelector(winAnimationTimer.name);
        }
                    
        winAnimationTimer = GameLoopTimerSelector.timerSelector("SlotMachineDriveModel.startWinAnimationForDuration()", new Runnable()
        {
        	public void run()
        	{
        		stopWinAnimation();
        	}
        }, duration, 0, true);
        
        GameController.instance().addGameLoopTimerSelector(winAnimationTimer);
    }
    
    public void stopWinAnimation()
    {
        // Removing the timer here keeps a direct call from leaving a pending timer that would stop
        // the animation and notify the manager again later.
        if (winAnimationTimer != null) {
        	GameController.instance().removeGameLoopTimerSelector(winAnimationTimer.name);
            winAnimationTimer = null;
        }
        paylineModel.stopWinAnimation();
    
        SlotMachineManager.instance().winAnimationDidStop();
    }
    
    public void showFireworks()
    {
    	SlotMachineDriveStar slotMachineDriveStar = ((SlotMachineDriveStar)associatedView()); 
    	// Tablets get 15 fireworks and other devices 10.
    	int numFireWorks = 10;
    	if( slotMachineDriveStar.isTablet() ){
    		numFireWorks = 15;
    	}
        slotMachineDriveStar.showFireworks(numFireWorks);
    }
    
    public void stopFireworks()
    {
        ((SlotMachineDriveStar)associatedView()).stopFireworks();
    }
    
    /**
     * Symbol types other than wild, bonus and scatter play nothing.
     */
    public void playSpecialEffectForSymbolType(int symbolType)
    {
        AppConstants appConstants = GameContext.instance().appConstants;

        if (symbolType == appConstants.slotMachineSymbolTypeWild) {
            playWildEffect();
        } else if (symbolType == appConstants.slotMachineSymbolTypeBonus) {
            playBonusEffect();
        } else if (symbolType == appConstants.slotMachineSymbolTypeScatter) {
            playScatterEffect();
        }
    }

    public void playScatterEffect()
    {
        playSpecialEffectForSymbolIfConfigured(slotMachine.scatterSymbolIndex());
    }

    public void playBonusEffect()
    {
        playSpecialEffectForSymbolIfConfigured(slotMachine.bonusSymbolIndex());
    }
    
    public void playWildEffect()
    {
        playSpecialEffectForSymbolIfConfigured(slotMachine.wildSymbolIndex());
    }
    
    /**
     * symbolIndex must be a valid index into symbols; the effect name is prefixed through the
     * manager's model, and nothing plays when the symbol has no effect.
     */
    public void playSpecialEffectForSymbolIfConfigured(int symbolIndex) {
        String effect = ((StormHashMap)slotMachine.symbols.get(symbolIndex)).getString("effect");
            
        if (effect != null) {
            SoundEffect.play(SlotMachineManager.instance().model.prefixTextureFilename(effect));
            
        }
    }

    /**
     * Falls back to the generic low-win clip when no winning line reaches five symbols or the
     * machine defines no five-in-a-row effect.
     */
    public void play5InARowEffect() {
    	String effect = slotMachine.fiveInARowEffect;
    	if(highestMatchCount() >= 5 && effect != null) {
    		SoundEffect.play(effect);
    	} else {
    		SoundEffect.play("generic__win_2_3");
        }
    }
 
    public void play4InARowEffect() {
        SoundEffect.play("generic__win_4");
    }
    
    public void playLowerWinEffect() {
        SoundEffect.play("generic__win_2_3");
    }

    /**
     * Picks the clip from the longest winning line: five or more, exactly four, or anything lower,
     * which includes no win at all.
     */
    public void playWinEffectByHighestWinCount() {
    	int highestMatchCount = highestMatchCount();
        if (highestMatchCount >= 5) {
            play5InARowEffect();
        } else if (highestMatchCount == 4) {
            play4InARowEffect();
        } else {
            playLowerWinEffect();
        }    	
    }
}
