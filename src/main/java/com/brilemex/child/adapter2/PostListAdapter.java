/*
 * Binds forum thread rows to list views. addData first rewrites each ThreadData's message into
 * plain single-line text (or the ad title for ads) and works out its child status line, then the
 * base adapter stores the list. getItemViewType picks one of five layouts from the ad flag and the
 * attachment count, and getView inflates that layout, caches its views in a holder and fills in
 * names, counts, images and a clickable leading topic. Taps open the detail, picture viewer,
 * profile, share or topic screens, and like taps go through ForumBusiness, whose reply updates the
 * row in place. Like changes made on the detail screen come back through UICallBackMgr to the
 * AdapterCallBack given to setCallback.
 */
package com.brilemex.child.adapter2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.activity.PicViewPagerActivity;
import com.brilemex.child.activity.alert.AlertShareActivity;
import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.activity.forum.SubHuatiActivity;
import com.brilemex.child.activity.mine.OtherMemberActivity;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.entity.Attachment;
import com.brilemex.child.entity.ThreadData;
import com.brilemex.child.entity.Userinfo;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.UICallBack;
import com.brilemex.child.helper.UICallBackMgr;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.NoUnderlineSpan;
import com.brilemex.child.view.TextViewFixTouchConsume;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostListAdapter extends OneDataSourceAdapter<ThreadData> implements OnClickListener{
	/**
	 * Receives the row position and the new like state, forwarded from the UICallBack that is
	 * registered when a row opens the detail screen.
	 */
	public interface AdapterCallBack{
		public void operate(int post, boolean is_liked);
	}
	private static final String TAG = "childedu.PostListAdapter";
	
	private AdapterCallBack callback;
	private Context mContext;
	/**
	 * Holds the list that getDataSource() returned when the adapter was built. getCount and
	 * getView read this reference while getItem calls getDataSource() again, so both must remain
	 * the same list object.
	 */
	public List<ThreadData> threadlist = getDataSource();
	private Map<String,String> alreadyIspraise;  //存储已赞的id
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private final static String attachmentPic = ConstantCode.ATTACHMENTPIC; //图片地址
	private DisplayImageOptions options2;
	private View.OnClickListener mImageViewClickListener;
	/**
	 * Matches a message that opens with a topic between two half- or full-width hash signs (up to
	 * 12 characters inside), followed by up to 20 characters that stop before the first listed
	 * punctuation mark. mHuatip then cuts out just the hashed part: for "#育儿#今天好，很" the first
	 * pattern gives "#育儿#今天好" and the second gives "#育儿#".
	 */
	private Pattern mTopicPattern = Pattern.compile("^[#＃][^#＃]{0,12}[#＃][^,.?!;，。？！；]{0,20}");  //匹配话题
	private Pattern mHuatip = Pattern.compile("^[#＃][^#＃]{0,12}[#＃]"); 
	private ForegroundColorSpan mTopicRedSpan = new ForegroundColorSpan(Color.parseColor("#ff66ccff"));
	private Map<String, TimestampObject> timestampCache = new HashMap<String, TimestampObject>(64);
	private static final int TIMESTAMP_CACHE_DULATION = 90000;
	
	public static class TimestampObject {  
        long timestamp;  
        String value;  
		public TimestampObject(long timestamp, String value) {  
			super();  
			this.timestamp = timestamp;  
			this.value = value;  
		}  
	}
	
	public void setCallback(AdapterCallBack back){
		this.callback = back;
	}
	public PostListAdapter(Context context){
		super();
		mContext = context;
		alreadyIspraise = new HashMap<String, String>();
		imageLoader = ImageLoader.getInstance();
		options = Utilities.getOptions();
		// options2 is the same object as options, so avatars and attachment images share one set
		// of display settings.
		options2=options;
		if (mImageViewClickListener==null) {
			// Opens the picture viewer for a post image. Each image view carries its ThreadData as
			// the plain tag and its index within the row under tag_position, both set at the end
			// of getView.
			mImageViewClickListener=new OnClickListener() {
				@Override
				public void onClick(View v) {
					ThreadData t = (ThreadData) v.getTag();
					int currentPos = (Integer) v.getTag(R.id.tag_position);
					// 首页帖子 图片展示
					if (t != null) {
						// Builds [{"attachment":name},...] and then puts the attachmentPic prefix
						// in front of every name by plain text replacement. The loop covers every
						// attachment, so the viewer gets all of them, not only the up to three
						// shown in the row.
						JSONArray jsonArray = new JSONArray();
						if(t.getAttachments()!=null){
							for(int i=0;i<t.getAttachments().size();i++){
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("attachment", t.getAttachments().get(i).getAttachment());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								jsonArray.put(jsonObject);
							}
						}
						String arrStr = jsonArray.toString().replace("\"attachment\":\"","\"attachment\":\""+attachmentPic);
						Intent intent = new Intent(mContext, PicViewPagerActivity.class);
						intent.putExtra("pic_urls", Util.nullAsNil(arrStr));
						// The tapped view's index selects the starting page. It matches the
						// attachment at that index, because getView loads image i from attachment
						// i.
						intent.putExtra("position", currentPos);
						Log.e(TAG, "post image %s", arrStr);
						intent.putExtra("module_code", 64);
						mContext.startActivity(intent);
					}
				}
			};
		}
	}
	
	@Override
	public void addData(List<ThreadData> actilist) {
		reSetData(actilist);
		super.addData(actilist);
	}
	
	private void reSetData(List<ThreadData> actilist){
		// Works on the caller's objects directly; the list itself is neither copied nor reordered.
		for(int i = 0; i<actilist.size(); i++){
			try{
				// Ad entries take their title as the message and skip the text cleanup below.
				// getView shows adtitle and adcontent for them instead.
				if(actilist.get(i).getIsad()!=null && actilist.get(i).getIsad().equals("1")){
					actilist.get(i).setChildStatus("");
					actilist.get(i).setMessage(actilist.get(i).getAdtitle());
					continue;
				}
				// Any exception while deriving the child status leaves it as an empty string
				// instead of ending the loop.
				String array = Utilities.getMemberChildStatus(actilist.get(i).getUserinfo());
				actilist.get(i).setChildStatus(array==null?"":array);
			}catch(Exception e){
				e.printStackTrace();
				actilist.get(i).setChildStatus("");
			}
			// Decoding through Html.fromHtml and then toString drops tags and resolves entities,
			// leaving plain text for the regex passes below.
			Spanned htmltext = Html.fromHtml(actilist.get(i).getMessage());
			String show_string = htmltext.toString();
			if (show_string != null) {
				// Because \s* also matches the empty string, this removes every whitespace
				// character rather than collapsing runs of it: "a b\nc" becomes "abc".
				Pattern pattern = Pattern.compile("\\s*|\t|\r|\n|\r\n");
				Matcher matcher = pattern.matcher(show_string);
				show_string = matcher.replaceAll("");
			}
			show_string.replace("\\s*|\t|\r|\n|\r\n", "");
			if(show_string!=null){
				// Strips a leading "本帖最后由…编辑" edit notice. The lazy ".*?" stops at the first "编辑"
				// in the text.
				Pattern pattern = Pattern.compile("^本帖最后由.*?编辑");
				Matcher matcher = pattern.matcher(show_string);
				show_string = matcher.replaceAll("");
				// Tag bodies cannot contain ']', so each match stays within one tagged item. For
				// example, "a[b]1[/b]c[d]2[/d]e" becomes "ace".
				String regEx="\\[[^\\]]*]\\d*\\[/[^\\]]*]";                // 表情符号
				pattern = Pattern.compile(regEx);
				Matcher m = pattern.matcher(show_string);
				show_string = m.replaceAll("");
				
				// Removes smileys written as {:name:}, where the name contains no '{' or ':'. For
				// example, "hi{:cool:}!" becomes "hi!".
				regEx="\\{:[^{:]*:\\}"; //{:cool:}                // 表情符号
				pattern = Pattern.compile(regEx);
				m = pattern.matcher(show_string);
				show_string = m.replaceAll("");
			}	
			
			actilist.get(i).setMessage(show_string);
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The type chosen in getItemViewType decides both the layout and the holder subclass. The
		// list view recycles only views of the same type, so the holder cast from the tag below
		// matches the one created here.
		int type = getItemViewType(position);
		ViewHolderNoPic holder = null;
		if (convertView == null) {
			switch (type) {
			case 1:
				holder = new ViewHolder1Pic();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_postforum_1_pic, null);
				break;
			case 2:
				holder = new ViewHolder2Pic();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_postforum_2_pic, null);
				break;
			case 3:
				holder = new ViewHolder3Pic();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_postforum_3_pic, null);
				break;
			case 4:
				holder = new ViewHolderAD();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_postforum_ad, null);
				break;
			default:
				holder = new ViewHolderNoPic();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_postforum_no_pic, null);
				break;
			}
			// All five layouts are read through the same ids into the shared base fields, so every
			// holder subclass exposes the same common views.
			holder.title = (TextViewFixTouchConsume) convertView.findViewById(R.id.tv_subforum_list_title);
			holder.newPostTimeLayout = (RelativeLayout) convertView.findViewById(R.id.re_new_post_time);
			holder.avatarLayout = (LinearLayout) convertView.findViewById(R.id.layout_subforum_avatar);
			holder.userName = (TextView) convertView.findViewById(R.id.tv_subforum_list_user);
			holder.date = (TextView) convertView.findViewById(R.id.tv_subforum_list_date);
			holder.replyNum = (TextView) convertView.findViewById(R.id.tv_subforum_list_reply_num);
			holder.digestTag = (TextView) convertView.findViewById(R.id.tv_subforum_is_digest);
			holder.avatar = (ImageView) convertView.findViewById(R.id.img_subforum_avatar);
			holder.city= (TextView) convertView.findViewById(R.id.tv_subforum_list_user_city);
			holder.childStatus= (TextView) convertView.findViewById(R.id.tv_subforum_list_user_child);
			holder.genderIcon= (ImageView) convertView.findViewById(R.id.iv_home_post_gender);
			holder.topTag=(TextView)convertView.findViewById(R.id.tv_subforum_is_top);
			holder.dingJingIcon=(ImageView)convertView.findViewById(R.id.iv_forum_sub_list_ding_or_jing);
			holder.contentLayout=(RelativeLayout)convertView.findViewById(R.id.re_content);
			holder.shareText=(TextView)convertView.findViewById(R.id.tv_home_post_share);
			holder.shareLayout=(RelativeLayout)convertView.findViewById(R.id.re_home_post_share);
			holder.praiseCount=(TextView)convertView.findViewById(R.id.tv_home_post_ipraise);
			holder.praiseIcon=(ImageView)convertView.findViewById(R.id.home_post_ipraise_iv);
			holder.praiseLayout=(RelativeLayout)convertView.findViewById(R.id.re_home_post_ipraise);
			holder.imageLayout=(LinearLayout)convertView.findViewById(R.id.line_home_img);
			holder.viewCount=(TextView)convertView.findViewById(R.id.home_post_view_tv);
			// imageViews lists the picture views in display order. It stays empty for the ad and
			// no-picture layouts, so the listener loop at the end does nothing for them.
			holder.imageViews=new ArrayList<ImageView>();
			switch (type) {
			case 1:
				((ViewHolder1Pic) holder).image1 = (ImageView) convertView
						.findViewById(R.id.iv_photo_1_1);
				holder.imageViews.add(((ViewHolder1Pic) holder).image1);
				break;
			case 2:
				((ViewHolder2Pic) holder).image1 = (ImageView) convertView
						.findViewById(R.id.iv_photo_2_1);
				((ViewHolder2Pic) holder).image2 = (ImageView) convertView
						.findViewById(R.id.iv_photo_2_2);
				holder.imageViews.add(((ViewHolder2Pic) holder).image1);
				holder.imageViews.add(((ViewHolder2Pic) holder).image2);
				break;
			case 3:
				((ViewHolder3Pic) holder).image1 = (ImageView) convertView
						.findViewById(R.id.iv_photo_1);
				((ViewHolder3Pic) holder).image2 = (ImageView) convertView
						.findViewById(R.id.iv_photo_2);
				((ViewHolder3Pic) holder).image3 = (ImageView) convertView
						.findViewById(R.id.iv_photo_3);
				holder.imageViews.add(((ViewHolder3Pic) holder).image1);
				holder.imageViews.add(((ViewHolder3Pic) holder).image2);
				holder.imageViews.add(((ViewHolder3Pic) holder).image3);
				break;
			case 4:
				((ViewHolderAD) holder).adImage = (ImageView) convertView
						.findViewById(R.id.iv_postforum_adimage);
				((ViewHolderAD) holder).adDownloadBtn = (TextView) convertView
						.findViewById(R.id.tv_subforum_download_btn);
				break;
			default:
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderNoPic) convertView.getTag();
		}

		final ThreadData threadData = threadlist.get(position);
		if (threadData != null) {
			// Ad rows reuse the user-name and title views for the ad title and ad content, and
			// skip the post binding below.
			if(type==4){
				holder.userName.setText(Util.nullAsNil(threadData.getAdtitle()));
				if(!Util.isNullOrNil(threadData.getAdcontent())){
					holder.title.setVisibility(View.VISIBLE);
					holder.title.setText(threadData.getAdcontent());
				}else{
					holder.title.setVisibility(View.GONE);
				}
				if(!Util.isNullOrNil(threadData.getAdimage())){
					imageLoader.displayImage(threadData.getAdimage(), ((ViewHolderAD)holder).adImage, options);
				}
				
				String adtype=Util.nullAsNil(threadData.getAdtype());
				// Type "1" shows the download label. Types "0" and "1" with a URL make the whole
				// row open that URL in a web view; any other combination clears the row's click
				// listener and clickability, so a recycled ad row does not keep an older link.
				if(adtype.equals("1")){
					((ViewHolderAD)holder).adDownloadBtn.setVisibility(View.VISIBLE);
				}
				if(!Util.isNullOrNil(threadData.getAdurl()) && (adtype.equals("0") || adtype.equals("1"))){
					convertView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							UIUtil.openWebView(mContext, "", threadData.getAdurl());
						}
					});
				}else{
					convertView.setOnClickListener(null);
					convertView.setClickable(false);
				}
				
			}else{
			// Missing counts and flags become empty strings, so the text views show a blank
			// instead of "null".
			String ispraise = Util.nullAsNil(threadData.getIspraise());
			String sumpraise = Util.nullAsNil(threadData.getSumpraise());
			String views = Util.nullAsNil(threadData.getViews());
			String replies = Util.nullAsNil(threadData.getReplies());
			Userinfo userinfo = threadData.getUserinfo();
			String city="";

			if(userinfo!=null){
				city = Util.nullAsNil(userinfo.getResideprovince())+Util.nullAsNil(userinfo.getResidecity());
			}
			holder.praiseCount.setText(sumpraise);
			holder.viewCount.setText(views);
			holder.replyNum.setText(replies);
			// 显示message
			if (threadData.getMessage() != null) {
				// Only text that still contains '<' or '&' goes through Html.fromHtml again. After
				// reSetData the message is usually plain, so it is set as it is.
				if (threadData.getMessage().contains("<")
						|| threadData.getMessage().contains("&")) {
					holder.title.setText(Html.fromHtml(threadData
							.getMessage()));
				} else {
					holder.title.setText(threadData.getMessage());
				}
			}
			// The type is capped at three and equals the attachment count below that, so indexes 0
			// to type-1 stay within the list. For example, five attachments give type 3 and only
			// the first three are loaded.
			if(threadData.getAttachments()!=null && threadData.getAttachments().size() != 0){
				switch (type) {
				case 1: {// 取一张图片
					Attachment ivUrl1 = threadData.getAttachments().get(0);
					if (ivUrl1 != null) {
						imageLoader.displayImage(attachmentPic
								+ Util.nullAsNil(ivUrl1.getAttachment()) + "", ((ViewHolder1Pic) holder).image1, options);
					}
					break;
				}
				case 2: {// 取两张图片
					Attachment ivUrl1 = threadData.getAttachments().get(0);
					Attachment ivUrl2 = threadData.getAttachments().get(1);

					if (ivUrl1 != null) {
						imageLoader.displayImage(attachmentPic
								+ Util.nullAsNil(ivUrl1.getAttachment()) + "", ((ViewHolder2Pic) holder).image1, options);
					}

					if (ivUrl2 != null) {
						imageLoader.displayImage(attachmentPic
								+ Util.nullAsNil(ivUrl2.getAttachment()) + "", ((ViewHolder2Pic) holder).image2, options);
					}

					break;
				}
				case 3: {// 取三张图片
					Attachment ivUrl1 = threadData.getAttachments().get(0);
					Attachment ivUrl2 = threadData.getAttachments().get(1);
					Attachment ivUrl3 = threadData.getAttachments().get(2);

					if (ivUrl1 != null) {
						imageLoader.displayImage(attachmentPic
								+ Util.nullAsNil(ivUrl1.getAttachment()) + "",
								((ViewHolder3Pic) holder).image1, options);
					}

					if (ivUrl2 != null) {
						imageLoader.displayImage(attachmentPic
								+ Util.nullAsNil(ivUrl2.getAttachment()) + "",
								((ViewHolder3Pic) holder).image2, options);
					}

					if (ivUrl3 != null) {
						imageLoader.displayImage(attachmentPic
								+ Util.nullAsNil(ivUrl3.getAttachment()) + "",
								((ViewHolder3Pic) holder).image3, options);
					}

					break;
				}
				default:
					break;
				}
			}
			// The subject is shown in the view named date, bold at 15sp, after passing through
			// Utilities.forumDataFilterQQCode and before any HTML decoding.
			if(threadData.getSubject()!=null){//取得标题
				if(threadData.getSubject().contains("<")||threadData.getSubject().contains("&")){
					holder.date.setText(Html.fromHtml(Utilities.forumDataFilterQQCode(threadData
							.getSubject())));
				}else{
					holder.date.setText(Utilities.forumDataFilterQQCode(threadData.getSubject()));
				}
				holder.date.setTextSize(15f);
				holder.date.setTypeface(Typeface.DEFAULT_BOLD);
			}
			// The topic match runs on the cleaned message, and its length sets the span range on
			// the title text. Both start with the same characters whenever the title was set from
			// the plain message above.
			if(threadData.getMessage()!=null){
				Matcher m=mTopicPattern.matcher(threadData.getMessage());//正则匹配话题
				if(m.find()){
					String huati=m.group(0);
					Matcher huatim=mHuatip.matcher(Util.nullAsNil(huati));
					if(huatim.find()){
						String huati_title=huatim.group(0);
						SpannableStringBuilder builder = new SpannableStringBuilder(holder.title.getText().toString());
						   //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
						   builder.setSpan(mTopicRedSpan, 0, Util.nullAsNil(huati_title).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.title.setText(builder);
						final String finalhuati_title=Util.nullAsNil(huati_title);
						View.OnClickListener textClick = new OnClickListener() {
							@Override
							public void onClick(View v) {
								Log.e(TAG, "textClick %s", finalhuati_title);
								dealHuatiClick(threadData, finalhuati_title);//处理话题点击事件
							}
						};
						// A fresh SpannableString is built from the title's plain text, with a
						// Clickable over the same range. LocalLinkMovementMethod delivers taps on
						// that span to textClick, which opens the topic screen.
						SpannableString spanableInfo = new SpannableString(holder.title.getText().toString());
						holder.title.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
						spanableInfo.setSpan(new Clickable(textClick),0 , Util.nullAsNil(huati_title).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.title.setText(spanableInfo);
						// NoUnderlineSpan covers the same range as the clickable span and is
						// applied only when the TextView's text is Spannable.
						NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
						if(holder.title.getText() instanceof Spannable){
							Spannable s = (Spannable) holder.title.getText();
			                s.setSpan(mNoUnderlineSpan, 0, Util.nullAsNil(huati_title).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			                holder.title.setText(s);
						}
						   
					}
				   
				}
			}
			
			// The shown name is resolved in rising priority: author, then the userinfo nickname or
			// shortened username, then the user nickname or shortened username. A later non-empty
			// source overwrites the earlier one.
			holder.userName.setText(Util.nullAsNil(threadData.getAuthor()));
			if ((threadData.getUserinfo()!=null) && (!Util.isNullOrNil(threadData.getUserinfo().getNickname()))){
				holder.userName.setText(threadData.getUserinfo().getNickname());
			}else if((threadData.getUserinfo()!=null) && (!Util.isNullOrNil(threadData.getUserinfo().getUsername()))){
					String name = threadData.getUserinfo().getUsername();
					String replaceName;
					// Usernames longer than seven characters are cut to seven plus "***", so
					// "abcdefghij" shows as "abcdefg***".
					if (name.length() <= 7) {
						replaceName = name;
					} else {
						replaceName = name.substring(0, 7) + "***";
					}
				holder.userName.setText(replaceName);
			}
			
			
			// The getUser() values are checked last, so they win over userinfo when present.
			if ((threadData.getUser()!=null) && (!Util.isNullOrNil(threadData.getUser().getNickname()))){
				holder.userName.setText(threadData.getUser().getNickname());
			}else if((threadData.getUser()!=null) && (!Util.isNullOrNil(threadData.getUser().getUsername()))){
					String name = threadData.getUser().getUsername();
					String replaceName;
					if (name.length() <= 7) {
						replaceName = name;
					} else {
						replaceName = name.substring(0, 7) + "***";
					}
				holder.userName.setText(replaceName);
			}
			Userinfo userInfo=threadData.getUserinfo();
			// Visibility is reset to VISIBLE first because a recycled row may have hidden the
			// icon. "1" and "2" pick an icon; any other value, including null, hides it.
			holder.genderIcon.setVisibility(View.VISIBLE);
			String gender = userInfo == null ? null : userInfo.getGender();
			if("1".equals(gender)){//显示性别
				holder.genderIcon.setBackgroundResource(R.drawable.ic_gender_male_p);
			} else if("2".equals(gender)){
				holder.genderIcon.setBackgroundResource(R.drawable.ic_gender_female_p);
			}else{
				holder.genderIcon.setVisibility(View.GONE);
			}
			holder.childStatus.setText(Util.nullAsNil(threadData.getChildStatus()));
			holder.city.setText(city);
			// With no province or city, the IP-based location is shown with "- " removed, and any
			// "其他" is then stripped from whichever text was set.
			if(city.equals("")){//显示城市
				holder.city.setText(Util.nullAsNil(threadData.getIpaddress()).replace("- ", ""));
			}
			if(holder.city.getText().toString().contains("其他")){//将其他读清除
				holder.city.setText(holder.city.getText().toString().replaceAll("其他", ""));
			}
			// The avatar first loads from AVATAR_BASE_URL plus the author id. When userinfo has an
			// avatar URL, a second displayImage call on the same view replaces it.
			imageLoader.displayImage(ConstantCode.AVATAR_BASE_URL
					+ threadData.getAuthorid(), holder.avatar,
					options2);
			if ((threadData.getUserinfo()!=null) && (threadData.getUserinfo().getAvatar()!=null)){//如果头像url为空，则默认显示设定好的头像
				imageLoader.displayImage(threadData.getUserinfo().getAvatar(), holder.avatar, options2);
			}
			if("1".equals(threadData.getAttachment())){//有没有图片显示
				Drawable hasPic = mContext.getResources().getDrawable(R.drawable.ic_subforum_ispic);
				holder.title.setCompoundDrawables(null, null, hasPic, null);
			}
			// The avatar and like views carry the ThreadData as their tag and send taps to this
			// adapter's onClick, which reads the tag back.
			holder.avatar.setTag(threadData);
			holder.avatar.setOnClickListener(PostListAdapter.this);
			final String totalView=views;//传递阅读数
			final int totalPraise = TextUtils.isEmpty(sumpraise) ? 0 : Integer.parseInt(sumpraise);//传递点赞数
			// The like count is stored on the row view when the row is bound and read again at
			// click time, so the detail screen receives the value bound for the row that was
			// tapped.
			convertView.setTag(R.id.tag_count, totalPraise);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ForumDetailActivity.class);
					intent.putExtra("tid", Util.nullAsNil(threadData.getTid()));
					intent.putExtra("fid", Util.nullAsNil(threadData.getFid()));
					intent.putExtra("subject", Util.nullAsNil(threadData.getMessage()));
					intent.putExtra("views", totalView);
					final int sum = (Integer) v.getTag(R.id.tag_count);
					
					intent.putExtra("praisecount", sum);
					intent.putExtra("position", position);
					Log.v(TAG, "totalPraise = "+sum);
					mContext.startActivity(intent);
					
					// Clearing before registering keeps only the callback for this row. When
					// UICallBackMgr invokes updateUI, the position and like state go to the
					// AdapterCallBack, if one has been set.
					UICallBackMgr.getInstance().clear();
					UICallBackMgr.getInstance().registerCallBack(new UICallBack() {
						
						@Override
						public void updateUI(int post, boolean is_liked) {
							if(callback!=null){
								callback.operate(post,is_liked);
							}
						}
					}, position);
				}
			});
			holder.shareLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shares the filtered subject as the title, the cleaned message as the
					// content, and SHARE_BASE_URL plus the thread id as the link.
					onBtnShare(Utilities.forumDataFilterQQCode(Util.nullAsNil(threadData.getSubject())),Util.nullAsNil(threadData.getMessage()),ConstantCode.SHARE_BASE_URL
							+ Util.nullAsNil(threadData.getTid()));
				}
			});
			// Only posts flagged "1" show the filled like icon. Any other value, including empty,
			// shows the outline icon, which also resets recycled rows.
			if(ispraise.equals("1")){//用户名是否点赞
				alreadyIspraise.put(Util.nullAsNil(threadData.getTid()),	sumpraise);//如果已存在则替换
				alreadyIspraise.put(Util.nullAsNil(threadData.getFid()),views);
				holder.praiseIcon.setImageResource(R.drawable.ic_tag_up_new_2_fill);
			}else{
				holder.praiseIcon.setImageResource(R.drawable.ic_tag_up_new_2);
			}
			holder.praiseLayout.setTag(threadData);
			holder.praiseLayout.setOnClickListener(this);
			// 显示图片
			holder.imageLayout.setTag(threadData);
			// Only image views that already hold a drawable get the ThreadData, their index and
			// the viewer listener. The first view without a drawable ends getView there, returning
			// the row as bound so far.
			for(int i=0;i<holder.imageViews.size();i++){
				
				if(holder.imageViews.get(i).getDrawable()!=null){
					holder.imageViews.get(i).setTag(threadData);
					holder.imageViews.get(i).setTag(R.id.tag_position, i);
					holder.imageViews.get(i).setOnClickListener(mImageViewClickListener);
				}else{
					return convertView;
				}
			}
			}
		}
		return convertView;
	}
	
	@Override
	public int getCount() {
		return threadlist.size();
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
	public int getItemViewType(int position) {
		// Returns -1 for a null entry and 4 for ads (isad "1"). Otherwise it returns the
		// attachment count capped at 3, with a null list counting as 0: two attachments give type
		// 2 and six give 3.
		int type = 0;
		ThreadData td = threadlist.get(position);
		if (td == null) {
			type = -1;
		} else if (Util.nullAsNil(td.getIsad()).equals("1")) {
			type = 4;
		} else {
			List<Attachment> list = td.getAttachments();
			if (list == null) {
				type = 0;
			} else {
				int count = list.size();
				if (count > 3) {
					type = 3;
				} else {
					type = count;
				}
			}
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 8;
	}
	
	/**
	 * Opens the share screen with the three values as extras, turning nulls into empty strings.
	 */
	public void onBtnShare(String subject,String message,String shareUrl) {
		Intent intent = new Intent(mContext, AlertShareActivity.class);
		intent.putExtra("ShareTitle", Util.nullAsNil(subject));
		intent.putExtra("ShareContent", Util.nullAsNil(message));
		intent.putExtra("ShareUrl", Util.nullAsNil(shareUrl));
		mContext.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Every view sent here carries its ThreadData as its tag, and the view id then selects the
		// picture viewer, profile or like handling.
		final ThreadData threadData = (ThreadData) v.getTag();
		if (threadData != null) {
			// Builds the same picture list as mImageViewClickListener, but passes no start
			// position.
			if (v.getId() == R.id.line_home_img) {// 首页帖子 图片展示
				JSONArray jsonArray = new JSONArray();
				if(threadData.getAttachments()!=null){
					for(int i=0;i<threadData.getAttachments().size();i++){
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("attachment", threadData.getAttachments().get(i).getAttachment());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						jsonArray.put(jsonObject);
					}
				}
				String arrStr = jsonArray.toString().replace("\"attachment\":\"","\"attachment\":\""+attachmentPic);
				Intent intent = new Intent(mContext, PicViewPagerActivity.class);
				intent.putExtra("pic_urls", Util.nullAsNil(arrStr));
				Log.e(TAG, "post image %s", arrStr);
				intent.putExtra("module_code", 64);
				mContext.startActivity(intent);
			}else if (v.getId() == R.id.img_subforum_avatar) {// 点击发帖人头像，打开他人信息
					// Without a login the adapter only broadcasts show_linshiRegBroadcastReceiver
					// and returns. The same check guards the like action below.
					if(!Utilities.getLoginStatus(mContext)){
						mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
						return;
					}
					Intent intent = new Intent(mContext, OtherMemberActivity.class);
					intent.putExtra("uid", Util.nullAsNil(threadData.getAuthorid()));
					mContext.startActivity(intent);
				}
			 else if (v.getId() == R.id.re_home_post_ipraise) {// 点赞
					if(!Utilities.getLoginStatus(mContext)){
						Log.e(TAG, "post_ipraise "+mContext );
						mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
						return;
					}
					// The requested operation follows the stored flag: "0" asks to add a like, any
					// other non-null value asks to remove it, and a null flag leaves op empty.
					String op = "";
					if(threadData.getIspraise()!=null){
						if (threadData.getIspraise().equals("0")) {// 添加赞
							op="add";
						}else{// 取消赞
							op="del";
						}
					}
					final String type = op;// 存储临时变量
					PluginUtil.mobclickAgentEvent(mContext, "click_like");
					if(!TextUtils.isEmpty(threadData.getViews())){
						Util.getInt(threadData.getViews());
					}
					
					// 获取点赞数目
					final int praises = TextUtils.isEmpty(threadData.getSumpraise()) ? 0
							: Util.getInt(threadData.getSumpraise());
					
					// The count is read before the request, and the result handler adds or
					// subtracts one from that snapshot. A post at 5 likes shows 6 after a
					// successful add and 4 after a successful remove.
					new ForumBusiness(mContext).doLikePost(
							threadData.getTid(), new DataResponseCallBack() {
								@Override
								public void onSuccess(JSONObject json) {
									try {
										JSONArray inf = json.getJSONArray("inf");
										// An empty inf array counts as success. Because v is the
										// like layout, the count text and icon are looked up among
										// its children and updated together with the ThreadData,
										// which keeps the flag right for the next tap.
										if (inf.length() == 0) {
											TextView textView = (TextView) v
													.findViewById(R.id.tv_home_post_ipraise);
											ImageView iv=(ImageView)v.findViewById(R.id.home_post_ipraise_iv);
											int s_praise = 0;
											if (type.equals("add")) {
												s_praise = praises+1;
												threadData.setIspraise("1");
												iv.setImageResource(R.drawable.ic_tag_up_new_2_fill);
											}else if (type.equals("del")) {
												s_praise = praises-1;
												threadData.setIspraise("0");
												iv.setImageResource(R.drawable.ic_tag_up_new_2);
											}
											alreadyIspraise.put(threadData.getTid(),
													s_praise + "");// 如果已存在则替换
											threadData.setSumpraise(""+s_praise);
											textView.setText(s_praise+"");
											v.setTag(threadData);
											Utilities.showShortToast(
													mContext,
													mContext.getString(R.string.operation_succeed));
										} else {
											//显示失败信息
											String msg = Utilities.getApiMsg(json);
											Utilities.showShortToast(
													mContext,
													msg);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
					}, op);
				}
		}
	}
	
	/**
	 * Wraps a plain click listener as a span. Its single onClick serves both ClickableSpan and
	 * View.OnClickListener, and the view passed in is the TextView that holds the span.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {    
		private final View.OnClickListener mListener;    
		public Clickable(View.OnClickListener l) {        
			mListener = l;    
		}    
		
		@Override    
		public void onClick(View v) {        
			mListener.onClick(v);    
		}
	}
	
	/**
	 * Holds the views shared by all five row layouts. The subclasses add the picture or ad views
	 * for their type, and getView casts to the subclass that matches the view type.
	 */
	static class ViewHolderNoPic {
		TextViewFixTouchConsume title;
		RelativeLayout newPostTimeLayout;
		LinearLayout avatarLayout;
		TextView userName;
		TextView date;
		TextView replyNum;
		TextView digestTag;
		ImageView avatar;
		RelativeLayout praiseLayout;
		RelativeLayout shareLayout;
		TextView viewCount;
		ImageView genderIcon;
		TextView childStatus;
		TextView city;
		TextView topTag;
		ImageView dingJingIcon;
		RelativeLayout contentLayout;
		TextView shareText;
		ImageView praiseIcon;
		TextView praiseCount;
		LinearLayout imageLayout;
		List<ImageView> imageViews;

	}

	static class ViewHolder1Pic extends ViewHolderNoPic {
		ImageView image1;
	}

	static class ViewHolder2Pic extends ViewHolderNoPic {
		ImageView image1;
		ImageView image2;
	}

	static class ViewHolder3Pic extends ViewHolderNoPic {
		ImageView image1;
		ImageView image2;
		ImageView image3;
	}
	
	static class ViewHolderAD extends ViewHolderNoPic{
		ImageView adImage;
		TextView adDownloadBtn;
	}
	
	
	
	//处理'#'规则
	void dealHuatiClick(	ThreadData threadData, String huatiTitle){
			// Passes the topic title from the tapped span as the subject. mContext is cast to
			// Activity here, so topic taps need the adapter to be built with an Activity context.
			Intent intent=new Intent(mContext,SubHuatiActivity.class);
			intent.putExtra("hid", ""+Util.nullAsNil(Integer.valueOf(threadData.getHid())));
			intent.putExtra("subject", huatiTitle);
			((Activity)mContext).startActivity(intent);
	
	}
}
