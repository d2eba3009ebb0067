package com.talberia.slots7;

import com.belratix.app.activity.BackgroundAnimationActivity;
import com.belratix.app.activity.BonusGameActivity;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.HelpActivity;
import com.belratix.app.activity.HomeActivity;
import com.belratix.app.activity.PayTableActivity;
import com.belratix.app.activity.SettingActivity;
import com.belratix.app.model.SlotMachine;
import com.belratix.base.activity.CallCenter;
import com.belratix.casual.activity.OfferActivity;
import com.belratix.casual.controllers.AppBase;

import java.util.ArrayList;
import java.util.List;

public class App extends AppBase {
	
	private List<Integer> loadedIds = new ArrayList<Integer>();
	
	private static String soundFileSuffixes[] = {"bonus","minigame_mystery_bad","minigame_mystery_good","scatter","wild","winning"};
	
	public int currentSlotMachineId = -1;
	
	Thread thread = new Thread();

	public boolean slotMachineSoundsLoaded = false;

	@Override
	public void onCreate() {
		super.onCreate();
		_appInstance = this;	
	}	

	public static App instance() {
		return _appInstance;
	}

	private static App _appInstance = null;
	
	protected void registerActivities() {
		super.registerActivities();
		CallCenter.registerActivityClass(BackgroundAnimationActivity.class);
		CallCenter.registerActivityClass(BonusGameActivity.class);
		CallCenter.registerActivityClass(GameActivity.class);
		CallCenter.registerActivityClass(HelpActivity.class);
		CallCenter.registerActivityClass(HomeActivity.class);
		CallCenter.registerActivityClass(SettingActivity.class);
		CallCenter.registerActivityClass(PayTableActivity.class);
		CallCenter.registerActivityClass(OfferActivity.class);
	}
	
	public void loadSound() {
		super.loadSound();

		String sounds[] = {"bonus_scale_1","bonus_scale_2","bonus_scale_3","button_tap","buy_coins","coins_across_high","coins_across_low",
				"error","fire_aliens","fire_explosion","firework_levelup","generic__win_2_3","generic__win_4","magic_explosion",
				"reels_startspin","reels_stopspin","sparkles_explosion","action_menu_slide_in","action_menu_slide_out","cash",
				"main_menu_flip","main_menu_slide_in","main_menu_slide_out", "tap"};
		
		for (String sound : sounds) {
			loadSound(sound);
		}
	}
	
	/**
	 * Starts a background load of this machine's sounds. Until it finishes, playSound stays silent
	 * whenever currentSlotMachineId is 0 or above.
	 */
	public void preLoadSoundsForSlotMachine(final SlotMachine machine){
		if (thread.isAlive())
			thread.interrupt();

		// This is cleared before the new load starts, so sounds from the previous machine are not
		// treated as ready for this one.
		slotMachineSoundsLoaded = false;
		
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					preLoadSoundsForSlotMachine(machine.prefix); //Preload the sounds for the current slot in here
					// This is set only if loading returned without an exception and no newer load
					// interrupted this one; otherwise it stays false.
					if (!Thread.currentThread().isInterrupted())
						slotMachineSoundsLoaded = true;
				} catch (Exception e) {}				
			}
		});	
		thread.start();	
	}

	public void playSound(int soundID, boolean restartIfPlaying){
		// In the lobby (currentSlotMachineId below 0, set to -1 by HomeActivity) sounds always play. Inside
		// a machine they play only after its set has loaded.
		if (slotMachineSoundsLoaded || currentSlotMachineId < 0){
			super.playSound(soundID, restartIfPlaying);
		}
	}

	public synchronized void preLoadSoundsForSlotMachine(String prefix){
		// A null or empty prefix returns early, so the previous machine's sounds stay loaded.
		if (prefix == null || "".equals(prefix)){
			return;
		}
		// The previous machine's ids are unloaded first, so soundPool holds only one machine's set
		// at a time.
		if (loadedIds.size() > 0){
			for (Integer soundId : loadedIds) {
				soundPool.unload(soundId);
			}
			
			loadedIds.clear();
		}
		
		for (String file : soundFileSuffixes) {
			// The prefix and suffix are joined with an underscore; prefix "x" gives "x_bonus",
			// "x_wild", and so on.
			String sound = prefix + "_" + file;
			Integer id = loadSound(sound);
			// A null id is not tracked, so it is never unloaded later.
			if (id != null)
				loadedIds.add(id);
		}
	}
	
}
