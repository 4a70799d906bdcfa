/*
 * Keeps three page settings on top of DailyIntroduceListAdapter's rows: a show type and an
 * isFromKindergarten flag given at construction, and a parent type id set later.
 * setmShouldHideDesc turns a hide flag into the parent's visibility setting.
 */
package com.zennotra.kindergarten;

import android.content.Context;

import com.brilemex.child.activity.DailyIntroduceListAdapter;

/**
 * The media list of a series or media type page. Its rows are those of DailyIntroduceListAdapter
 * (thumbnail, name, play count, duration, lock, badge, flag); a row is played through
 * MediaPlayerActivity, so the list itself holds no player.
 */
public class MediaInfoListAdapter extends DailyIntroduceListAdapter {
	private static final String TAG = "childedu.MediaInfoListAdapter";

	private int mMediaShowType;
	private boolean mIsFromKindergarten;
	private int mParentTypeId;

	public MediaInfoListAdapter(Context context, int mediaShowType, boolean isFromKindergarten) {
		super(context);
		mMediaShowType = mediaShowType;
		mIsFromKindergarten = isFromKindergarten;
	}

	public void setMediaShowType(int mediaShowType) {
		mMediaShowType = mediaShowType;
	}

	/**
	 * The constructor never sets this field, so it stays 0 until this setter is called.
	 */
	public void setmParentTypeId(int parentTypeId) {
		mParentTypeId = parentTypeId;
	}

	/**
	 * The flag is inverted, so passing true calls setmDescVisible(false).
	 */
	public void setmShouldHideDesc(boolean shouldHideDesc) {
		setmDescVisible(!shouldHideDesc);
	}

	/**
	 * Called when the page closes. The rows play nothing themselves (playback goes through
	 * MediaPlayerActivity and keeps running in the background), so there is nothing to stop here.
	 */
	public void stopAudio() {
	}
}
