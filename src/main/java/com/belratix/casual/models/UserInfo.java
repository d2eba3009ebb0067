/*
 * Holds the player's profile and progress. Cash and experience each have a display value that the
 * setters shift by the same change and cap at the real value. getLevel derives the level from
 * experience and GameContext's level schedule, caches it until experience changes, and tells
 * LevelListeners when it moves. UserInfo and its nested SoundSettings and ScoreSettings save by
 * asking GameContext to cache. setValue writes a public field by name and mirrors it to
 * SharedPreferences, and setServerTime records the server/device clock pair that time conversions
 * use.
 */
package com.belratix.casual.models;

import android.content.SharedPreferences;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.UserData;
import com.belratix.casual.controllers.AppBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserInfo implements UserDefaultsSettingDelegate {
	public String name;
	public String accountName;
	private long cash;
	private long displayCash;
	public long chips;
	public int id;
	private long experience;
	private long displayExperience;
	private boolean isLevelDirty;
	public int clientTime;
	public int serverTime;
	public int favorAmount;
	public boolean isNotifyBonusEnabled;
	public Object mobId;
	public UserData userData;
	public SoundSettings soundSettings = new SoundSettings();
	public ScoreSettings scoreSettings;

	/**
	 * -1 means the level has not been computed yet; getLevel notifies no listener on that first
	 * computation.
	 */
	private int cachedLevel = -1;

	private ArrayList<LevelListener> levelListeners;

	public UserInfo() {
		this.soundSettings.isMusicSoundEnabled = true;
		this.soundSettings.isEffectsSoundEnabled = true;
		levelListeners = new ArrayList<LevelListener>();
	}

	public String getDisplayName() {
		if (name != null && name.length() != 0) {
			return name;
		} else {
			return "No name";
		}
	}

	public int getLevel() {
		// The level is one plus the index of the first schedule entry above experience. With
		// schedule [100, 300], experience 50 gives 1, 100 gives 2 and 400 gives 3 (past the end).
		// A missing schedule returns 1 without caching anything.
		if (isLevelDirty || cachedLevel == -1) {
			boolean found = false;
			List<Number> levelSchedule = GameContext.instance().levelSchedule;
			if (levelSchedule == null) {
				return 1;
			}

			int newLevel = -1;

			for (int i = 0; i < levelSchedule.size(); i++) {
				long experienceRequired = levelSchedule.get(i).longValue();
				if (experience < experienceRequired) {
					newLevel = i + 1;
					found = true;
					break;
				}
			}
			if (!found)
				newLevel = levelSchedule.size() + 1;
			// After the first result, listeners hear every change, drops included, and receive the
			// new level.
			if (cachedLevel != newLevel) {
				if (cachedLevel > -1) {
					for (LevelListener listener : levelListeners) {
						listener.userLeveledUp(newLevel);
					}
				}
				this.cachedLevel = newLevel;
			}
			isLevelDirty = false;
		}
		return cachedLevel;
	}

	public boolean isEffectsSoundEnabledWrapper() {
		return this.soundSettings.isEffectsSoundEnabled;
	}

	public long getCash() {
		return cash;
	}

	public void setCash(String cash_) {
		setCash(Long.parseLong(cash_));
	}

	public void setCash(long cash) {
		setCash(cash, true);
	}

	/**
	 * displayCash moves by the same amount and is capped at cash. From cash 100 and display 80,
	 * setting 150 gives display 130, and setting 50 gives 30. With updateDisplay false, only cash
	 * changes and no cap is applied.
	 */
	public void setCash(long cash, boolean updateDisplay) {
		if (updateDisplay) {
			long diff = cash - this.cash;
			displayCash += diff;

			if (displayCash > cash)
				displayCash = cash;
		}
		this.cash = cash;

	}

	public long getDisplayCash() {
		return displayCash;
	}

	public void setDisplayCash(long displayCash) {
		this.displayCash = displayCash;
		if (this.displayCash > this.cash)
			this.displayCash = this.cash;
	}

	public long getExperience() {
		return experience;
	}

	public void setExperience(String exp) {
		setExperience(Long.parseLong(exp));
	}

	public void setExperience(long experience) {
		setExperience(experience, true);
	}

	public void setExperience(long experience, boolean updateDisplay) {
		// Marks the cached level stale, so the next getLevel recomputes it and may notify
		// listeners.
		this.isLevelDirty = true;
		if (updateDisplay) {
			long diff = experience - this.experience;
			displayExperience += diff;

			if (displayExperience > experience)
				displayExperience = experience;
		}
		this.experience = experience;

	}

	public long getDisplayExperience() {
		return displayExperience;
	}

	/**
	 * The value is capped at the current experience, in the same way setDisplayCash caps at cash.
	 */
	public void setDisplayExperience(int displayExperience) {
		this.displayExperience = displayExperience;
		if (this.displayExperience > this.experience)
			this.displayExperience = this.experience;
	}

	public void registerLevelListener(LevelListener listener) {
		levelListeners.add(listener);
	}

	public void removeLevelListener(LevelListener listener) {
		levelListeners.remove(listener);
	}

	public static class SoundSettings implements UserDefaultsSettingDelegate {
		public boolean isMusicSoundEnabled;
		public boolean isEffectsSoundEnabled;
		public float musicVolume;
		public float sfxVolume;

		@Override
		public void loadDefaults() {
		}

		/**
		 * Saving the sound settings means caching the whole game context.
		 */
		@Override
		public void saveDefaults() {
			GameContext.instance().cache();
		}
	};

	public static class ScoreSettings implements UserDefaultsSettingDelegate {
		ArrayList<ScoreRow> topScoresList = new ArrayList<ScoreRow>();

		/**
		 * The number of rows that reset creates and that updateTopScoresListAndSave keeps.
		 */
		public static int topScoresCount() {
			return kTopScoreCount;
		}

		public ScoreRow scoreRowAtIndex(int i) {
			return topScoresList.get(i);
		}

		/**
		 * Row 0 holds the highest score only after sortTopScoresList has run.
		 */
		public int getHighestScore() {
			return this.scoreRowAtIndex(0).score;
		}

		/**
		 * Inserts rows named 1 to kTopScoreCount with score 0 at the front positions; it does not
		 * remove existing rows.
		 */
		public void reset() {
			for (int i = 0; i < kTopScoreCount; i++) {
				String nameString = String.valueOf(i + 1);
				ScoreRow row = new ScoreRow(nameString, 0);
				topScoresList.add(i, row);
			}
		}

		@Override
		public void loadDefaults() {
		}

		@Override
		public void saveDefaults() {
			GameContext.instance().cache();
		}

		/**
		 * Orders the rows by score, highest first, and renames each row to its 1-based position.
		 */
		public void sortTopScoresList() {
			Collections.sort(topScoresList, new Comparator<ScoreRow>() {
				public int compare(ScoreRow row1, ScoreRow row2) {
					// The arguments are swapped so higher scores come first; Collections.sort is
					// stable, so tied rows keep their order.
					return Integer.compare(row2.score, row1.score);
				}
			});
			int rank = 0;
			for (ScoreRow item : topScoresList) {
				rank += 1;
				item.name = String.valueOf(rank);
			}
		}

		/**
		 * Needs at least kTopScoreCount rows, sorted highest first. The new row replaces the last
		 * one only if it beats it: from 50,40,30,20,10, a score of 25 removes 10, and sorting
		 * gives 50,40,30,25,20. The kDefaultUserName name is then overwritten by the row's rank.
		 */
		public void updateTopScoresListAndSave(int score) {
			//if greater than the last kept score
			if (score > this.scoreRowAtIndex(kTopScoreCount - 1).score) {
				//Remove last
				topScoresList.remove(topScoresList.size() - 1);
				//Make new row
				ScoreRow row = new ScoreRow(kDefaultUserName, score);
				//append new row to the list
				topScoresList.add(row);
				//order and renumber the rows of the list
				this.sortTopScoresList();
				//Save defaults
				this.saveDefaults();
			}
		}
	};

	@Override
	public void loadDefaults() {
		
	}
	
	@Override
	public void saveDefaults() {
		GameContext.instance().cache();
	}

	public boolean isMusicSoundEnabled() {
		return soundSettings.isMusicSoundEnabled;
	}

	public boolean isEffectsSoundEnabled() {
		return soundSettings.isEffectsSoundEnabled;
	}

	static String kScoreKey = "score";
	static String kDefaultUserName = "Nibbles Escape";
   static int kTopScoreCount = 5;

    /**
     * key must name a public boolean field of UserInfo, such as isNotifyBonusEnabled. If
     * reflection fails, the stack trace is printed and the preference is still written.
     */
    public void setValue(String key, boolean boolValue) 
	{
    	try {
	    	Field iv = UserInfo.class.getField(key);
			iv.setBoolean(this, boolValue);
    	} catch (Exception x) {
    		x.printStackTrace();
    	}
    	SharedPreferences prefs = AppBase.instance().getPreferences();
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putBoolean(key, boolValue);
    	// commit writes the preference synchronously on the calling thread.
    	editor.commit();
	}

    /**
     * Unlike the boolean form, a failed field lookup or a type mismatch also skips the preference
     * write, and the error is silently dropped.
     */
    public void setValue(String key, int intValue) 
	{
    	try {
	    	Field iv = UserInfo.class.getField(key);
			iv.setInt(this, intValue);
	    	SharedPreferences prefs = AppBase.instance().getPreferences();
	    	SharedPreferences.Editor editor = prefs.edit();
	    	editor.putInt(key, intValue);
	    	editor.commit();
    	} catch (Exception x) {
    		
    	}
	}

    /**
     * clientTime is refreshed only when the server time changes, keeping the pair consistent for
     * GameContextBase.now(); input that does not parse leaves both fields untouched.
     */
    public void setServerTime(String serverTime) {
        try {
            int serverTimeInt = Integer.parseInt(serverTime);
            if (this.serverTime != serverTimeInt) {
                this.serverTime = serverTimeInt;
                this.clientTime = (int)(System.currentTimeMillis() / 1000);
            }
        } catch (Exception x) {
            
        }
    }
}
