/*
 * Base game controller that configures the shared scene and runs the per-update game logic. Each
 * update fires the timed selectors that are ready and then removes those that are no longer valid.
 * The timer setup adds a periodic server save and a frame-rate sampler. Tracking calls are queued
 * as change events, which the periodic save sends. Most remaining methods are empty hooks or
 * defaults for the app's GameController.
 */
package com.belratix.casual.controllers;

import android.view.View;

import com.belratix.app.AppConfig;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.MusicController;
import com.belratix.base.controllers.RootGameController;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.casual.StormApi;
import com.belratix.casual.models.ChangeEvent;
import com.belratix.casual.models.FpsTracker;
import com.belratix.casual.views.GLView;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveScene;

import java.util.ArrayList;
import java.util.Iterator;

public class GameControllerBase extends RootGameController {
	private static final long REPORT_CYCLE = 60000; // 60 sec =  1min
	private static final long REPORT_CYCLE_FOR_MEM_USAGE = 3000; // 3 sec
	private long reportTimeForMemUsage = 0;
	private long updates = 0;
	private long reportTime = 0;
	public long totalUpdates;

	protected GameControllerBase()
	{
		super();
		
		// The shared scene is configured once, when the controller is constructed.
		DriveEngine.currentScene = DriveScene.instance();
		DriveEngine.currentScene.resize(20, 20);
		DriveEngine.currentScene.setZoomMinByRatio(0.255f);
		DriveEngine.currentScene.setMinBoundsModifier(3);
		DriveEngine.currentScene.setZoom(300);
	}
	
	public boolean isLoginRequired() {
		return false;
	}
	
	public void processLoginResponse(StormHashMap callResult) {
		AppBase.instance().showDialogOnLogin();

		// On every login these page names are added to the list of activities that clear
		// drawables.
		AppConfig.activitiesThatClearDrawables.add("HomeActivity");
		AppConfig.activitiesThatClearDrawables.add("PayTableActivity");
		AppConfig.activitiesThatClearDrawables.add("GameActivity");
		AppConfig.activitiesThatClearDrawables.add("SettingActivity");
	}
	
	public void processUserInput() {
	}
	
	public void drawView(View view, double deltaTime) {		
	}
	
	@Override 
	public void updateGameState(double timePassed) {
		super.updateGameState(timePassed);
		
		totalUpdates++;
		MusicController.instance().handleFrame(timePassed);
		synchronized(timedSelectors)
		{
			// Firing works from a snapshot array, so a selector that changes timedSelectors while
			// running does not disturb this loop.
			Object[] selectorsToFire = timedSelectors.toArray();
			for(int i=0; i<selectorsToFire.length; i++)
			{
				GameLoopTimerSelector selector = (GameLoopTimerSelector)(selectorsToFire[i]);
				if(selector!=null && selector.isValid)
					selector.fireIfReady();
			}
			// A second pass removes the invalid selectors, including any that became invalid while
			// firing above.
			Iterator<GameLoopTimerSelector> it = timedSelectors.iterator();
			while(it.hasNext()) {
				GameLoopTimerSelector selector = it.next();
				if(!selector.isValid)
					it.remove();
			}
		}
	}
	
	public void updateFramePerSec() {
		GameActivity gamePage = CallCenter.getGameActivity();
		// A sample is taken only while the game activity and its GL view exist.
		if (gamePage != null) {
			GLView glView = gamePage.glview;
			if (glView != null) {
				float currentFPS = glView.getCurrentFrameRate();
				FpsTracker.instance.addSample(currentFPS);
			}
		}
	}
	
	@Override
	public void setupGameLoopTimer() {
		super.setupGameLoopTimer();
		
		// Registers the server save and the frame-rate sampler by name. They differ only in the
		// third timing argument, 3.0 versus 1.0.
		addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("App.saveFarmStateToServer()", new Runnable() { public void run() { AppBase.instance().saveFarmStateToServer(); }}, 0.0, 3.0, true));
		addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("GameController.updateFramePerSec()", new Runnable() { public void run() { GameController.instance().updateFramePerSec(); }}, 0.0, 1.0, true));
	}

	public ArrayList<Object> texturesToPreload() {
		return null;
	}
	
	public void endGameWithScore(int score) {
		StormApi.instance().sendUserInfo();
	}
	
	public void trackKey(String key, int value) {
		trackKey(key, String.valueOf(value));
	}
	/**
	 * The event is stamped with the game clock and queued in GameContext. The next periodic save
	 * sends it, because saving only calls the server when change events are queued.
	 */
	public void trackKey(String key, String value) {
		ChangeEvent.TrackerChangeEvent changeEvent = new ChangeEvent.TrackerChangeEvent();
		changeEvent.time = GameContext.instance().now();
		changeEvent.key = key;
		changeEvent.value = value;
		GameContext.instance().addChangeEvent(changeEvent);		
	}

	public int currentScore() {
		return 0;
	}

	public void tryingToReconnect() {
	}


	public void willReceiveResult(StormHashMap callResult) {
	}
	public void didReceiveResult(StormHashMap callResult) {
	}

	public int currentScore = 0;
	public boolean checkpointWasReached(boolean applied) {
		return false;
	}
	
	public void hideConnectionError() {
	}

	public void connectionErrorWillShow()
	{
		
	}

	public void loadGame() {
		// Starts the timer. AppBase calls this once, after the first successful login.
		timer.start();
	}

	public void handleSaveFarmStateResponse(StormHashMap callResult) {
	}
}
