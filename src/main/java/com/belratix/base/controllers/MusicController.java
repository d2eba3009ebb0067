package com.belratix.base.controllers;

import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.casual.models.UserInfo;

/**
 * Background music. The secondary song (the lobby's or a machine's) plays, looping, while the
 * play state is Secondary and the user's music setting is on. A song is a file name whose base
 * name is a raw resource ("lobby/music/lobby_bg.mp3" plays raw lobby_bg); a song without one
 * stays silent.
 */
public class MusicController {
	public enum PlayState {
		Primary, Secondary
	}

	private static final String SECONDARY_KEY = "musicSecondary";
	private static final String PLAY_STATE_KEY = "musicPlayState";

	private static MusicController instance = null;

	private PlayState playState = PlayState.Primary;
	private String secondary;
	private String playingSong;
	private MediaPlayer player;
	private boolean syncedMusicOn;

	public static MusicController instance() {
		if (instance == null) {
			instance = new MusicController();
		}
		return instance;
	}

	/**
	 * Starts with the song saved by savePlaylistToDisk.
	 */
	private MusicController() {
		RootAppBase app = RootAppBase.instance();
		if (app != null && app.preferences != null) {
			secondary = app.preferences.getString(SECONDARY_KEY, null);
			playState = PlayState.valueOf(app.preferences.getString(PLAY_STATE_KEY, PlayState.Primary.name()));
		}
	}

	public void setSecondary(String music) {
		secondary = music;
	}

	public void setPlayState(PlayState state) {
		playState = state;
	}

	/**
	 * Starts, keeps or stops the music to match the music setting, the play state and the song.
	 */
	public void syncMusicSettings() {
		syncedMusicOn = isMusicOn();
		String song = playState == PlayState.Secondary ? secondary : null;
		if (!syncedMusicOn || song == null) {
			releaseResource();
			return;
		}
		if (player != null && song.equals(playingSong)) {
			if (!player.isPlaying())
				player.start();
			return;
		}
		releaseResource();
		RootAppBase app = RootAppBase.instance();
		String name = song.substring(song.lastIndexOf('/') + 1);
		if (name.lastIndexOf('.') >= 0)
			name = name.substring(0, name.lastIndexOf('.'));
		int resId = app.getResources().getIdentifier(name, "raw", app.getPackageName());
		if (resId == 0)
			return;
		try {
			player = MediaPlayer.create(app, resId);
		} catch (RuntimeException e) {
			player = null;
		}
		if (player == null)
			return;
		playingSong = song;
		player.setLooping(true);
		player.start();
	}

	/**
	 * Runs each frame of the game loop: a change of the music setting takes effect here.
	 */
	public void handleFrame(double timePassed) {
		if (isMusicOn() != syncedMusicOn)
			syncMusicSettings();
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public void savePlaylistToDisk() {
		SharedPreferences.Editor editor = RootAppBase.instance().preferences.edit();
		editor.putString(SECONDARY_KEY, secondary);
		editor.putString(PLAY_STATE_KEY, playState.name());
		editor.commit();
	}

	public void releaseResource() {
		if (player != null) {
			player.release();
			player = null;
			playingSong = null;
		}
	}

	private static boolean isMusicOn() {
		UserInfo userInfo = GameContext.instance().userInfo;
		return userInfo != null && userInfo.isMusicSoundEnabled();
	}
}
