/*
 * Lists favourite entries. Each JSON object is either a forum thread (type 0) or an article (type
 * 1), and the two types use different keys for subject, reply count and date. getView reads the
 * fields with opt accessors, builds or reuses a ViewHolder, and binds the text and images. It also
 * stores the position under R.id.tag_item and makes the adapter the row's click listener. onClick
 * reads that tag back to open the matching detail screen. It then links UICallBackMgr to whatever
 * AdapterCallBack setCallback stored. The callback is read when updateUI fires, so it can be set
 * before or after the click.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.discover.HotDetailActivity;
import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.adapter2.PostListAdapter;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.ExpressionUtil;
import com.brilemex.child.helper.UICallBack;
import com.brilemex.child.helper.UICallBackMgr;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineLikeListAdapter extends CommonListAdapter implements View.OnClickListener 
{

	private static final String TAG = "MineLikeListAdapter";


	public MineLikeListAdapter(Context context, JSONArray jsonArray) 
	{
		super(context, jsonArray);
		this.mContext = context;
	}
	
	/**
	 * May stay null; the forwarding callback in onClick checks it at call time.
	 */
	private PostListAdapter.AdapterCallBack mCallback;
	public void setCallback(PostListAdapter.AdapterCallBack callback) {
		this.mCallback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		
		
		// tid starts as "0" and forumName as a fixed label, so these defaults show when the JSON
		// lacks them.
		String subject = null, dateline = null, tid = "0", 
				replyNum = null, avatar = null, viewNum = null, 
				author = null, forumName = "热点资讯", from = null, praiseNum = null,
				attachment = "";
		
		try {
			JSONArray attachments = null;
			
			JSONObject jsonObject = this.jsonArray.getJSONObject(position);
			
			// optInt gives 0 when "type" is absent, so a missing type is treated as a thread. Any
			// value other than 0 or 1 leaves subject, replyNum and dateline null.
			int type = jsonObject.optInt("type");
			
			author = jsonObject.optString("author");
			viewNum = jsonObject.optString("views");
			if (type == 0) {
				subject = jsonObject.optString("subject");
				subject = Utilities.forumDataFilterQQCode(subject);
				replyNum = jsonObject.optString("replies");
				dateline = jsonObject.optString("f_dateline");
			} else if (type == 1){
				subject = jsonObject.optString("title");
				replyNum = jsonObject.optString("commentnum");
				dateline = jsonObject.optString("a_dateline");
			}

			String tid_temp = jsonObject.optString("tid");
			if (tid_temp != null) {
				tid = tid_temp;
			}

			praiseNum = jsonObject.optString("praise");
			from = jsonObject.optString("from");

			JSONObject userObject = jsonObject.optJSONObject("user");
			if (userObject != null) {
				avatar = userObject.optString("avatar");
			}

			// isNull is true for both an absent key and a JSON null, so the default label stays in
			// either case.
			if (!jsonObject.isNull("forumname")) {
				forumName = jsonObject.optString("forumname");
			}
			if (!jsonObject.isNull("attachments")) {
				attachments = jsonObject.getJSONArray("attachments");
			}
			// Only the first attachment is used. An aid of "0" selects the common prefix, and any
			// other aid selects the other prefix. A missing "aid" key throws and is caught below.
			if (attachments != null && attachments.length() > 0) {
				JSONObject object = (JSONObject) attachments.get(0);//图片地址
				attachment = object.getString("attachment");
				String type2 = object.getString("aid");
				if(type2.equals("0")){
					attachment=ConstantCode.ATTACHMENTCOMMONPIC+attachment;
				}else{
					attachment=ConstantCode.ATTACHMENTPIC+attachment;
				}
				
				Log.e(TAG, "___attachment:"+attachment);
			}

			ViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_mine_fav, parent, false);

				viewHolder.subjectText = (TextView) convertView
						.findViewById(R.id.tv_mine_fav_list_subject);

				viewHolder.dateText = (TextView) convertView
						.findViewById(R.id.tv_mine_fav_list_date);
				
				// 回复数
				viewHolder.replyNumText = (TextView) convertView
						.findViewById(R.id.tv_mine_fav_list_reply_num);
				
				viewHolder.viewNumText = (TextView) convertView
						.findViewById(R.id.mine_fav_list_view_num_tv);
				
				viewHolder.praiseNumText = (TextView) convertView
						.findViewById(R.id.mine_fav_list_praise_num_tv);

				viewHolder.userText = (TextView) convertView
						.findViewById(R.id.tv_mine_fav_list_user);

				viewHolder.fromText = (TextView) convertView
						.findViewById(R.id.tv_mine_from);

				viewHolder.avatarImage = ((ImageView) convertView
						.findViewById(R.id.iv_mine_fav));
				viewHolder.iv_minefav_attament=(ImageView)convertView.findViewById(R.id.iv_minefav_attament);//图片

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (viewNum != null && !viewNum.equals("")) {
				String viewNumText = Util.getInt(viewNum) + "";
			}

			ImageLoader.getInstance().displayImage(avatar, viewHolder.avatarImage, Utilities.getAvatarOptions(true));
			ImageLoader.getInstance().displayImage(attachment, viewHolder.iv_minefav_attament, Utilities.getOptions());//图片加载

			// The text block is skipped when tid or dateline is the literal text "null".
			// Html.fromHtml removes markup before ExpressionUtil matches tokens: "f0" plus two
			// digits (f000 to f099) or f100 to f107.
			if (!"null".equals(tid) && !"null".equals(dateline)) 
			{
				SpannableString spannableString = ExpressionUtil
						.getExpressionString(mContext,
								Html.fromHtml(subject).toString(),//带有html标签的转化为字符串
								"f0[0-9]{2}|f10[0-7]");//情绪图标显示
				
				viewHolder.subjectText.setText(spannableString);

				Log.e(TAG, "----------------------------date----------------:"+dateline);
				if(dateline!=null){
					viewHolder.dateText.setText(Utilities.formatTimeStamp(dateline));
				}
				
				viewHolder.fromText.setText(forumName);
				
				// Null or "null" is shown as "0". The view is then hidden on every bind.
				viewHolder.replyNumText.setText((replyNum == null || "null".equals(replyNum)) ? "0" : replyNum);
				viewHolder.replyNumText.setVisibility(View.GONE);
				viewHolder.praiseNumText.setText((praiseNum == null || "null".equals(praiseNum))?"0":praiseNum);
				viewHolder.viewNumText.setText(viewNum);

				// A non-empty author always wins. "from" is shown only when author is empty. For
				// example, author "" and from "x" give "x". If both are empty, userText keeps its
				// previous text.
				if (Util.isNullOrNil(from)) {
					from = author;
				}else {
					if (!Util.isNullOrNil(author)) {
						from = author;
					}
				}
				
				if (!Util.isNullOrNil(from)) {
					viewHolder.userText.setText(from);
				}
				// The row's view id carries the tid as an int.
				convertView.setId(Util.getInt(tid));
			}

			// A keyed tag is used so the ViewHolder stored under the unkeyed tag is not
			// overwritten.
			convertView.setTag(R.id.tag_item, position);
			convertView.setOnClickListener(this);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "e:"+e.getLocalizedMessage());
		}
		return convertView;

	}


	@Override
	public int getCount() {

		// A null array counts as an empty list.
		return (null == this.jsonArray) ? 0 : this.jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView subjectText;
		TextView dateText;
		TextView replyNumText;
		TextView userText;
		TextView fromText;
		ImageView avatarImage;
		TextView praiseNumText;
		TextView viewNumText;
		public ImageView iv_minefav_attament;
	}


	/**
	 * Opens the thread (an article, type 1, in HotDetailActivity) with its tid and fid. It then
	 * clears the registered UI callbacks and registers one for this position. Any later updateUI
	 * call is forwarded to mCallback, if mCallback is set at that moment.
	 */
	@Override
	public void onClick(View v) 
	{

	
			// Reads the position stored by getView. This cast sits outside the try below.
			int position = (Integer) v.getTag(R.id.tag_item);
			try 
			{
				JSONObject jsonObj = this.jsonArray.getJSONObject(position);
				if (null != jsonObj) 
				{
					String fid = jsonObj.optString("fid");
					String tid = jsonObj.optString("tid");
					
					Intent intent = new Intent(this.mContext,
							jsonObj.optInt("type") == 1 ? HotDetailActivity.class : ForumDetailActivity.class);
					intent.putExtra("tid", tid);
					intent.putExtra("fid", fid);
					
					this.mContext.startActivity(intent);
					
					UICallBackMgr.getInstance().clear();
					UICallBackMgr.getInstance().registerCallBack(new UICallBack(){

						@Override
						public void updateUI(int index, boolean isAddPraise) {
							if(mCallback != null) {
								mCallback.operate(index, isAddPraise);
							}
						}
						
					}, position);
				}
			} 
			catch (Exception e) {
				// Failures from the JSON lookup, from starting the activity or from registering
				// the callback are only printed.
				e.printStackTrace();
			}
	}
}
