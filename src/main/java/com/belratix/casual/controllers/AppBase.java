/*
 * Application-wide controller that sequences the login flow. Two independent events, the login API
 * answer and the population of cached data, each set a flag and call processLoginResponseIfReady,
 * which handles the stored answer only once both flags are set. A successful answer registers a
 * push token, performs one-time home and game setup, passes the answer to GameController, and on
 * the first pass runs a checkpoint and the pending downloads. The class also saves queued change
 * events to the server, shows the ad dialog and mandatory notices after login, and loads the menu
 * sound effects.
 */
package com.belratix.casual.controllers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.belratix.app.R;
import com.belratix.app.activity.HomeActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.DisplayNotice;
import com.belratix.base.MandatoryNotice;
import com.belratix.base.ModelObjectManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiDelegate;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.promotion.model.PromotionAdDialog;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.base.util.DownloadManager;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.casual.StormApi;
import com.belratix.casual.activity.HomeActivityBase;
import com.belratix.casual.activity.S8Activity;
import com.belratix.casual.models.GameContextBase;
import com.belratix.casual.models.UserInfo;
import com.belratix.casual.util.DialogManager;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

/**
 * App-wide singleton. instance stays null until onCreate runs, so instance() returns null before
 * that.
 */
public class AppBase extends RootAppBase implements StormApiDelegate, GameContextBase.CacheDelegate {
	static protected AppBase instance = null;
	static public AppBase instance() {
		return instance;
	}
	public S8Activity currentActivity = null;
	protected boolean hasRequestedPushNotification = false;
	/**
	 * Ensures the checkpoint and pending downloads run after the first successful login only.
	 */
	protected boolean firstCheckpointApplied = false;
	protected boolean apiCallCompleted = false;
	protected boolean canJump;
	
	public boolean isRunningEagleView = false;
	
	public static void markTime(String string) {
	}

	
	public void onCreate () {
		// Assigned before super.onCreate(), so anything the base setup reaches through
		// instance() gets this object, not null.
		instance = this;
		
		super.onCreate();
		ConfigManager.instance().setValue(ConfigManager.C_GAME_CONTEXT, GameContext.instance());
		ConfigManager.instance().setValue(ConfigManager.C_GAME_CONTROLLER, GameController.instance());
					
		canJump = true;
		// Makes this the API delegate, so willReceiveResult and didReceiveResult reach
		// GameController.
		StormApi.instance().delegate = this;
		
		SLOT = true;
	}
	
	@Override
	public boolean isBackgroundActivity(S8ActivityBase activity) {
		// HomeActivity is the only activity reported as a background activity.
		if(activity instanceof HomeActivity)
			return true;
		else
			return false;
	}

	public boolean canCache() { return true; }

	/**
	 * Registers as a cache delegate before preloading starts; doneLoadingFromCache removes the
	 * registration again.
	 */
	public void loadCachedGameData() {
		GameContext.instance().addCacheDelegate(this);
		GameContext.instance().preloadData();
	}
	
	public void startGameApp(String id) {
		try {
		  	Intent intent=CallCenter.getGameAppIntent(this, id);
		  	// A new-task flag is needed because the activity is started from the application
		  	// context. If no app matches the id, nothing happens.
		  	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  	startActivity(intent);
		} catch (ActivityNotFoundException e) { 
		} 
	}
	/**
	 * Parses into a throwaway GameContext. Only its systemDataVersion is copied to the live
	 * context, on the UI thread. offlineCachePopulated is set whether or not parsing produced a
	 * map, and a login answer that came first is then processed.
	 */
	@Override
	protected void populateCachedData(JSONObject jsonCachedData) {
		ModelObjectManager cachedDataManager = new ModelObjectManager();
		StormHashMap hm = cachedDataManager.parseHashMap(jsonCachedData);
        // With no parsed map there is no version to copy, but the flag is still set so a waiting
        // login answer is not held back.
        if(hm==null) {
        	offlineCachePopulated = true;
        	processLoginResponseIfReady();
        	return;
        }
        final GameContext gcTmp = new GameContext();
		gcTmp.mergeChanges(hm);
		// The version copy, the flag and the readiness check run together on the UI thread, so
		// processLoginResponse sees the cached version once it runs.
		runOnUiThread(new Runnable() {
			public void run() {
				GameContext gc = GameContext.instance();
				gc.cachedSystemDataVersion = gcTmp.systemDataVersion;
				
				offlineCachePopulated = true;
				
				processLoginResponseIfReady();
			}
		});
	}
	public void doneLoadingFromCache() {
		GameContext.instance().removeCacheDelegate(this);
		
		RootAppBase.runOnUiThread(new Runnable() {
			public void run() {
			}
		}, true);
	}
	
	@Override 
	public void login() {
		// Reset so that a new login waits for its own answer. offlineCachePopulated is not reset
		// here, so once the cache has been read, later answers are processed as soon as they
		// arrive.
		apiCallCompleted = false;
		StormApi.instance().login(this, new StormApiRequestDelegate() { public void apiCalledWithResult(StormHashMap callResult) {
			completedLoginApiCall(callResult);
		}});
	}
	
	public void playTapSound() {
		SoundEffect.play("tap");
	}
    
	public void completedLoginApiCall(StormHashMap callResult) {
		ViewUtil.setProcessing(false);
		GameContext.instance().updateLoginTime();
		apiCallCompleted = true;
		// The answer is held here until the cache is also populated.
		loginCallResult = callResult;
		
		processLoginResponseIfReady();
	}
	
	public void processLoginResponseIfReady() {
		// If the login answer arrives first, it waits here; the later cache callback runs this
		// check again and processes it.
		if(apiCallCompleted && offlineCachePopulated)
		{
			processLoginResponse(loginCallResult);
			// Cleared so the same answer cannot be processed a second time.
			loginCallResult = null;
		}
	}
	
	public void processLoginResponse(StormHashMap callResult) {
		// The call must succeed at the transport level and also report success in its payload.
		if(StormApi.callSucceeded(callResult)) {
			if(!callResult.getBoolean("success")) {
				showConnectionError("Login Failed");
				return;
			}

			isNetworkAlive = true;
			
			String c2dmSenderId = callResult.getString("c2dmSenderId");
			// Falls back to a fixed sender id when the server sends an empty one.
			if (c2dmSenderId.length() == 0)
				c2dmSenderId = "c2dm@push-sender.example";
			
			String deviceToken = C2DMBaseReceiver.registerC2DM(this, c2dmSenderId);
			// The token is sent to the server only when registration returned a non-empty value.
			if(deviceToken != null && deviceToken.length() > 0)
			{
				StormApi.instance().setDeviceToken(deviceToken, null);
			}
			
			// The home activity and game load are set up once, on the first successful login.
			if(!hasLoaded) {
				hasLoaded = true;
				HomeActivityBase homeActivity = S8Activity.instance(HomeActivityBase.class);
				homeActivity.initialize();

				GameController.instance().loadGame();

				// Resumes the game right away only if the home screen is already active; otherwise
				// it is left to later activity handling.
				if(homeActivity.isActive()) {
					GameController.instance().gameResumed();
				}
			}
						
			GameController gc = GameController.instance();
			gc.processLoginResponse(callResult);
			
			if(gc.isLoginRequired() && !callResult.getBoolean("success")) {
				showConnectionError("Login Failed");
				return;
			}
			else {
				gc.hideConnectionError();
			}
			
			completeIntroSequence();

			// Runs only after the first successful login: a checkpoint, any pending downloads and
			// the intro completion.
			if(!firstCheckpointApplied) {
				StormApi.instance().checkpoint();
				DownloadManager.instance().startPendingDownloads();
				completeIntroSequence();			
				firstCheckpointApplied = true;
			}	
		}
	}
	
	public void completeIntroSequence() {
	}

	public void loadedFromCache() {
	}
	static public SharedPreferences preferences() {
		// Depends on onCreate having set the instance.
		return AppBase.instance().preferences;
	}
	
	@Override
	public boolean canPlaySound() {
		// Sound effects stay off until user info has been loaded.
		UserInfo userInfo = GameContext.instance().userInfo;
		if(userInfo==null)
			return false;
		else
			return userInfo.isEffectsSoundEnabled();
	}
    
	public void willReceiveResult(StormHashMap callResult) {
		GameController.instance().willReceiveResult(callResult);
	}
	public void didReceiveResult(StormHashMap callResult) {
		GameController.instance().didReceiveResult(callResult);
	}

	public void displayMandatoryNotices() {
	}
	
	public void showDialogOnLogin() {
		// Reads the "ads" list under the "dialog" entry. The loop breaks after its first element,
		// and the whole list is then cleared, so later logins do not show these ads again.
		if(GameContext.instance().ads != null) {
			StormHashMap dialogMap = (StormHashMap) GameContext.instance().ads.get("dialog");
			if(dialogMap != null) {
				@SuppressWarnings("unchecked")
				ArrayList<PromotionAdDialog> dialogModels = 
					(ArrayList<PromotionAdDialog>) dialogMap.get("ads"); 

				if(dialogModels != null) {
					// only the first ad dialog is shown
					for(PromotionAdDialog dialogModel : dialogModels) {
						PromotionAdDialogView dialogView = new PromotionAdDialogView(HomeActivity.instance(), dialogModel);
						dialogView.refresh();
						dialogView.show();
						break;
					}
					dialogModels.clear();
				}
			}
		}
		
		ArrayList<DisplayNotice> notices = GameContext.instance().mandatoryNotices;
		if(notices != null && notices.size() > 0) {
			// The list is reversed in place before showing, so the last notice's dialog is created
			// first. A notice with text and a button gets a message dialog carrying its action; a
			// notice without a button, or with empty text, goes to showMandatoryDialog.
			Collections.reverse(notices);
			for(Object obj : notices) {
				if(obj instanceof MandatoryNotice) {
					MandatoryNotice notice = (MandatoryNotice)obj;
					if(notice.text != null && notice.text.length() > 0) {
						if(!notice.hasButton) {
							showMandatoryDialog(notice);
						}
						else {
							MessageDialogView dialogView = MessageDialogView.getView(
									HomeActivity.instance(), "header_failure.png", 
									notice.text, null, null, notice.action);
							dialogView.show();
						}
					}
					else {
						showMandatoryDialog(notice);
					}
				}
			}
		}
		// Cleared so each notice is shown only once.
		GameContext.instance().mandatoryNotices = null;
	}

	public boolean canUpdateGameData() {
		// Game data may be updated while the home screen is current, or at any time before the
		// first load.
		return AppBase.instance().currentActivity() instanceof HomeActivityBase || !hasLoaded;
	}

	public void saveFarmStateToServer() {
		// Nothing is sent while the network is down. syncTime is updated on every pass, even when
		// no change events are queued and no request is made.
		if(isNetworkAlive)
		{
			syncTime = System.currentTimeMillis()/1000;
			if(GameContext.instance().hasChangeEvents())
				StormApi.instance().applyChanges(new StormApiRequestDelegate() { public void apiCalledWithResult(StormHashMap callResult) {
					receiveSaveFarmStateResponse(callResult);
				}});
		}
	}
	
	public void receiveSaveFarmStateResponse(StormHashMap callResult) {
		if(StormApi.callSucceeded(callResult)) {
			if(!callResult.getBoolean("success")) {
				// A connection error shows the connection message; any other failure shows the
				// out-of-sync dialog.
				if(callResult.getBoolean("connectionError"))
					showConnectionError("Call Error");
				else
					DialogManager.instance().showDialog(currentActivity(), "dialogOutOfSync");
			} else {
				// The response is handled only if no change events are queued when it arrives.
				// Otherwise it is dropped, and the next timed save sends the queued events.
				if(!GameContext.instance().hasChangeEvents())
					GameController.instance().handleSaveFarmStateResponse(callResult);
			}
		}		
	} 

	
	@Override
	public void loadSound() {
		super.loadSound();
		
		// Each sound is loaded into the pool, and its id is stored both in a static field and in
		// loadedSounds under its name. The loaded flag is switched on only after all four are
		// queued.
		toolsSlideSound = soundPool.load(this, R.raw.action_menu_slide_in, 1);
		loadedSounds.put("action_menu_slide_in", toolsSlideSound);
		
		menuSlideOutSound = soundPool.load(this, R.raw.main_menu_slide_out, 1);
		loadedSounds.put("main_menu_slide_out", menuSlideOutSound);
		
		menuSlideInSound = soundPool.load(this, R.raw.main_menu_slide_in, 1);
		loadedSounds.put("main_menu_slide_in", menuSlideInSound);

		menuFlipOverSound = soundPool.load(this, R.raw.main_menu_flip, 1);
		loadedSounds.put("main_menu_flip", menuFlipOverSound);
		
		ConfigManager.instance().turnOn(ConfigManager.C_SOUNDS_LOADED);
	}
	
	/**
	 * Sound pool ids used by page transitions, such as menuSlideInSound in the offers screen; they
	 * are zero until loadSound runs.
	 */
	public static int toolsSlideSound;
	public static int menuSlideOutSound;
	public static int menuSlideInSound;
	public static int menuFlipOverSound;
	
}
