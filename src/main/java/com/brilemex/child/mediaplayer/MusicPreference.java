/*
 * Reads and writes two ints in the private SharedPreferences file music_preference. Each getter
 * falls back to a default when nothing was saved, and each save uses commit, which writes before
 * returning.
 */
package com.brilemex.child.mediaplayer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the player's position in the play list and its play mode (Constant.PLAY_MODE_*) across
 * starts.
 */
public class MusicPreference {
	private static final String TAG = "childedu.MusicPreference";
	private static final String PREFERENCE_NAME = "music_preference";
	private static final String KEY_PLAY_POSITION = "play_position";
	private static final String KEY_PLAY_MODE = "play_mode";

	/**
	 * Keeps nothing; every method takes its own Context instead.
	 */
	public MusicPreference(Context context) {
	}

	public void savaPlayPosition(Context context, int position) {
		getPreferences(context).edit().putInt(KEY_PLAY_POSITION, position).commit();
	}

	public int getPlayPosition(Context context) {
		// With nothing saved, the position is 0, the first item in the list.
		return getPreferences(context).getInt(KEY_PLAY_POSITION, 0);
	}

	public void savaPlayMode(Context context, int playMode) {
		getPreferences(context).edit().putInt(KEY_PLAY_MODE, playMode).commit();
	}

	public int getPlayMode(Context context) {
		// With nothing saved, the mode is PLAY_MODE_AUTO_NEXT.
		return getPreferences(context).getInt(KEY_PLAY_MODE, Constant.PLAY_MODE_AUTO_NEXT);
	}

	private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
}
