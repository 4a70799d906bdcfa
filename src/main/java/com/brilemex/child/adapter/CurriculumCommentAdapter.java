/*
 * Lists the comments on a series, each with avatar, nickname, emoji-rendered text, time and star
 * rating, plus a delete action shown only on the viewer's own comments. One click listener is
 * built in the constructor and shared by every row. It reads the row position from the delete
 * button's tag set in getView, asks for confirmation, then calls the delete API with the series id
 * given to the constructor. On success it removes that entry, redraws the list, evicts the cached
 * data under cacheKey when one was given, and notifies the optional update listener.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultRecommendMediaComment;
import com.brilemex.child.fragment.SeriesCommentFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.view.emoji.MsgFaceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.http.AjaxParams;

public class CurriculumCommentAdapter extends OneDataSourceAdapter<ResultRecommendMediaComment.RecommendMediaComment> {

	private static final String TAG = "childedu.CurriculumCommentAdapter";
	private Context mContext;
	private View.OnClickListener mDeleteClickListener;
	/**
	 * Optional; while it is null, a successful delete only updates this adapter and the cache.
	 */
	private SeriesCommentFragment.UpdateListener mUpdateListener;

	/**
	 * mSeriesId and cacheKey are captured by the delete callback, so they stay fixed for the
	 * adapter's life; a null or empty cacheKey skips cache eviction.
	 */
	public CurriculumCommentAdapter(final Context mContext, final int mSeriesId, final String cacheKey) {
		this.mContext = mContext;
		mDeleteClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the row position written by getView; a view without it has no entry
				// to delete.
				if (v.getTag() == null) {
					return;
				}
				// position is final so the API callback below removes the same index that was
				// clicked.
				final int position = (Integer) v.getTag();
				final ResultRecommendMediaComment.RecommendMediaComment item = getDataSource().get(position);
				if (item == null) {
					return;
				}
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);  
	      	    builder.setMessage(mContext.getString(R.string.delete_confirm_tips));
	      	    builder.setTitle("");  
	      	    // Only the positive button sends the request, and it dismisses the dialog before
	      	    // starting; the negative button leaves the list unchanged.
	      	    builder.setPositiveButton(R.string.delete, new android.content.DialogInterface.OnClickListener() {  
	      	        @Override  
	      	        public void onClick(DialogInterface dialog, int which) {  
	      	            dialog.dismiss();
	      	          	try {
	      	          		// prepare shows a cancelable progress indicator and end dismisses it,
	      	          		// while success and failure handle only the outcome.
	      	          		API.deleteMediaCommentInSeriesId(Utilities.getUtypeInSchool(mContext), mSeriesId, item.getComment_id(), new CallBack<ResultBase>() {

								@Override
								public void prepare(String url, AjaxParams params) {
									showCancelableLoadingProgress(mContext, "");
								}

								@Override
								public void success(ResultBase t) {
									Log.i(TAG, "deleteMediaComment success");
									Utilities.showShortToast(mContext, R.string.operation_succeed);
									// The entry is removed before notifyDataSetChanged so the list
									// redraws without it. Evicting the ACache entry under cacheKey
									// keeps the removed comment from being read back from that
									// key.
									getDataSource().remove(position);
									notifyDataSetChanged();
									if (!Util.isNullOrNil(cacheKey)) {
										ApplicationHolder.getInstance().getACache().remove(cacheKey);
									}
									if (null != mUpdateListener) {
										mUpdateListener.onUpdate();
									}
								}

								@Override
								public void failure(int retCode, AppException e) {
									Log.e(TAG, "deleteMediaComment failure, code = %d, errormsg = %s", e.getCode(), e.getErrorMessage());
									Utilities.showShortToast(mContext, e.getErrorMessage());
								}

								@Override
								public void end() {
									dismissLoadingProgress(mContext);
								}
	      	          		});
	      	          	}catch (Exception e) {
							Log.e(TAG, "ex in deleteSchoolShareMsg, %s", e.getMessage());
							e.printStackTrace();
						}
	      	        }  
	      	    });  

	      	    builder.setNegativeButton(R.string.cancel,  new android.content.DialogInterface.OnClickListener() {  
	      	        @Override  
	      	        public void onClick(DialogInterface dialog, int which) {  
	      	            dialog.dismiss();  
	      	        }  
	      	    });  

	      	    CustomDialog dialog = builder.create();
	      	    // Touching outside does not dismiss the dialog, so the user has to pick delete or
	      	    // cancel.
	      	    dialog.setCanceledOnTouchOutside(false);
	      	    dialog.show();
			}
		};
	}

	public void setmUpdateListener(SeriesCommentFragment.UpdateListener mUpdateListener) {
		this.mUpdateListener = mUpdateListener;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_curriculum_comment, null);
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.item_curriculum_comment_iv);
			viewHolder.nickNameText = (TextView) convertView.findViewById(R.id.item_curriculum_comment_name_tv);
			viewHolder.contentText = (TextView) convertView.findViewById(R.id.item_curriculum_comment_content_tv);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.item_curriculum_comment_time_tv);
			viewHolder.deleteText = (TextView) convertView.findViewById(R.id.item_curriculum_comment_delete_tv);
			viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.item_curriculum_comment_score_rb);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ResultRecommendMediaComment.RecommendMediaComment info = getDataSource().get(position);
		if (info != null) {
			// An empty avatar URL sets the loading drawable directly, so a recycled row does not
			// keep the previous commenter's picture.
			if (!Util.isNullOrNil(info.getAvatar())) {
				ImageLoader.getInstance().displayImage(info.getAvatar(), viewHolder.avatar, Utilities.getAvatarOptions(true));
			}else {
				viewHolder.avatar.setImageResource(R.drawable.iv_loading);
			}
			
			viewHolder.nickNameText.setText(Util.nullAsNil(info.getNick_name()));

			MsgFaceUtils.handlerEmojiText(viewHolder.contentText, Util.nullAsNil(info.getContent()), 
					MsgFaceUtils.MODE_BRIEF_FACE, mContext,  new ForegroundColorSpan(mContext.getResources().getColor(R.color.mediumblue)), 0, 0);
			
			// add_time is shifted by the offset from Utilities.getTimeZoneOffset before
			// showDateInfo formats it.
			viewHolder.timeText.setText(Utilities.showDateInfo(info.getAdd_time() + Utilities.getTimeZoneOffset()));
			// The shared delete listener reads this tag. It is rewritten on every bind because a
			// recycled row can move to a different position.
			viewHolder.deleteText.setTag(position);
			viewHolder.deleteText.setOnClickListener(mDeleteClickListener);
			
			// Delete is visible only when judgeSelf accepts the comment's user id. Both branches
			// set the visibility so a recycled row does not keep the other state.
			if (Utilities.judgeSelf(info.getUser_id())) {
				viewHolder.deleteText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.deleteText.setVisibility(View.GONE);
			}
			viewHolder.ratingBar.setRating(info.getRank());
		}
		return convertView;
	}

	private class ViewHolder{
		ImageView avatar;
		TextView nickNameText;
		TextView contentText;
		TextView timeText;
		TextView deleteText;
		RatingBar ratingBar;
	}
}
