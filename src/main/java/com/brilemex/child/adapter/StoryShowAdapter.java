/*
 * Binds media-show items into list rows showing a cover image, title, child name, school name,
 * play, vote and comment counts, and a praise toggle. The constructor reads the stored member uid
 * once. getView checks that uid against each item's comma-separated upvote list to pick the filled
 * or outline icon, then stores the position and that state as tags on the praise view. onClick
 * reads the tags back, sends an upvote or downvote through API, and on success notifies the
 * PraiseHandler and removes the cached media entry. setmPraiseListener must be called before any
 * praise request succeeds, because success calls the handler directly.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultMediaShow;
import com.brilemex.child.helper.PraiseHandler;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.http.AjaxParams;

public class StoryShowAdapter extends OneDataSourceAdapter<ResultMediaShow.Medias> implements View.OnClickListener{
	private static final String TAG = "childedu."+StoryShowAdapter.class.getSimpleName();
	private Context mContext;
	private String mUserId;
	private PraiseHandler mPraiseListener;
	public void setmPraiseListener(PraiseHandler mPraiseListener) {
		this.mPraiseListener = mPraiseListener;
	}

	/**
	 * The uid is read from the app context's shared preferences only here, so every row is
	 * compared against the member stored when the adapter was built.
	 */
	public StoryShowAdapter(Context context){
		mContext = context;
        Context appContext = ApplicationHolder.getInstance().getContext();
		RegInfo regInfo = Utilities
                .getMemberInfoFromSharedPreferences(appContext);
        mUserId = regInfo.uid;
	}
	@Override
	public int getCount() {
		return getDataSource().size();
	}

	@Override
	public Object getItem(int position) {
		return getDataSource().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is built only for a freshly inflated row. Recycled rows reuse it through the
		// view tag, so every field below must be reset on each bind.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_story_show,null);
			holder.coverImage = (ImageView) convertView.findViewById(R.id.item_story_show_iv);
			holder.titleText = (TextView) convertView.findViewById(R.id.item_story_show_name_tv);
			holder.authorNameText = (TextView) convertView.findViewById(R.id.item_story_show_author_name_tv);
			holder.playCountText = (TextView) convertView.findViewById(R.id.item_story_show_play_count_tv);
			holder.praiseCountText = (TextView) convertView.findViewById(R.id.item_story_show_praise_count_tv);
			holder.commentCountText = (TextView) convertView.findViewById(R.id.item_story_show_comment_count_tv);
			holder.kindergartenNameText = (TextView) convertView.findViewById(R.id.item_story_show_kindergarten_name_tv);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ResultMediaShow.Medias media = getDataSource().get(position);
		if(media != null){
			if(!Util.isNullOrNil(media.getImage_url())){
				ImageLoader.getInstance().displayImage(media.getImage_url(), holder.coverImage, Utilities.getAppDataListOptions());
			}else{
				holder.coverImage.setImageResource(R.drawable.ic_story_show_default);
			}
			if (!Util.isNullOrNil(media.getTitle())) {
				holder.titleText.setText(media.getTitle());
			}else{
				// A single space is written instead of leaving the field untouched, so a recycled
				// row never shows an earlier item's title. The author and school fields below
				// follow the same rule.
				holder.titleText.setText(" ");
			}
			if (!Util.isNullOrNil(media.getChild_name())) {
				holder.authorNameText.setText(media.getChild_name());
			}else{
				holder.authorNameText.setText(" ");
			}
			
			if (!Util.isNullOrNil(media.getSchool_name())) {
				holder.kindergartenNameText.setText(Util.nullAsNil(media.getSchool_name()));
			}else{
				holder.kindergartenNameText.setText(" ");
			}
	        
			// The counts are concatenated with "" to get a String. Passing an int to setText would
			// be read as a string resource id.
			holder.playCountText.setText(media.getPlay_count()+"");
			holder.praiseCountText.setText(media.getVote_count()+"");
			holder.commentCountText.setText(media.getComment_count()+"");
			boolean isPraise = isPraise(media.getUpvote_user());
			if(isPraise){
				Utilities.setDrawableLeft(mContext, holder.praiseCountText, R.drawable.ic_tag_up_new_2_fill);
			}else{
				Utilities.setDrawableLeft(mContext, holder.praiseCountText, R.drawable.ic_tag_up_new_2);
			}
			// Both tags are rewritten on every bind, so a click on a recycled view uses this row's
			// position and praise state rather than the earlier row's.
			holder.praiseCountText.setTag(R.id.tag_position, position);
			holder.praiseCountText.setTag(R.id.tag_item,isPraise);
			holder.praiseCountText.setOnClickListener(this);
		}
 		return convertView;
	}
	/**
	 * Splits the list on commas and compares each entry with the stored uid. For example,
	 * "12,34,56" with uid "34" returns true on the second entry. A null or empty list returns
	 * false without splitting.
	 */
	private boolean isPraise(String praiseUsers){
		if(!Util.isNullOrNil(praiseUsers)){
			String[] stuffs = praiseUsers.split(",");
			if(stuffs == null || stuffs.length == 0){
				return false;
			}
			for (int i = 0; i < stuffs.length; i++) {
				String userId = stuffs[i];
				if(Util.nullAsNil(userId).equals(Util.nullAsNil(mUserId))){
					return true;
				}
			}
		}
		return false;
	}
	private class ViewHolder{
		ImageView coverImage;
		TextView titleText;
		TextView authorNameText;
		TextView kindergartenNameText;
		TextView playCountText;
		TextView praiseCountText;
		TextView commentCountText;
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.item_story_show_praise_count_tv){
			// The position comes from the tag written in getView. The range check covers a data
			// source that has shrunk since the row was bound.
			final int position = (Integer) v.getTag(R.id.tag_position);
			if (position >= 0 && position < getDataSource().size()) {
				final ResultMediaShow.Medias media = getDataSource().get(position);
				if (media != null) {
					String optType = "upvote";	//upvote:赞 downvote:取消赞
					// The tag holds the praise state at bind time: an already praised item sends
					// "downvote", otherwise "upvote" is sent.
					if((Boolean)v.getTag(R.id.tag_item)){
						optType = "downvote";
					}
					final String praiseType = optType;
					API.handlePraiseInMediaShow(
							Utilities.getUtypeInSchool(mContext),
							Util.isKindergarten(mContext),
							media.getMsg_id(),
							praiseType,
							new CallBack<ResultBase>() {
								@Override
								public void prepare(String url,	AjaxParams params) {
									showCancelableLoadingProgress(mContext, "");
								}
								@Override
								public void success(ResultBase ret) {
									Log.v(TAG, "handlePraiseInMediaShow success");		
									Utilities.showLongToast(mContext, R.string.operation_succeed);
									// The handler receives the operation type, 0, the position and
									// true. The adapter does not change its own data here; it only
									// removes the ACache entry keyed by the message id.
									mPraiseListener.onPraiseListener(praiseType,0,position,true);
									ApplicationHolder.getInstance().getACache().remove("cache_key_media_data_in_media_show_" + media.getMsg_id());
								}

								@Override
								public void failure(int errno, AppException e) {
									Log.v(TAG, "handlePraiseInMediaShow failure");
									Utilities.showShortToast(mContext, e.getErrorMessage());
								}
								
								@Override
								public void end() {
									// Closes the cancelable progress opened in prepare.
									dismissLoadingProgress(mContext);
								}

							});
				}
			}
		}
		
	}
}
