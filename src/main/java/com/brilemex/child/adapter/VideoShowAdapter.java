/*
 * Shows a list of video-show messages, each with avatar, name, collapsible text, send time, a
 * delete link and, for video items, a thumbnail area and share icon. The adapter is its own click
 * listener: getView stores the row position on the delete view and the item on the share and video
 * views, and onClick dispatches by view id and reads those tags back. Delete asks for
 * confirmation, calls API.deleteVideoShowMsg and, on success, removes the item from the data
 * source, refreshes the list and removes the ACache entry under the key given to the constructor.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.VideoPlayActivity;
import com.brilemex.child.activity.alert.AlertShareActivity;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultSchoolShareMsg;
import com.brilemex.child.entity.ResultVideoShowMsg;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.CollapsibleTextView;
import com.brilemex.child.view.dialog.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.http.AjaxParams;

public class VideoShowAdapter extends OneDataSourceAdapter<ResultVideoShowMsg.VideoShowMsg> implements View.OnClickListener{

	private static final String TAG = "childedu.VideoShowAdapter";
	
	private Context mContext;
	/**
	 * Key whose ACache entry is removed after a successful delete; a null or empty key skips that
	 * step.
	 */
	private String mCacheKey;
	
	public VideoShowAdapter(Context context,String cacheKey) 
	{
		mContext = context;
		mCacheKey = cacheKey;
	}
	
	/**
	 * Child views of one row, kept in the row's tag so recycled rows skip the lookups.
	 */
	private class ViewHolder
	{
		ImageView avatarImage,thumbImage,shareImage;
		TextView  nicknameView,timeView,deleteView;
		CollapsibleTextView contentView;
		RelativeLayout videoLayout;
	}
	
	@Override
	public int getCount() 
	{
		return this.getDataSource().size();
	}

	@Override
	public Object getItem(int position) 
	{
		return this.getDataSource().get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder viewHolder;
		
		if(convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video_show, null);
			
			viewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.item_video_show_avatar_iv);
			viewHolder.nicknameView = (TextView) convertView.findViewById(R.id.item_video_show_nickname_tv);
			viewHolder.contentView = (CollapsibleTextView) convertView.findViewById(R.id.item_video_show_content_ctv);
			viewHolder.thumbImage = (ImageView) convertView.findViewById(R.id.item_video_show_thumb_iv);
			viewHolder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.item_video_show_video_rl);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.item_video_show_time_tv);
			viewHolder.deleteView = (TextView) convertView.findViewById(R.id.item_video_show_delete_tv);
			viewHolder.shareImage = (ImageView) convertView.findViewById(R.id.item_video_show_share_iv);
			
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A null item leaves the recycled row's views and listeners as the previous item set them.
		final ResultVideoShowMsg.VideoShowMsg item = getDataSource().get(position);
		if(item != null)
		{
			if(!Util.isNullOrNil(item.getAvatar()))
			{
				ImageLoader.getInstance().displayImage(item.getAvatar(), viewHolder.avatarImage,Utilities.getAvatarOptions(true));
			}
			
			String name;
			// The nickname is preferred; otherwise the user name, passed through Util.nullAsNil
			// before setText.
			if(!Util.isNullOrNil(item.getNick_name()))
			{
				name = item.getNick_name();
			}
			else
			{
				name = Util.nullAsNil(item.getUser_name());
			}
			viewHolder.nicknameView.setText(name);
		
			// The text area is shown only for non-empty content and hidden otherwise, resetting
			// any state left by a recycled row.
			if(!Util.isNullOrNil(item.getContent()))
			{
				viewHolder.contentView.setText(item.getContent(), null);
				viewHolder.contentView.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.contentView.setVisibility(View.GONE);
			}
			
			// isVideo toggles the video area and the share icon together, so rows without video
			// offer no share.
			if(item.isVideo())
			{
				viewHolder.videoLayout.setVisibility(View.VISIBLE);
				viewHolder.shareImage.setVisibility(View.VISIBLE);
				
				if(!Util.isNullOrNil(item.getVideo_cover()))
				{
					ImageLoader.getInstance().displayImage(item.getVideo_cover(), viewHolder.thumbImage,Utilities.getOptions());
				}
			}
			else
			{
				viewHolder.videoLayout.setVisibility(View.GONE);
				viewHolder.shareImage.setVisibility(View.GONE);
			}
			
			viewHolder.timeView.setText(Utilities.showDateInfo(item.getSend_time()));
			
			// The delete view carries an Integer position, while the share and video views carry
			// the item; onClick casts each tag according to the view id.
			viewHolder.deleteView.setTag(Integer.valueOf(position));
			viewHolder.deleteView.setOnClickListener(this);
			
			viewHolder.shareImage.setTag(item);
			viewHolder.shareImage.setOnClickListener(this);
			
			viewHolder.videoLayout.setTag(item);
			viewHolder.videoLayout.setOnClickListener(this);
		}
		
		return convertView;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.item_video_show_share_iv)
		{
			ResultVideoShowMsg.VideoShowMsg item = (ResultVideoShowMsg.VideoShowMsg) v.getTag();
			if(item != null && !Util.isNullOrNil(item.getVideo_link()))
			{
				// Example: msg id 42 gives SHOP_API_PREFIX_WEB followed by
				// "/mobile/common_app.php?id=42&is_kid=0". Sharing only starts when the item has a
				// non-empty video link.
				String url = ConstantCode.SHOP_API_PREFIX_WEB + "/mobile/common_app.php?id=" + item.getMsg_id() + "&is_kid=0";
				
				Intent i = new Intent(mContext, AlertShareActivity.class);

				String shareContent ;
				String shareTitle ;
				// Empty content uses fixed title and body texts; otherwise the content serves as
				// both title and body.
				if( Util.isNullOrNil(item.getContent()) ){
					shareContent = "快来看看宝贝的精彩瞬间吧";
					shareTitle = "分享了一个有意思的视频";
				}else{
					shareContent =item.getContent() ;
					shareTitle = shareContent;
				}
				
				i.putExtra("ShareImg", Util.nullAsNil(item.getVideo_cover()));
				i.putExtra("ShareUrl", url);
				i.putExtra("ShareContent", shareContent);
				i.putExtra("ShareTitle", shareTitle);
				mContext.startActivity(i);
			}
		}
		else if(v.getId() == R.id.item_video_show_video_rl)
		{
			ResultSchoolShareMsg.SchoolShareMessage item = (ResultSchoolShareMsg.SchoolShareMessage) v.getTag();
			if(item != null)
			{
				Intent  intent = new Intent(mContext,VideoPlayActivity.class);
				intent.putExtra("item", item);
				mContext.startActivity(intent);
			}
		}
		else if(v.getId() == R.id.item_video_show_delete_tv)
		{
			// The position is the one stored at bind time and is reused inside the success
			// callback to remove the item.
			final int position = (Integer) v.getTag();
			final ResultVideoShowMsg.VideoShowMsg item = (ResultVideoShowMsg.VideoShowMsg) getItem(position);
			if(item != null)
			{
				// Touching outside does not close the dialog, so only its two buttons decide.
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setMessage(mContext.getString(R.string.delete_confirm_tips));
				builder.setTitle("");
				builder.setPositiveButton(R.string.delete,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// The dialog closes before the request starts; progress is then
								// shown by prepare and hidden by end.
								dialog.dismiss();
								try {
									API.deleteVideoShowMsg(item.getMsg_id(), new CallBack<ResultBase>() {

										@Override
										public void prepare(String loadingTips,AjaxParams params)
										{
											showCancelableLoadingProgress(mContext, mContext.getString(R.string.delete));
										}

										@Override
										public void success(ResultBase t) 
										{
											Log.i(TAG,"deleteVideoShowMsg success");
											
											// Removing by the captured position and calling
											// notifyDataSetChanged makes the list rebind with the
											// remaining items.
											getDataSource().remove(position);
											notifyDataSetChanged();
											
											if(!Util.isNullOrNil(mCacheKey))
											{
												ApplicationHolder.getInstance().getACache().remove(mCacheKey);
											}
											
											Utilities.showShortToast(mContext, mContext.getString(R.string.delete_success));
										}

										@Override
										public void failure(int errorNo,AppException ex) 
										{
											Log.i(TAG,"deleteVideoShowMsg failure, %s", ex.getErrorMessage());
											// The server's error message is formatted into the
											// delete_failure string for the toast.
											Utilities.showShortToast(mContext, String.format(mContext.getString(R.string.delete_failure), ex.getErrorMessage()));
										}

										@Override
										public void end() 
										{
											dismissLoadingProgress(mContext);
										}
										
									});
								} catch (Exception e) {
									// An exception while starting the request is only logged; no
									// toast is shown.
									Log.e(TAG,"ex in deleteSchoolShareMsg, %s",e.getMessage());
									e.printStackTrace();
								}
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
				CustomDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}
	}
}
