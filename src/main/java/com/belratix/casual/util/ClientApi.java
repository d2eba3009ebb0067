/*
 * Records user setting changes. Each setter builds a UserInfoChangeEvent stamped with the game
 * context's current time, queues it on GameContext, and writes the same value into the shared user
 * info. The music and sound-effect toggles go through the boolean setUserInfo, then also set the
 * matching soundSettings flag and call cache() on the context. The getters read those flags back.
 * All state lives in the GameContext singleton, reached through ClientApi's own lazily created
 * instance.
 */
package com.belratix.casual.util;

import com.belratix.app.model.GameContext;
import com.belratix.casual.models.ChangeEvent;

public class ClientApi {
    
    static ClientApi instance = null;
    
    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static ClientApi instance() {
        if (instance == null) {
            instance = new ClientApi();
        }
        return instance;
    }
    
    public void changeMusicSetting(boolean isMusicOn) {
        // The event key string names the same setting as the soundSettings field set below, so the
        // queued event and the stored flag describe one change.
        setUserInfo(isMusicOn, "isMusicSoundEnabled");
        GameContext.instance().userInfo.soundSettings.isMusicSoundEnabled = isMusicOn;
        GameContext.instance().cache();
    }
    
    public boolean isMusicOn() {
        return GameContext.instance().userInfo.soundSettings.isMusicSoundEnabled;
    }
    
    public void changeSoundEffectSetting(boolean isSoundEffectOn) {
        setUserInfo(isSoundEffectOn, "isEffectsSoundEnabled");
        GameContext.instance().userInfo.soundSettings.isEffectsSoundEnabled = isSoundEffectOn;
        GameContext.instance().cache();
    }
    
    public boolean isSoundEffectOn() {
        return GameContext.instance().userInfo.soundSettings.isEffectsSoundEnabled;
    }


    /**
     * Works like the boolean setUserInfo, but stores the value in userInfo.userData rather than in
     * userInfo itself.
     */
    public void setUserData(boolean val, String key) {
        ChangeEvent.UserInfoChangeEvent changeEvent = new ChangeEvent.UserInfoChangeEvent();
        changeEvent.time = GameContext.instance().now();
        changeEvent.setting = key;
        // Booleans are sent as the text "1" or "0", e.g. true gives "1".
        changeEvent.value = val ? "1" : "0";
        GameContext.instance().addChangeEvent(changeEvent);
        GameContext.instance().userInfo.userData.setValue(key, val);
    }

    public void setUserInfo(boolean val, String key) {
        ChangeEvent.UserInfoChangeEvent changeEvent = new ChangeEvent.UserInfoChangeEvent();
        changeEvent.time = GameContext.instance().now();
        changeEvent.setting = key;
        changeEvent.value = val ? "1" : "0";
        GameContext.instance().addChangeEvent(changeEvent);
        GameContext.instance().userInfo.setValue(key, val);
    }
    
    public void setUserInfo(int val, String key) {
        ChangeEvent.UserInfoChangeEvent changeEvent = new ChangeEvent.UserInfoChangeEvent();
        changeEvent.time = GameContext.instance().now();
        changeEvent.setting = key;
        // Integers are sent as decimal text, e.g. 250 gives "250".
        changeEvent.value = String.valueOf(val);
        GameContext.instance().addChangeEvent(changeEvent);
        GameContext.instance().userInfo.setValue(key, val);
    }

}
