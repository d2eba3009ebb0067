/*
 * Acts as the singleton game controller. Its constructor points the current DriveScene's camera
 * straight down at a fixed point and sets an update rate of 60. Each frame, updateGameState
 * advances the base state, refreshes a registered header delegate and processes input. It routes
 * navigation between the home and game activities for slot machine selection, returning to the
 * lobby, connection errors and screen on/off. It also turns nonzero request error codes and
 * session timeouts in server results into connection-error messages.
 */
package com.belratix.app.controllers;

import android.view.ViewGroup;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.HomeActivity;
import com.belratix.app.model.SlotMachine;
import com.belratix.app.model.SlotMachineManager;
import com.belratix.app.utilities.GameUtils;
import com.belratix.app.views.GameHeaderView;
import com.belratix.base.ConfigManager;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.casual.controllers.AppBase;
import com.belratix.casual.controllers.GameControllerBase;
import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.TextureManager;

import java.util.ArrayList;
import java.util.Locale;

public class GameController extends GameControllerBase
{
  /**
   * Created lazily by instance() and then shared; the constructor touches
   * DriveEngine.currentScene, so that scene must exist before the first instance() call.
   */
  protected static GameController instance = null;
  public GameHeaderView.GameHeaderViewRefreshDelegate gameHeaderViewRefreshDelegate;
  protected int lastGameStateUpdateTime;

  public static GameController instance()
  {
    if(instance == null)
    {
      instance = new GameController();
    }
    return instance;
  }
  
  public GameController()
  {
    DriveScene scene = DriveEngine.currentScene;
    scene.camera.cameraType = Camera.CameraType.Camera3d;
    scene.camera.setNearPlane(100.0f);
    scene.camera.setFarPlane(1000.0f);
    // Position and target share x=480 and z=320 and differ only in y, so the camera looks straight
    // down from 765 units away, a distance between the near plane (100) and the far plane (1000).
    scene.camera.position.set(480.0f, 765.0f, 320.0f);
    scene.camera.target.set(480.0f, 0.0f, 320.0f);
    scene.camera.animateToPosition.set(scene.camera.target);
    scene.topGradientColor = GameUtils.BG_COLOR;
    // Both gradient colours equal BG_COLOR, which gives a flat background.
    scene.bottomGradientColor = scene.topGradientColor;
    scene.drawBorder = true;

	setUpdateRate(60.0f);
  }
  
  /**
   * Fits a 480x320 (3:2) box inside the native screen while keeping that aspect ratio; the
   * comparison cross-multiplies so it needs no division. For example, at 1920x1080,
   * 480*1080=518400 < 320*1920=614400, so the width becomes 1080/0.6667=1620, giving 1620x1080. At
   * 1024x768 the test fails and the height becomes (int)(1024*0.6667)=682. The passed params
   * object is changed and returned.
   */
  public ViewGroup.LayoutParams getLayoutParamsWithIOSRatio(ViewGroup.LayoutParams layoutParams) {
		int iosWidth = 480;
		int iosHeight = 320;
		float iosRatio = (float)iosHeight / iosWidth;
		int androidHeight = ScreenMetrics.nativeHeight;
		int androidWidth = ScreenMetrics.nativeWidth;
		if (iosWidth * androidHeight < iosHeight * androidWidth) {
			androidWidth = (int) (androidHeight / iosRatio);
		} else {
			androidHeight = (int) (androidWidth * iosRatio);
		}
		layoutParams.height = androidHeight;
		layoutParams.width = androidWidth;
		return layoutParams;
	}
  
  @Override
  public void updateGameState(double timeElapsed) {
    // The base update runs first, so the header refresh and input handling see the state already
    // advanced for this frame.
    super.updateGameState(timeElapsed);
  	if (gameHeaderViewRefreshDelegate != null) {
  		gameHeaderViewRefreshDelegate.refreshHeader();
  	}  
    processUserInput();
  }
  
  @Override
  public boolean isLoginRequired() {
    return ConfigManager.instance().boolValue("CASUAL_LOGIN_REQUIRED");
  }

  public void useSlotMachine(int slotMachineId) {
    // The lookup happens before the placeholder-id checks; for the coming-soon and downloading
    // ids, its result is not used.
    SlotMachine slotMachine = SlotMachineManager.instance().slotMachineForId(slotMachineId);

    if (slotMachineId == GameUtils.COMING_SOON_SLOT_MACHINE_ID) {
      MessageDialogView.getViewWithFailureMessage(AppBase.instance().currentActivity(),
          "Coming soon!").show();
    } else if (slotMachineId == GameUtils.DOWNLOADING_SLOT_MACHINE_ID) {
      MessageDialogView.getViewWithFailureMessage(AppBase.instance().currentActivity(),
          "Downloading. Please wait...").show();
    } else if(slotMachine.isUnlocked()) {
      // The index is stored under "GameActivity"/"slotMachineIndex" before the jump is requested.
      CallCenter.set("GameActivity", "slotMachineIndex", slotMachineId);
      AppBase.jumpToPage("GameActivity", 0, 0, AppBase.menuFlipOverSound);
      GameActivity gameActivity = CallCenter.getGameActivity();
      // The manager and activity are switched only when a game activity already exists; otherwise
      // only the stored index and the jump take effect.
      if(gameActivity != null) {
    	  SlotMachineManager.instance().useSlotMachine(slotMachineId);
    	  gameActivity.useSlotMachine();
      }
      // Unused textures are pruned on every successful selection, whether or not a game activity
      // existed.
      TextureManager.instance.removeUnusedTextures(false);
    } else {
      MessageDialogView.getViewWithFailureMessage(AppBase.instance().currentActivity(), "This slot machine is locked at this time. Play more to level up and unlock it!").show();
    }
  }
  
  public void goToLobby () {
    // The game activity is told it is done with the machine before the jump to the home page.
    CallCenter.getGameActivity().doneUsingSlotMachine();
    AppBase.jumpToPage("HomeActivity", 0, 0, AppBase.menuFlipOverSound);
  }
  
  public void goToLobbyAndLogin() {
    goToLobby();
    // Login starts only after the lobby jump has been requested.
    AppBase.instance().login();
  }
  
  @Override
  public void hideConnectionError() {
    // Navigation happens only once the app has loaded: the processing indicator is cleared, then a
    // nonzero slotMachineId returns to the game and zero returns to home.
    if (AppBase.hasLoaded) {
      ViewUtil.setProcessing(false);
    
      if (SlotMachineManager.instance().slotMachineId() != 0) {
        AppBase.jumpToPage("GameActivity", 0, 0, AppBase.menuFlipOverSound);
      } else {
        AppBase.jumpToPage("HomeActivity", 0, 0, AppBase.menuFlipOverSound);
      }
    }
    // skipCheckpoint is cleared in both cases, whether or not the app has loaded.
    HomeActivity.instance().skipCheckpoint = false;
  }
  
  @Override
  public void connectionErrorWillShow() {
    GameUtils.playErrorSound();
  }
  
  @Override
  public void willReceiveResult (StormHashMap data) {
      super.willReceiveResult(data);
      
      // A nonzero request code ends handling here, so the server code is never checked. The code
      // -1999 also shows mandatory notices first; any code is formatted with the English locale,
      // so 503 becomes "Request Error 503".
      int requestErrorCode = data.getInt("requestErrorCode");
      String errorString = null;
      if (requestErrorCode != 0) {
        if (requestErrorCode == -1999) {
          AppBase.instance().displayMandatoryNotices();
        }
        errorString = String.format(Locale.ENGLISH, "Request Error %d", requestErrorCode);
        AppBase.instance().showConnectionError(errorString);
        return;
      }
      
      String serverErrorCode = data.getString("serverErrorCode");
      
    	// Only "sessionTimeOut" shows an error, "Server Error sessionTimeOut"; calling equals on
    	// the literal also handles a null server code, and any other server code passes with
    	// nothing shown.
    	if ("sessionTimeOut".equals(serverErrorCode)) {
    	  errorString = String.format(Locale.ENGLISH, "Server Error %s", serverErrorCode);
        AppBase.instance().showConnectionError(errorString);
        return;
      }
    }
  
  @Override
  public ArrayList<Object> texturesToPreload () {
    // Only the loading item texture is listed for preloading.
    ArrayList<Object> texturesArray = new ArrayList<Object>();
    texturesArray.add("itemLoading.s8i");
    return texturesArray;
  }
  
  @Override
  protected void screenIsOn() {
    // Resumes when the game was not stopped or the home activity is active: the flag is cleared
    // and home goes to its first page before gameDidResume runs.
    if (!isGameStopped || HomeActivity.instance().isActive()) {
      isGameStopped = false;
      HomeActivity.instance().jumpToFirstPage();
      gameDidResume();
    }
  }
  
  @Override
  public void gameStopped() {
    // The keep-screen flag is released only when a game activity exists; home returns to its first
    // page before the base gameStopped runs.
    if (CallCenter.getGameActivity() != null) {
      CallCenter.getGameActivity().keepScreen(false);
    }
    HomeActivity.instance().jumpToFirstPage();
    super.gameStopped();
  }
}
