/*
 * Binds a JSON array of forum posts to list rows for ForumDetailActivity, where each row shows one
 * post's author, floor, time, city and message. getView inflates a row or reuses a recycled one
 * through ViewHolder, reads the post at that index, fills the views, and attaches click listeners
 * that open the reply, report or member screens, or broadcast a registration prompt when the user
 * is not logged in. Like state, collect state and counts are not read per post: they come from the
 * adapter's public fields (ispraise, isCollect, replyNums, mSumPraise), which the owning activity
 * must set before rows are drawn. A successful like or unlike updates mSumPraise and ispraise,
 * then calls notifyDataSetChanged so every row is bound again with the new values.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.activity.TextResultActivity;
import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.activity.forum.ForumReplyActivity;
import com.brilemex.child.activity.mine.OtherMemberActivity;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.business.MemoryCache;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.UICallBackMgr;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.ThreadPoolManager;
import com.brilemex.child.widget.ImageTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * Rows draw their data from postList and from the public fields below; ispraise is read with
 * equals in every getView call, so it must be non-null before the list is shown.
 */
public class ForumDetailListAdapter extends BaseAdapter {
	private final static String TAG = "childedu.ForumDetailListAdapter";
	public String views = "";

	private Context mContext;

	/**
	 * Reassigned on every getView call to the holder of the row currently being bound.
	 */
	private ViewHolder viewHolder;
	/**
	 * Filled by casting the constructor's context, so the adapter only works inside a
	 * ForumDetailActivity.
	 */
	public ForumDetailActivity forumDetailActivity;
	private String authorId;
	
	public String ispraise;			// 是否已点赞。判断
	public String isCollect;		// 是否已收藏。判断
	public String replyNums;		// 评论数量
	public String praise;			// 该回帖点赞数量
	private ForumBusiness forumBusiness;
	public JSONArray postList;
	/**
	 * Total like count as text, shown on the floor-1 row and rewritten by the like callback after
	 * a successful add or delete.
	 */
	public String mSumPraise;
	/**
	 * Overwritten per row in getView; listeners copy it into rowFloor so each one keeps its own
	 * row's floor.
	 */
	private String floor;

	/**
	 * The context must be a ForumDetailActivity, otherwise the cast below throws
	 * ClassCastException.
	 */
	public ForumDetailListAdapter(Context context, String uid, JSONArray updata,
			ThreadPoolManager calcPoolCfocus, final MemoryCache memoryCache) {
		this.mContext = context;
		forumDetailActivity = (ForumDetailActivity) context;
		this.postList = updata;
		this.authorId = uid;
	}

	@Override
	public int getCount() {
		// One row per element of postList, which must be non-null.
		return postList.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the post; callers that need the JSON read postList
		// directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Inflates only when no recycled view is given; the holder is stored as the view's tag so
		// reused rows skip the findViewById lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.list_forum_detail, parent, false);
			
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.img_forum_detail_avatar);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_forum_detail_name);
			viewHolder.floor = (TextView) convertView.findViewById(R.id.tv_forum_detail_floor);
			viewHolder.webMessage = (WebView) convertView.findViewById(R.id.wv_forum_detail_message);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_forum_detail_time);
			viewHolder.replyNum = (TextView) convertView.findViewById(R.id.tv_forum_detail_posted_reply_num);
			viewHolder.favNum = (TextView) convertView.findViewById(R.id.tv_forum_detail_posted_fav_num);
			viewHolder.accuse = (TextView) convertView.findViewById(R.id.tv_forum_detail_posted_jubao);
			viewHolder.collect = (TextView) convertView.findViewById(R.id.tv_forum_detail_posted_shoucang);
			viewHolder.replyFavAccuseLayout = (LinearLayout) convertView.findViewById(R.id.layout_reply_fav_jubao);
			viewHolder.replyButton = (Button) convertView.findViewById(R.id.btn_forum_detail_reply);
			viewHolder.accuseButton = (Button) convertView.findViewById(R.id.btn_forum_detail_accuse);
			viewHolder.child = (TextView) convertView.findViewById(R.id.tv_forum_detail_child);
			viewHolder.city = (TextView) convertView.findViewById(R.id.tv_forum_detail_city);
			
			viewHolder.tvMessage = (ImageTextView) convertView.findViewById(R.id.tv_forum_detail_message);
			viewHolder.tvMessage.tryRecordQQEmojiCrash=true;
			
			viewHolder.messageTop = (TextView) convertView.findViewById(R.id.tv_forum_detail_message_top);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		try {
			final JSONObject post = postList.getJSONObject(position);
	
			// The subject is filtered through forumDataFilterQQCode here because it is forwarded
			// to the reply screen.
			final String subject= Utilities.forumDataFilterQQCode(Util.jsonObjGetString(post, "subject"));
			String avatar = Util.jsonObjGetString(post, "avatar");
			// Puts a quoted reply on its own line, e.g. "A的话:&nbsp;hi" becomes "A的话:<br/>hi".
			final String message =Util.jsonObjGetString(post, "message").replace("的话:&nbsp;", "的话:<br/>");
			String message_top = "";
			if(!post.isNull("message_top")){
				 message_top = Util.jsonObjGetString(post, "message_top");
			}
			// Every &nbsp; is removed, not just the outer ones, before the time is formatted.
			final String date = Util.jsonObjGetString(post, "dateline").trim().replaceAll("&nbsp;", "");
			final String gender = Util.jsonObjGetString(post, "gender").trim();
			
			String name = "";
			String username ="";
			// The display name prefers a non-empty nickname; otherwise the username is cut to
			// seven characters plus "***", so "abcdefghij" shows as "abcdefg***" while username
			// keeps the full text for the reply author. With neither key, both stay empty.
			if (!post.has("nickname") || Util.isNullOrNil(Util.jsonObjGetString(post, "nickname"))) {
				if (post.has("username") ) {
					String tempUserName = Util.jsonObjGetString(post, "username").trim();
					if((tempUserName ).length() <=7)
					{
						name = tempUserName;
					}
					else{
						name = tempUserName.substring(0,7)+ "***";
					}
					username = tempUserName;
				}
			} else {
				name = Util.jsonObjGetString(post, "nickname").trim();
				username = name;
			} 
			// Compared with the logged-in member's uid so that clicking your own avatar does
			// nothing.
			final String  uid = Util.jsonObjGetString(post, "authorid").trim();
			floor = Util.jsonObjGetString(post, "position").trim();
			final String tid = Util.jsonObjGetString(post, "tid");
			final String fid = Util.jsonObjGetString(post, "fid");
			final String childStatus = Utilities.getMemberChildStatus(post);
			final String city = Util.jsonObjGetString(post, "residecity").trim();
			String showreply = "0";
			if(ispraise != null){
			}
			
			// Only an isCollect of "1" changes the collect view, which then gets the selected star
			// drawn at its natural size.
			if(!Util.isNullOrNil(isCollect)){
				//点击收藏的效果
				
				if (isCollect.equals("1")) {
					Resources res1 = mContext.getResources();
					Drawable drawable1 = res1.getDrawable(R.drawable.ic_forum_star_selected);
					drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
					viewHolder.collect.setCompoundDrawables(drawable1, null, null, null);
				}else if(isCollect.equals("0")){
					Resources res1 = mContext.getResources();
					Drawable drawable1 = res1.getDrawable(R.drawable.ic_forum_star_unselected);
					drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
				}
			}
			
			// The reply count shown on floor 1 falls back to "0" until replyNums is set.
			if( replyNums != null){
				showreply = replyNums;
			}
			// Re-stores praise as the text of the integer that Util.getInt returns for it.
			if(praise !=null && !praise.equals("")){
				praise =""+ Util.getInt(praise);
			}
			viewHolder.floor.setText(floor + "楼");
			// Floor 1 is the opening post: it shows the reply, like and collect strip with
			// mSumPraise and showreply. Other floors hide the collect and like views and show the
			// plain label "回复". Both branches hide the reply and report buttons.
			if (Util.getInt(floor) == 1) {
				//收藏和收藏数量的显示效果
				viewHolder.replyButton.setVisibility(View.GONE);
				viewHolder.accuseButton.setVisibility(View.GONE);
				viewHolder.replyFavAccuseLayout.setVisibility(View.VISIBLE);

				viewHolder.favNum.setText(mSumPraise);
				viewHolder.replyNum.setText(showreply);
				viewHolder.collect.setVisibility(View.VISIBLE);
				viewHolder.favNum.setVisibility(View.VISIBLE);
				
			} else {
				viewHolder.replyButton.setVisibility(View.GONE);
				viewHolder.accuseButton.setVisibility(View.GONE);
				
				viewHolder.collect.setVisibility(View.GONE);
				viewHolder.favNum.setVisibility(View.GONE);
				viewHolder.replyNum.setText("回复");
				
			}
			

			viewHolder.name.setText(name);
			// Only the floor-1 row wires the activity's tvGuanZhu, so the follow view always opens
			// the opening post's author; binding that row again replaces the listener.
			if(Util.getInt(floor) == 1){
				forumDetailActivity.tvGuanZhu.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						RegInfo userInfo = Utilities.getMemberInfoFromSharedPreferences(mContext);
						// Clicking your own entry does nothing; a guest gets the registration
						// broadcast instead of the member page.
						if (!uid.equals(userInfo.uid)) {
							if(!Utilities.getLoginStatus(mContext)){
								mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
							}else {
								Intent intent = new Intent(mContext, OtherMemberActivity.class);
								intent.putExtra("uid", uid);
								mContext.startActivity(intent);
							}
						}
					}
				});
			}
				
						
			viewHolder.time.setText(Utilities.formatTimeStamp(date));
			// A new chrome client with an empty progress handler is attached on each bind.
			viewHolder.webMessage.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onProgressChanged(WebView view, int newProgress) {

				}
				
			});

			Drawable drawable = Utilities.getGenderIcon(gender, mContext.getResources());
			viewHolder.name.setCompoundDrawables(null, null, drawable, null);
	
			viewHolder.child.setText(childStatus);
			viewHolder.city.setText(city);
			// Hides the placeholder city values "其他" and "其它"; nullAsNil keeps the comparison from
			// failing on a null city.
			if(Util.nullAsNil(city).equals("其他") || Util.nullAsNil(city).equals("其它") ){
				viewHolder.city.setVisibility(View.GONE);
			}else{
				viewHolder.city.setVisibility(View.VISIBLE);
			}

			Utilities.imageLoader.displayImage(avatar, viewHolder.avatar,
					Utilities.getAvatarOptions(true));

			// message_top stays "" when the key holds JSON null, and the header line is then
			// hidden.
			if (message_top.equals("")) {
				viewHolder.messageTop.setVisibility(View.GONE);
			}else{
				viewHolder.messageTop.setVisibility(View.VISIBLE);
				// Html.fromHtml is applied twice. The first pass turns escaped entities into
				// literal tags and the second renders them, e.g. "&lt;b&gt;x&lt;/b&gt;" ends as
				// bold "x".
				viewHolder.messageTop.setText(Html.fromHtml(message_top));
				viewHolder.messageTop.setText(Html.fromHtml(viewHolder.messageTop.getText().toString()));
			}

			  // The post body is rendered by the ImageTextView, not by the WebView.
			  viewHolder.tvMessage.setData(message);
			
			viewHolder.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RegInfo userInfo = Utilities.getMemberInfoFromSharedPreferences(mContext);
					if (!uid.equals(userInfo.uid)) {
						if(!Utilities.getLoginStatus(mContext)){
							mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
						}else {
							Intent intent = new Intent(mContext, OtherMemberActivity.class);
							intent.putExtra("uid", uid);
							mContext.startActivity(intent);
						}
					}
				}
			});
			
			//点赞图标
			forumBusiness = new ForumBusiness(mContext);
			
			// The icon follows the adapter-wide ispraise, so all rows show the same like state:
			// "0" means not liked, and any other value shows the selected icon.
			if(this.ispraise.equals("0")){	//为0的时候未点赞
				Resources res = mContext.getResources();
				Drawable drawable1 = res.getDrawable(R.drawable.ic_forum_fav_unselected);
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
				viewHolder.favNum.setCompoundDrawables(drawable1, null, null, null);
			}else{
				Resources res = mContext.getResources();
				Drawable drawable1 = res.getDrawable(R.drawable.ic_forum_fav_selected);
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
				viewHolder.favNum.setCompoundDrawables(drawable1, null, null, null);
			}
		
			final String views = this.views;
			// Snapshot of the count at bind time; the callback counts from it. For example, with
			// "12" and type add, mSumPraise becomes "13", the icon switches to selected and
			// ispraise becomes "1". The rebind that follows takes a new snapshot.
			final String finalPraises = mSumPraise;
			viewHolder.favNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				if(!Utilities.getLoginStatus(mContext)){
					mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
				}else {
				TextView tv = (TextView) view;
				final String type;
				// The action is chosen from ispraise at click time: "0" sends add, anything else
				// sends del.
				if(ispraise.equals("0"))
					type = "add";
				else type = "del";
				PluginUtil.mobclickAgentEvent(mContext, "click_like");
				PluginUtil.mobclickAgentEvent(mContext, "click_like_detail");
				forumBusiness.doLikePost(tid, new DataResponseCallBack(){

					@Override
					public void onSuccess(JSONObject json) {
						try{
							
						JSONArray inf = json.getJSONArray("inf");
					
						// An empty "inf" array is treated as success; a non-empty one shows the
						// server message and leaves the state unchanged.
						if(inf.length() == 0){
							if(TextUtils.isEmpty(finalPraises)) {
							}
							
							int praises = Util.getInt(finalPraises);
							Log.i("childedu.DataResponseCallBack", "ForumDetailListAdapter 点赞数："+mSumPraise);
							if(type.equals("add")){
								praises ++;
								mSumPraise = ""+praises;
								Resources res = mContext.getResources();
								Drawable drawable1 = res.getDrawable(R.drawable.ic_forum_fav_selected);
								drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
								viewHolder.favNum.setCompoundDrawables(drawable1, null, null, null);
								ispraise = "1";
								// Registered UI callbacks get true after an add and false after a
								// delete.
								UICallBackMgr.getInstance().runCallBacks(true);
							}else if(type.equals("del")){
								praises --;
								mSumPraise = ""+praises;
								Resources res = mContext.getResources();
								Drawable drawable1 = res.getDrawable(R.drawable.ic_forum_fav_unselected);
								drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
								viewHolder.favNum.setCompoundDrawables(drawable1, null, null, null);
								ispraise = "0";
								UICallBackMgr.getInstance().runCallBacks(false);
							}
							viewHolder.favNum.setText(mSumPraise);
							Utilities.showShortToast(mContext, mContext.getString(R.string.operation_succeed));
							ForumDetailListAdapter.this.notifyDataSetChanged();
						}else{
							Utilities.showShortToast(mContext, Utilities.getApiMsg(json));
						}
							
						}catch(JSONException e){
							e.printStackTrace();
						}
					}
				
			}, type);
				}
			}
		});
		
			//点击收藏
			viewHolder.collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
				
				if(!Utilities.getLoginStatus(mContext)){
					mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
				}else {
					// The selected star is drawn before the request is sent; the server's message
					// is toasted only when the response is non-null.
					TextView tv = (TextView) view;
					Resources res1 = mContext.getResources();
					Drawable drawable1 = res1.getDrawable(R.drawable.ic_forum_star_selected);
					drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
					tv.setCompoundDrawables(drawable1, null, null, null);
					forumBusiness.saveFavoritePost(tid, null, new DataResponseCallBack() {
						
									@Override
									public void onSuccess(JSONObject data) {
										if(data!=null)
											Utilities.showShortToast(mContext, Utilities.getApiMsg(data));
									}
								});
				}
			}
		});
			// Final copies so the listeners below keep this row's author and floor after the
			// fields change for later rows.
			final String author = username;
			final String rowFloor = floor;
			viewHolder.replyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {	
						
					if(!Utilities.getLoginStatus(mContext)){
						mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
					}else {
						// Stores the activity's current getViewP() value in viewPosition before
						// leaving for the reply screen.
						forumDetailActivity.viewPosition = forumDetailActivity.getViewP();
						Intent replyIntent = new Intent(mContext, ForumReplyActivity.class);
						replyIntent.putExtra("tid", tid);
						replyIntent.putExtra("replyuid", uid);
						replyIntent.putExtra("subject", subject);
						replyIntent.putExtra("dateline", date);
						replyIntent.putExtra("message", Utilities.formatMessage(message.trim()));
						replyIntent.putExtra("author", author);
						// Module code 23 marks a reply to the opening post and 56 a reply to any
						// other floor; request code 27 lets ForumDetailActivity pick out the
						// result.
						if (Util.getInt(rowFloor) == 1) {
							replyIntent.putExtra("module_code", 23);
						} else {
							replyIntent.putExtra("module_code", 56);
						}
						((ForumDetailActivity) mContext).startActivityForResult(replyIntent, 27);
					}
				}
			});
			
			//点击回复数量
			viewHolder.replyNum.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View view) {
					// Sends the same extras as the reply button but does not record viewPosition
					// first.
					if(!Utilities.getLoginStatus(mContext)){
						mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
					}else {
		
						
						Intent replyIntent = new Intent(mContext,
								ForumReplyActivity.class);
						replyIntent.putExtra("tid", tid);
						replyIntent.putExtra("replyuid", uid);
						replyIntent.putExtra("subject", subject);
						replyIntent.putExtra("dateline", date);
						replyIntent.putExtra("message",Utilities.formatMessage(message.trim()));
						replyIntent.putExtra("author", author);
						if (Util.getInt(rowFloor) == 1) {
							replyIntent.putExtra("module_code", 23);
						} else {
							replyIntent.putExtra("module_code", 56);
						}
						
						((ForumDetailActivity) mContext).startActivityForResult(replyIntent, 27);
						}
					}
				});
			
			//举报按钮，点击后事件的处理
			viewHolder.accuseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {	
						
					if(!Utilities.getLoginStatus(mContext)){
						mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
					}else {
						// Report screen: module code 65 and rtype "post", with the author uid plus
						// forum and thread ids; the accuse text view below sends the same intent.
						Intent intent = new Intent(mContext, TextResultActivity.class);
						intent.putExtra("module_code", 65);
						intent.putExtra("rtype", "post");
						intent.putExtra("replyuid", uid);
						intent.putExtra("fid", fid);
						intent.putExtra("tid", tid);
						mContext.startActivity(intent);
					}
				}
			});
			
			//举报的按钮
			viewHolder.accuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
					
				if(!Utilities.getLoginStatus(mContext)){
					mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
				}else {
					Intent intent = new Intent(mContext, TextResultActivity.class);
					intent.putExtra("module_code", 65);
					intent.putExtra("rtype", "post");
					intent.putExtra("replyuid", uid);
					intent.putExtra("fid", fid);
					intent.putExtra("tid", tid);
					mContext.startActivity(intent);		
				}
			}
		});
			
			// Tags the message view with its row index.
			viewHolder.tvMessage.setTag(Integer.valueOf(position));
			coustFocus(viewHolder, position);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG,"getview拿到的内容不对："+e.getLocalizedMessage()); 
			
		}
		
		return convertView;
	}
	
	private void coustFocus( final ViewHolder viewholder ,int position)
	{
	}
	
	/**
	 * Caches one row's views so that recycled rows avoid repeated lookups.
	 */
	class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView floor;
		TextView child;
		TextView city;		
		WebView webMessage;
		TextView messageTop;
		TextView time;
		Button replyButton;
		Button accuseButton;
		TextView replyNum;
		TextView favNum;
		TextView collect;
		TextView accuse;
		LinearLayout replyFavAccuseLayout;
		
		public ImageTextView tvMessage;
	}

	class JavaScriptInterface {
		public void doWork(String wvheight, String wvfloor) {
		}

	}

	/**
	 * Keeps the floor it was built for; both page callbacks only defer to WebViewClient.
	 */
	private class MyWebViewClient extends WebViewClient {
		private String wvfloor;

		public MyWebViewClient(String floor) {
			this.wvfloor = floor;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	/**
	 * Html.TagHandler that paints a red background behind text inside font tags. It records the
	 * output length at the opening tag and again at the closing tag, then spans that range: with
	 * "ab" emitted before the font tag and "abcd" after it, the span covers indices 2 to 4, which
	 * is "cd".
	 */
	public class LinkBgColor implements Html.TagHandler {
		private int startIndex = 0;
		private int stopIndex = 0;

		@Override
		public void handleTag(boolean opening, String tag, Editable output,
				XMLReader xmlReader) {
			
			 // The tag name is lowercased, so FONT and Font match as well.
			 if(tag.toLowerCase().equals("font")){
				 if(opening){ 
					 
					Log.e(TAG, "开始连接背景处理");
					startGame(tag, output, xmlReader);
	            }
	            else{
	            	Log.e(TAG, "连接背景处理结束处");
	            	endGame("font", output, xmlReader);
	            }
		 }
	 }

		public void startGame(String tag, Editable output, XMLReader xmlReader) {
			startIndex = output.length();

		}

		public void endGame(String tag, Editable output, XMLReader xmlReader) {
			stopIndex = output.length();
			Log.e(TAG, "连接背景字符串"+output+"处理");

			// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge outside the red
			// background.
			output.setSpan(new BackgroundColorSpan(Color.RED), startIndex,
					stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}

	}
}
