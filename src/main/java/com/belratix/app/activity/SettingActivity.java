/*
 * Drives the settings screen. onCreate inflates the layout, hides the reset, cache, metadata, file
 * and user-id controls, and wires the music, effects and bonus-notification checkboxes plus the
 * close and help buttons. It also fills the version and support-ID labels. updateSettings then
 * sets each checkbox from ClientApi and the shared GameContext user data, and each checkbox click
 * writes its new state back. Closing plays a tap sound and jumps to the home page.
 */
package com.belratix.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.MusicController;
import com.belratix.base.util.GameContextOfflineCacheManager;
import com.belratix.casual.StormApi;
import com.belratix.casual.activity.S8Activity;
import com.belratix.casual.controllers.AppBase;
import com.belratix.casual.models.UserInfo;
import com.belratix.casual.util.ClientApi;

public class SettingActivity extends S8Activity
{
  private CheckBox musicSwitch;
  private CheckBox effectsSwitch;
  private CheckBox notifyBonusSwitch;
  private Button resetButton;
  private ImageButton closeButton;
  private Button helpFAQButton;
  private TextView versionLabel;
  private TextView uidLabel;
  private TextView mobIdLabel;
  protected View corruptCacheButton;
  protected View deleteMetaButton;
  protected View deleteFilesButton;
  
  @Override
  public void onCreate() {
    super.onCreate();
    // setContentView must run before the findViewById calls below, because they look views up in
    // the inflated layout; a subclass can supply a different layout through getLayout.
    setContentView(getLayout());
    
    corruptCacheButton = findViewById(R.id.corrupt_cache_button);
    deleteMetaButton = findViewById(R.id.delete_meta_button);
    deleteFilesButton = findViewById(R.id.delete_files_button);

    resetButton = (Button) findViewById(R.id.reset_button);
    // The reset, cache, metadata and files controls start INVISIBLE, so they still take up layout
    // space but cannot be seen or tapped.
    resetButton.setVisibility(View.INVISIBLE);
    corruptCacheButton.setVisibility(View.INVISIBLE);
    deleteMetaButton.setVisibility(View.INVISIBLE);
    deleteFilesButton.setVisibility(View.INVISIBLE);
    
    uidLabel = (TextView) findViewById(R.id.uid_label);
    resetButton.setVisibility(View.INVISIBLE);
    uidLabel.setVisibility(View.INVISIBLE);
    
    musicSwitch = (CheckBox) findViewById(R.id.music_switch);
    // Each checkbox listener reads isChecked, which on a CheckBox click already holds the toggled
    // state by the time onClick runs.
    musicSwitch.setOnClickListener(new View.OnClickListener() {
        @Override
      public void onClick(View v) {
    	  changeMusicState(v);
        }
    });
    
    effectsSwitch = (CheckBox) findViewById(R.id.effects_switch);
    effectsSwitch.setOnClickListener(new View.OnClickListener() {
        @Override
      public void onClick(View v) {
    	  changeEffectsState(v);
        }
    });
    
    notifyBonusSwitch = (CheckBox) findViewById(R.id.notify_bonus_switch);
    notifyBonusSwitch.setOnClickListener(new View.OnClickListener() {
        @Override
		  public void onClick(View v) {
			  changeNotifyBonusState(v);
		  }
    });

    closeButton = (ImageButton) findViewById(R.id.close_button);
    closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
      public void onClick(View v){
    	  dismissed();
      }
    });
    
    helpFAQButton = (Button) findViewById(R.id.HelpFAQ);
    helpFAQButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showHelpFAQView();
      }
    });
    
    versionLabel = (TextView) findViewById(R.id.version_label);
    versionLabel.setText(AppBase.getVersionName());

    // GameContext's userInfo must already be filled in here, since mobId is dereferenced and cast
    // to String; the label shows "Support ID: " followed by that id.
    UserInfo userInfo = GameContext.instance().userInfo;
    mobIdLabel = (TextView) findViewById(R.id.mid_label);
    mobIdLabel.setText("Support ID: " + (String)userInfo.mobId);
    
    // Checkbox states are set after the listeners are attached; setChecked does not fire an
    // OnClickListener, so this initial sync writes nothing back.
    updateSettings();
  }

  protected int getLayout() { 
    return R.layout.settings_activity;
  }

  /**
   * Music and effects states come from ClientApi, while the bonus-notification state comes from
   * the in-memory user data, so the two sources are read separately.
   */
  public void updateSettings(){
    UserInfo userInfo = GameContext.instance().userInfo;
    musicSwitch.setChecked(ClientApi.instance().isMusicOn());
    effectsSwitch.setChecked(ClientApi.instance().isSoundEffectOn());
    notifyBonusSwitch.setChecked(userInfo.userData.bonusNotificationEnabled);
  }
  
  protected void playTapSound() {
    AppBase.instance().playTapSound();
  }
  
  public void goBack(){
    dismissed();
  }
  
  public void clear() {
    unbindDrawables(getWindow().getDecorView().findViewById(android.R.id.content));
  }

  /**
   * Plays the tap sound, requests the jump home, and only then passes the root content view to
   * unbindDrawables through clear.
   */
  protected void dismissed() {
    playTapSound();
    AppBase.jumpToPage("HomeActivity", 0, 0, 0);
    clear();
  }

  protected void changeMusicState(View checkbox){
    boolean isMusicSwitchOn = musicSwitch.isChecked();
    ClientApi.instance().changeMusicSetting(isMusicSwitchOn);
    // After the setting is stored, MusicController is asked to sync so it picks up the stored
    // music value.
    MusicController.instance().syncMusicSettings();
  }
  
  void changeEffectsState(View checkbox) {
    boolean isEffectsSwitchOn = effectsSwitch.isChecked();
    ClientApi.instance().changeSoundEffectSetting(isEffectsSwitchOn);
  }

  protected void changeNotifyBonusState(View checkbox) {
	  boolean isNotifySwitchOn = notifyBonusSwitch.isChecked();
	  UserInfo userInfo = GameContext.instance().userInfo;
	  // Updates the shared in-memory user data first, so a later updateSettings shows the new
	  // value, then passes the value with the field name "bonusNotificationEnabled" to
	  // ClientApi.setUserData.
	  userInfo.userData.bonusNotificationEnabled = isNotifySwitchOn;
	  ClientApi.instance().setUserData(isNotifySwitchOn, "bonusNotificationEnabled");
  }

  protected void reset() {
    StormApi.instance().resetUser(null);
    AppBase.preferences().edit().clear().commit();
    GameContextOfflineCacheManager.instance().clear();
    dismissed();
	RootAppBase.instance().exit();
  }
  void showHelpFAQView(){
    playTapSound();
    // The help screen intent is looked up by name through CallCenter and started with the slide_up
    // animation and 0.
    Intent intent = CallCenter.getActivityIntent(this, "HelpActivity");
    startActivity(intent, R.anim.slide_up, 0);
  }
}
