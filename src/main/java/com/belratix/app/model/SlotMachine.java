package com.belratix.app.model;

import com.belratix.app.utilities.GameUtils;
import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;
import com.belratix.casual.models.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Model object that holds all the metadata info for a slot machine.
 */
public class SlotMachine extends ModelObject {
	
	// A winning line of a slot machine spin.
	public static class SlotMachineWinningLine extends ModelObject {
		// Line number of the winning line
		public int lineIndex;
		
		// Symbol index of the winning symbol
		public int symbolIdx;
		
		// Symbol count
		public int symbolCount;
		
		// Is bonus included in this line
		public boolean bonusWon;
		
		// Is wild present in this line
		public boolean hasWild;
		
		// Spins that are won in this line
		public int freeSpinsWon;
		
		// Serialized indices of the slots that are going to be animated
		public String serializedIndices;
		
		// Indices of the slots that are animated when the reels stop spinning
		public ArrayList<String> slotIndices;
		
		// Multiplier
		public int multiplier;
		
		// Updates the serialized indices in the object and also
		// caches the split slot indices
		public void setSerializedIndices(String serializedIndices)        
		{
			// A null or unchanged string keeps the cached slotIndices. Until the first non-null
			// call, slotIndices stays null.
			if(serializedIndices != null && !(serializedIndices.equals(this.serializedIndices)))
			{
				this.serializedIndices = serializedIndices;
				// For example, "1,4,7" becomes ["1","4","7"]. Entries stay strings and are not
				// parsed as numbers.
				String[] slotIndexArray = this.serializedIndices.split(",");
				slotIndices = new ArrayList<String>();
				for(int i=0; i< slotIndexArray.length; ++i)
				{
					slotIndices.add(slotIndexArray[i]);
				}
			}
		}
	}
	
	// Slot Machine ID
	public int id;
	
	// Slot Machine Name
	public String name;

	// Prefix
	public String prefix;
	
	// Minimum level to unlock slot machine
	public int minLevel;
	
	// Thumbnail
	public String thumbnail;
	
	// Level up Thumbnail
	public String levelUpThumbnail;
	
	// Default lines
	public int defaultLines;
	
	// Max lines
	public int maxLines;
	
	// Progression
	public StormHashMap lineProgression;
	
	// Minimum bet per lines
	public int minBet;
	
	// Number of slot machine reels
	public int numReels;
	
	// Auto spin values
	public ArrayList<Integer> autoSpinValues;
	
	// Minimum version for this slot machine to work
	public String minVersion;
	
	// Number of symbol explosions cycles
	public int explosionCycles;
	
	// Explosion scheme
	public String explosionScheme;	
	
	// Number of symbol burning cycles
	public int burningCycles;
	
	// Burning scheme
	public String burningScheme;
	
	// Symbols
	public ArrayList<Object> symbols;
	
	// Pay table images
	public ArrayList<Object> payTableImages;
	
	// Slot machine background
	public String background;
	
	// Reel background
	public String reelBackground;
	
	// Bundled
	public boolean bundled;
	
	// No reel shadow overlay
	public int noReelShadowOverlay;
	
	// Effect that is played if there are 5 in a row of the same symbol type
	public String fiveInARowEffect;
	
	// Background music
	public String music;

	// Number texture
	public String numberTexture;

	// Which bonus game should be displayed with the slot machine
	public int bonusGameId;
	
	/**
	 * Number of symbols defined for this slot machine.
	 *
	 * @return		Symbols array count, or 0 if there are no symbols.
	 */
	public int numSymbols() {
		return symbols != null ? symbols.size() : 0;
	}
	
	/**
	 * Icon resource name
	 *
	 * @return 		Thumbnail Resource.
	 */
	public String thumbnail() {
		// The two special ids get fixed images. Otherwise prefix "abc" and thumbnail "icon" give
		// "abc_icon.png".
		return (this.id == GameUtils.COMING_SOON_SLOT_MACHINE_ID)
			? "comingsoon_thumbnail.png"
			: (this.id == GameUtils.DOWNLOADING_SLOT_MACHINE_ID)
			? "btn_theme_downloading.png"
			: String.format(Locale.ENGLISH, "%s_%s.png", this.prefix, this.thumbnail);
	}
	
	/**
	 * Level up icon resource name
	 *
	 * @return 			Level up Thumbnail Resource.
	 */
	public String levelUpThumbnail() {
		// Uses the same prefix_name.png pattern as thumbnail(), with no special ids.
		return String.format(Locale.ENGLISH, "%s_%s.png", prefix, levelUpThumbnail);
	}
	
	/**
	 * Based on the user level figure out the max number of lines
	 * 
	 * Based on the line config read the max lines for the given level
	 *
	 * @param level		User's level
	 * @return			Max lines at the given level
	 */
	public int maxLinesForLevel(int level) {
		// Returns 1 when there is no progression or no key qualifies.
		int maxLines = 1;
		int unlockedAtLevel = 0;
		
		if(lineProgression != null) {
			// Map order does not matter. The result is the value of the largest key that is at
			// most level. Keys must parse as integers.
			Iterator iter = lineProgression.keySet().iterator();
			
			while(iter.hasNext()) {
				String key = (String) iter.next();
				int unlockedAtLevel_ = Integer.parseInt(key);
				// this line progression is unlocked only if it is unlocked at a lower level
				// and it is unlocked for a level that is higher than the one where
				// previously max lines was unlocked.
				if(unlockedAtLevel_ <= level && unlockedAtLevel_ > unlockedAtLevel) {
					// update who unlocked this
					unlockedAtLevel = unlockedAtLevel_;
					maxLines = lineProgression.getInt(key);
				}
			}
		}
		
		return maxLines;
	}
	
	/**
	 * Is the symbol special or not:
	 *
	 * Special symbols are wild, scatter, bonus
	 * 
	 * @param symbolType		Symbol Type.
	 * @return					Is the symbol special or not
	 */
	public boolean isSpecialSymbolWithType(int symbolType) {
		AppConstants appConstants = GameContext.instance().appConstants;
		return (symbolType == appConstants.slotMachineSymbolTypeWild ||
			symbolType == appConstants.slotMachineSymbolTypeBonus ||
			symbolType == appConstants.slotMachineSymbolTypeScatter);
	}
	
	/**
	 * Same check as isSpecialSymbolWithType, by symbol index.
	 * 
	 * @param symbolIndex		Symbol index.
	 * @return 					Is the symbol special or not
	 */
	public boolean isSpecialSymbol(int symbolIndex) {
		int symbolType = this.symbolTypeAtSymbolIndex(symbolIndex);
		return this.isSpecialSymbolWithType(symbolType);
	}
	
	/**
	 * Is the slot machine unlocked?
	 *
	 * @return Is the slot machine unlocked.
	 */
	public boolean isUnlocked() {
		UserInfo userInfo = GameContext.instance().userInfo;
		// Stays locked when there is no user info.
		return (userInfo != null && userInfo.getLevel() >= this.minLevel);
	}
	
	/**
	 * Sort the slot machines by the unlocked at level
	 *
	 * @param second		Second slot machine.	
	 * @return				Returns an integer to sort by level in descending order.
	 */
	public int sortByDisplayOrder(SlotMachine second) {
		int result;
		// The higher minLevel sorts first, equal levels return 0, and the difference is collapsed
		// to -1 or 1.
		if(0 < (result = this.minLevel-second.minLevel)) {
			result = -1;
		} else if(0 > result) {
			result = 1;
		}
        
		return result;
	}
	
	/**
	 * Return an array that contains all the betPerLines available for this slot machine.
	 *
	 * The array of bpls is the intersection of bpls defined for this machine, and bpls that are
	 * available at the current user's level.
	 *
	 * @param level		User's level
	 * @return 			BPLS for given user level
	 */
	public ArrayList<Integer> betPerLinesForLevel(int level) {
		AppConstants appConstants = GameContext.instance().appConstants;
		
		// Figure out the max bet per line on this slot machine
		int maxBPL = 0;
		// walk down the level until we find a non zero bpl for this level
		int chkLevel = level;
		
		StormHashMap maxBetPerLineSchedule = appConstants.maxBetPerLineSchedule;
		
		// Uses the nearest level at or below the given level with a positive cap. If none exists,
		// maxBPL stays 0.
		while(chkLevel >= 0) {
			maxBPL = maxBetPerLineSchedule.getInt(Integer.toString(chkLevel));
			if(maxBPL > 0) {
				break;
			}
			chkLevel -= 1;
		}
		
		// Compute the available betPerLine list
		ArrayList<Integer> bets = new ArrayList<Integer>(GameContext.instance().betPerLineProgression.size());
		
		// enumerate over the global progression of betPerLines, and only find available options that are above the min bpl for 
		// this machine, and below the max bpl for this user
		for(int i=0; i<GameContext.instance().betPerLineProgression.size(); ++i) {
			long bpl = GameContext.instance().betPerLineProgression.get(i).longValue();
			// bpl is always increasing, so when you hit the first bpl that is greater than
			// max bpl for the current user, stop
			
			if(bpl >= minBet) {
				// Breaking is correct only because the values ascend, so no later value could fit.
				if(bpl > maxBPL) {
					break;
				}

				// append to list of bets
				bets.add(GameContext.instance().betPerLineProgression.get(i));
			}
		}
		
		// Return the available betPerLines for this slot machine
		return bets;
	}
	
	/**
	 * Functionality here is the same as betPerLinesForLevel, 
	 * except that we only need to find the max
	 *
	 * Method returns the max bet per line available at the given lvl for the user
	 *
	 * @return Max bet per line.
	 */
	public long maxBetPerLineForLevel(int level) {
		long maxBetPerLine = 0;
		// Compute the available betPerLine list          
		ArrayList<Integer> bets = this.betPerLinesForLevel(level);
		// The last entry is the largest because the list keeps the ascending order. The result is
		// 0 when no bet is available.
		if ( bets.size() > 0 ) {
			maxBetPerLine = bets.get(bets.size()-1).longValue();
		}
		return maxBetPerLine;
	}
	
	/**
	 * Get the symbol type at a given symbol index.
	 *
	 * @param symbolIndex		Symbol index
	 * @return The symbol type as defined by the slot machine model.
	 */
	public int symbolTypeAtSymbolIndex(int symbolIndex) {
		int symbolType = -1;
		// Returns -1 for indices outside the list.
		if(symbolIndex < 0 || symbolIndex >= symbols.size()) {
			return symbolType;
		}

		StormHashMap symbol = (StormHashMap) symbols.get(symbolIndex);
		if(symbol != null) {
			// A null entry also yields -1.
			symbolType = symbol.getInt("symbolType");
		}
		
		return symbolType;
	}
	
	/**
	 * Determine symbol index of the bonus symbol.
	 *
	 * Bonus symbol detection is derived from the symbols list in the model definition.
	 *
	 * @return The slot index of the bonus symbol.
	 */
	public int bonusSymbolIndex() {
		// Each of these three lookups returns the position of the first matching symbol, or -1
		// when symbols is null or has no match.
		int symbolIndex = 0;

		if(symbols != null) {
			Iterator iter = symbols.iterator();
			while(iter.hasNext()) {
				StormHashMap symbol = (StormHashMap) iter.next();
				
				if(symbol.getInt("symbolType") == GameContext.instance().appConstants.slotMachineSymbolTypeBonus) {
					return symbolIndex;
				}
				symbolIndex += 1;
			}
		}
		
		return -1;
	}
	
	/**
	 * Determine symbol index of the scatter symbol.
	 *
	 * Scatter symbol detection is derived from the symbols list in the model definition.
	 *
	 * @return Slot index of the scatter symbol
	 */
	public int scatterSymbolIndex() {
		int symbolIndex = 0;

		if(symbols != null) {
			Iterator iter = symbols.iterator();
			while(iter.hasNext()) {
				StormHashMap symbol = (StormHashMap) iter.next();
				
				if(symbol.getInt("symbolType") == GameContext.instance().appConstants.slotMachineSymbolTypeScatter) {
					return symbolIndex;
				}
				symbolIndex += 1;
			}
		}
		
		return -1;
	}
	
	/**
	 * Determine symbol index of the wild symbol.
	 *
	 * Wild symbol detection is derived from the symbols list in the model definition.
	 *
	 * @return Slot index of the wild symbol
	 */
	public int wildSymbolIndex() {
		int symbolIndex = 0;

		if(symbols != null) {
			Iterator iter = symbols.iterator();
			while(iter.hasNext()) {
				StormHashMap symbol = (StormHashMap) iter.next();
				
				if(symbol.getInt("symbolType") == GameContext.instance().appConstants.slotMachineSymbolTypeWild) {
					return symbolIndex;
				}
				symbolIndex += 1;
			}
		}
		
		return -1;
	}
	
	// Method: whether the bonus symbol wins on the active payline only (as opposed to all matching bonuses);
	// false for a machine without a bonus symbol
	public boolean bonusWinsActivePaylineOnly() {
		int bonusIndex = bonusSymbolIndex();
		return bonusIndex >= 0 && ((StormHashMap) symbols.get(bonusIndex)).getBoolean("matchOnPaylineOnly");
	}
}
