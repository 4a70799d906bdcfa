/*
 * Binds a list of forum threads, held in a HotForum, to list rows. getItemViewType caps each
 * thread's attachment count at three, and that value picks one of four row layouts. getView then
 * fills the matching holder with text, the avatar, up to three pictures, a clickable topic prefix
 * and several click handlers. The adapter itself handles clicks on the picture strip, the avatar
 * and the praise button: each of these views carries its ThreadData as a tag, and onClick branches
 * on the view id. The static reSetData sets a thread's child status and strips markup from its
 * message so getView can show it as the title.
 */
package com.brilemex.child.adapter;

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
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.brilemex.child.entity.HotForum;
import com.brilemex.child.entity.ThreadData;
import com.brilemex.child.entity.Userinfo;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.util.ImageLoadingListenerImpl;
import com.brilemex.child.util.LogUtil;
import com.brilemex.child.view.NoUnderlineSpan;
import com.brilemex.child.view.TextViewFixTouchConsume;
import com.brilemex.child.view.TextViewFixTouchConsume.LocalLinkMovementMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single OnClickListener for three views in every row, so onClick has to find its
 * thread in the clicked view's tag rather than by position.
 */
public class NewPostListAdapter extends BaseAdapter implements OnClickListener {
	private static final String TAG = "childedu." + NewPostListAdapter.class.getSimpleName();
    /**
     * Prefix placed before attachment file names to form image URLs, both in getView and in the
     * picture list built by onClick.
     */
    private static final String attachmentPic = ConstantCode.ATTACHMENTPIC;

	private Context mContext;
	/**
	 * getCount, getItemViewType and getView read threads from this object on every call, so
	 * changes to its thread list show up on the next redraw.
	 */
	public HotForum threadlist;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Keyed by thread id with count strings as values; getView records threads already praised,
	 * and the praise callback stores the new count after a toggle.
	 */
	private Map<String, String> alreadyIspraise;
	private SimpleImageLoadingListener imageLoadingListener;

	/**
	 * One options object and one loading listener are created here and shared by every image
	 * request this adapter makes.
	 */
	public NewPostListAdapter(Context context, HotForum jsonObject) {
		this.mContext = context;
		alreadyIspraise = new HashMap<String, String>();
		imageLoader = ImageLoader.getInstance();
		options = Utilities.getOptions();
		imageLoadingListener = new ImageLoadingListenerImpl();
		threadlist = jsonObject;
	}

    /**
     * Order matters: whitespace is stripped before the edit-notice pattern runs, so the lazy match
     * can reach an end word that followed a line break in the original text.
     */
    public static void reSetData(ThreadData threadData) {
        try {
            // A null result and a JSONException both fall back to an empty string, so the child
            // status is never null when getView reads it.
            String childStatus = Utilities.getMemberChildStatus(threadData.getUserinfo());
            if (childStatus == null) {
                childStatus = "";
            }
            threadData.setChildStatus(childStatus);
        } catch (JSONException e) {
            e.printStackTrace();
            threadData.setChildStatus("");
        }

        // Html.fromHtml decodes tags and entities; toString then drops any spans and keeps only
        // the plain text.
        CharSequence message = Html.fromHtml(threadData.getMessage());
        String messageStr = message.toString();

        //移除换行
        if (messageStr != null) {
            // Removes every whitespace character, not just line breaks. Example: "a b\nc" becomes
            // "abc". With no line breaks left, the .*? below is not stopped at the end of a line.
            String regEx = "\\s*|\t|\r|\n|\r\n";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(messageStr);
            messageStr = m.replaceAll("");
        }

        messageStr.replace("\\s*|\t|\r|\n|\r\n","");


        if (messageStr != null) {
            // Anchored at the start and lazy, so it removes from the leading marker up to the
            // first matching end word in the message.
            String regEx = "^本帖最后由.*?编辑";
            // Example: "本帖最后由abc编辑hello" becomes "hello".
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(messageStr);
            messageStr = m.replaceAll("");

            // Removes "[x]digits[/y]" markup. Tag bodies cannot contain "]", so each match stays
            // within one tagged item.
            String regex2 = "\\[[^\\]]*]\\d*\\[/[^\\]]*]";
            // Example: "[b]12[/b]x" becomes "x"; the digits between the tags are removed along
            // with the tags.
            Pattern p2 = Pattern.compile(regex2);
            messageStr = p2.matcher(messageStr).replaceAll("");

            // Removes "{:...:}" tokens whose body holds no "{" or ":". Example: "hi{:1_2:}" becomes
            // "hi".
            String regex3 = "\\{:[^{:]*:\\}";
            Pattern p3 = Pattern.compile(regex3);
            messageStr = p3.matcher(messageStr).replaceAll("");

        }

        // The cleaned text replaces the original message; getView later shows it as the title and
        // runs the topic pattern on it.
        threadData.setMessage(messageStr);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The value is 0 to 3 and equals the number of picture slots in the layout chosen below.
		int type = getItemViewType(position);

		ViewHolderNoPic holder = null;

		// Because getViewTypeCount reports four types, a recycled convertView comes from a row of
		// the same type, so its tag holds the holder subclass that this type needs.
		if (convertView == null) {
			switch (type) {
			// Covers type 0, a thread with no attachments, which uses the base holder with no
			// photo slots.
			default:
				holder = new ViewHolderNoPic();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_postforum_no_pic, null);
				
				break;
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
			}
			// These ids are looked up in all four layouts; any id that a layout lacks leaves the
			// matching holder field null.
			holder.title = (TextViewFixTouchConsume) convertView.findViewById(R.id.tv_subforum_list_title);
            holder.timeLayout = (RelativeLayout) convertView.findViewById(R.id.re_new_post_time);
            holder.avatarLayout = (LinearLayout) convertView.findViewById(R.id.layout_subforum_avatar);
			holder.userName = (TextView) convertView.findViewById(R.id.tv_subforum_list_user);
			holder.date = (TextView) convertView.findViewById(R.id.tv_subforum_list_date);
			holder.replyCount = (TextView) convertView.findViewById(R.id.tv_subforum_list_reply_num);
			holder.digestLabel = (TextView) convertView.findViewById(R.id.tv_subforum_is_digest);
			holder.avatar = (ImageView) convertView.findViewById(R.id.img_subforum_avatar);
			holder.city = (TextView) convertView.findViewById(R.id.tv_subforum_list_user_city);
			holder.childStatus = (TextView) convertView.findViewById(R.id.tv_subforum_list_user_child);
			holder.genderIcon = (ImageView) convertView.findViewById(R.id.iv_home_post_gender);
			holder.topLabel = (TextView) convertView.findViewById(R.id.tv_subforum_is_top);
			
			holder.digestOrTopIcon = (ImageView) convertView.findViewById(R.id.iv_forum_sub_list_ding_or_jing);

            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.re_content);

			holder.shareLabel = (TextView) convertView.findViewById(R.id.tv_home_post_share);
			holder.shareLayout = (RelativeLayout) convertView.findViewById(R.id.re_home_post_share);
			holder.praiseCount = (TextView) convertView.findViewById(R.id.tv_home_post_ipraise);
			holder.praiseLayout = (RelativeLayout) convertView.findViewById(R.id.re_home_post_ipraise);
			holder.praiseIcon = (ImageView) convertView.findViewById(R.id.home_post_ipraise_iv);

            holder.picLayout = (LinearLayout) convertView.findViewById(R.id.line_home_img);

			holder.viewCount = (TextView) convertView.findViewById(R.id.home_post_view_tv);

			// A second switch fills only the photo slots that the picture holders add.
			switch (type) {
			case 1:
				((ViewHolder1Pic) holder).photo1 = (ImageView) convertView.findViewById(R.id.iv_photo_1_1);

				break;
			case 2:
				((ViewHolder2Pic) holder).photo1 = (ImageView) convertView.findViewById(R.id.iv_photo_2_1);
				((ViewHolder2Pic) holder).photo2 = (ImageView) convertView.findViewById(R.id.iv_photo_2_2);

				break;
			case 3:
				((ViewHolder3Pic) holder).photo1 = (ImageView) convertView.findViewById(R.id.iv_photo_1);
				((ViewHolder3Pic) holder).photo2 = (ImageView) convertView.findViewById(R.id.iv_photo_2);
				((ViewHolder3Pic) holder).photo3 = (ImageView) convertView.findViewById(R.id.iv_photo_3);

				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderNoPic) convertView.getTag();
		}
        
        // The position indexes the same thread list whose size getCount reports.
        ThreadData subforumItem = threadlist.getThreads().get(position);
        String city = "";
        final List<Attachment> picStringList2 = new ArrayList<Attachment>();
        
        final String tid = subforumItem.getTid();
        final String fid = subforumItem.getFid();
        final String subject = subforumItem.getSubject();
        final String date = subforumItem.getDateline();
		final String uid = subforumItem.getAuthorid();
		// Both URLs are formed by appending the author uid or the thread id to a fixed base.
		final String avatarUrl = ConstantCode.AVATAR_BASE_URL + uid;
		final String shareUrl = ConstantCode.SHARE_BASE_URL + tid;

        final String attachment = subforumItem.getAttachment();
		final String username = subforumItem.getAuthor();
        String ipcity = subforumItem.getIpaddress();
		String ispraise = subforumItem.getIspraise();
		String sumpraise = subforumItem.getSumpraise();
		String views = subforumItem.getViews();
		String replies = subforumItem.getReplies();
		final String message = subforumItem.getMessage();
		Userinfo userinfo = subforumItem.getUserinfo();
		final String gender = userinfo.getGender();
		final String nickname = userinfo.getNickname();
		
		// Concatenating with an empty string turns the hid into a String for the intent extra.
		final String hid = subforumItem.getHid() + "";
		Log.e("childedu.NewPostListAdapter", "~~~当前话题：" + subject + ",hid:" + hid);
		List<Attachment> attachments = subforumItem.getAttachments();
		// The residence city is used only when both province and city are present; otherwise the
		// IP address city is used further down.
		if (!Util.isNullOrNil(userinfo.getResideprovince()) && !Util.isNullOrNil(userinfo.getResidecity())) {
			city = userinfo.getResideprovince() + userinfo.getResidecity();
		}
		
		// A non-empty view count is passed through Util.getInt and back to text; null or empty is
		// shown as empty through nullAsNil.
		if (!(views == null || views.equals(""))) {
			views = "" + Util.getInt(views);
		}
		holder.viewCount.setText(Util.nullAsNil(views));
		holder.praiseCount.setText(Util.nullAsNil(sumpraise));
		
		holder.replyCount.setText(replies);
		// The title view shows the cleaned message, not the subject; the subject goes into the
		// date view unless a topic prefix is found.
		holder.title.setText(message);

		// The type equals the attachment count capped at three, so the indexes used here stay in
		// range; a thread with more than three attachments shows only its first three.
		switch (type) {
		case 1: {
			Attachment attachement = attachments.get(0);
			imageLoader.displayImage(attachmentPic + attachement.getAttachment(), ((ViewHolder1Pic) holder).photo1, options, imageLoadingListener);
			break;
		}
		case 2: {
			Attachment attachement1 = attachments.get(0);
			Attachment attachement2 = attachments.get(1);
			imageLoader.displayImage(attachmentPic + attachement1.getAttachment(), ((ViewHolder2Pic) holder).photo1, options, imageLoadingListener);
			imageLoader.displayImage(attachmentPic + attachement2.getAttachment(), ((ViewHolder2Pic) holder).photo2, options, imageLoadingListener);
			break;
		}
		case 3: {
			Attachment attachement1 = attachments.get(0);
			Attachment attachement2 = attachments.get(1);
			Attachment attachement3 = attachments.get(2);
			imageLoader.displayImage(attachmentPic + attachement1.getAttachment(), ((ViewHolder3Pic) holder).photo1, options, imageLoadingListener);
			imageLoader.displayImage(attachmentPic + attachement2.getAttachment(), ((ViewHolder3Pic) holder).photo2, options, imageLoadingListener);
			imageLoader.displayImage(attachmentPic + attachement3.getAttachment(), ((ViewHolder3Pic) holder).photo3, options, imageLoadingListener);

			break;
		}
		}
        // Tagging the strip with its thread lets onClick open every attachment of that thread in
        // the gallery.
        holder.picLayout.setTag(threadlist.getThreads().get(position));
        holder.picLayout.setOnClickListener(this);

        String str = message;
		// Matches a topic at the start of the message: a # or full-width ＃, up to 12 non-hash
		// characters, a closing hash, then up to 20 characters that are not punctuation. Example:
		// "#育儿#今天很好" matches in full.
		String regex = "^[#＃][^#＃]{0,12}[#＃][^,.?!;，。？！；]{0,20}";
    	Pattern p = Pattern.compile(regex);
    	Matcher m = p.matcher(str);
        // Text, size and typeface are set on every bind because a recycled row may still show the
        // other style. With no topic the subject is shown bold at size 15; with a topic the view
        // switches to the formatted timestamp at size 10 in the plain face.
        holder.date.setText(subject);
        holder.date.setTextSize(15);
        holder.date.setTypeface(Typeface.DEFAULT_BOLD);
        if (m.find()) {
            holder.date.setText(Utilities.formatTimeStamp(date));
            holder.date.setTextSize(10);
            holder.date.setTypeface(Typeface.DEFAULT);
			final String huati_title = m.group(0);
			// Keeps only the hash-delimited part. Example: "#育儿#" gives length 4, which serves as
			// the end index of each span below.
			String huatiregex = "^[#＃][^#＃]{0,12}[#＃]";
			Pattern huatip = Pattern.compile(huatiregex);
			Matcher huatim = huatip.matcher(huati_title);
            if (huatim.find()) {
                final String huati_title2 = huatim.group(0);
                Log.e(TAG, "__________话题：" + huati_title2);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#ff66ccff"));
                SpannableStringBuilder builder = new SpannableStringBuilder(holder.title.getText().toString());
                builder.setSpan(redSpan, 0, huati_title2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.setText(builder);

                final String finalhuati_title = huati_title2;
                final String finalHid = hid;
                // Opens the topic screen with the hid and topic text. Casting mContext to Activity
                // requires the adapter to be built with an Activity context; any other context
                // throws ClassCastException on click.
                OnClickListener textClick = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e(TAG, "同一个TextView不同文字的点击事件：" + finalhuati_title);
                        Intent i = new Intent(mContext, SubHuatiActivity.class);
                        i.putExtra("hid", finalHid);
                        i.putExtra("subject", finalhuati_title);
                        ((Activity)mContext).startActivity(i);
                    }
                };
                SpannableString spanableInfo = new SpannableString(holder.title.getText().toString());
                // ClickableSpan gets no taps unless a link movement method is set on the TextView.
                holder.title.setMovementMethod(LocalLinkMovementMethod.getInstance());
                // Only the topic characters are clickable; taps on the rest of the title fall
                // through to the row listener.
                spanableInfo.setSpan(new Clickable(textClick), 0, huati_title2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.setText(spanableInfo);
                NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
                // NoUnderlineSpan covers the topic range again because ClickableSpan draws an
                // underline by default.
                if (holder.title.getText() instanceof Spannable) {
                    Spannable s = (Spannable) holder.title.getText();
                    s.setSpan(mNoUnderlineSpan, 0, huati_title2.length(), Spannable.SPAN_MARK_MARK);
                    holder.title.setText(s);
                }
            }
		}


		String name ="" ;
		// Prefers the nickname, then the author name, then an empty string.
		if (!Util.isNullOrNil(nickname)) {
			name = nickname;
		} else{
			name = Util.nullAsNil(username);
		}
		holder.userName.setText(name);

		// Visibility is reset on every bind because a recycled row may still have the icon hidden.
		holder.genderIcon.setVisibility(View.VISIBLE);
		if (gender.equals("1")) {
			holder.genderIcon.setBackgroundResource(R.drawable.ic_gender_male_p);
		} else if (gender.equals("2")) {
			holder.genderIcon.setBackgroundResource(R.drawable.ic_gender_female_p);
		} else {
			holder.genderIcon.setVisibility(View.GONE);
		}
		// Appending an empty string turns a null child status into the text "null"; reSetData
		// always sets a non-null value.
		holder.childStatus.setText(threadlist.getThreads().get(position).getChildStatus() + "");

		holder.city.setText(city);
		// Fallback to the IP address city with "- " removed; "其他" is then stripped from either
		// source. Example: "广东- 深圳" becomes "广东深圳".
		if (city.equals("")) {
			holder.city.setText(ipcity.replace("- ", ""));
		}
        if(holder.city.getText().toString().contains("其他")){
            holder.city.setText(holder.city.getText().toString().replaceAll("其他", ""));
        }

        imageLoader.displayImage(avatarUrl, holder.avatar, options, imageLoadingListener);
		
		// A thread flagged "1" gets a picture indicator as the title's right-hand drawable.
		if ("1".equals(attachment)) {
			Drawable hasPic = mContext.getResources().getDrawable(R.drawable.ic_subforum_ispic);
			holder.title.setCompoundDrawables(null, null, hasPic, null);
		}
		final String finalFid = fid;
		final String finalTid = tid;
		final String finalSubject = message;
        // The avatar carries the ThreadData tag so onClick can find the author.
        holder.avatar.setTag(threadlist.getThreads().get(position));
        holder.avatar.setOnClickListener(this);
		final String zan = views;
		// A new listener is set on each bind and captures the values of this row, replacing the
		// one a recycled view held for an earlier row.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, ForumDetailActivity.class);
				i.putExtra("tid", finalTid);
				i.putExtra("fid", finalFid);
				i.putExtra("subject", finalSubject);
                i.putExtra("views", zan);
                LogUtil.i("js671", "赞："+zan);
				mContext.startActivity(i);
			}
		});

		final String finalSubject1 = subject;
		final String finalMessage = message;
		final String finalShareUrl = shareUrl;
		// The share button passes the subject, the message and the share URL to onBtnShare.
		holder.shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnShare(finalSubject1, finalMessage, finalShareUrl);
			}
		});

		// "1" shows the filled praise icon and "0" the outline icon.
		if (!Util.isNullOrNil(ispraise)) {
			if (ispraise.equals("1")) {
				alreadyIspraise.put(tid, sumpraise);
				alreadyIspraise.put(tid, views);
				holder.praiseIcon.setImageResource(R.drawable.ic_tag_up_new_2_fill);
			} else if (ispraise.equals("0")) {
				holder.praiseIcon.setImageResource(R.drawable.ic_tag_up_new_2);
			}
		}
		Log.e(TAG, "阅读数：" + views);
		// onClick later looks up the count text and the icon inside this layout, so both views
		// must be its children.
		holder.praiseLayout.setTag(threadlist.getThreads().get(position));
		holder.praiseLayout.setOnClickListener(this);

		return convertView;
	}
	
	@Override
	public int getCount() {
		// A null thread list counts as zero rows.
		return threadlist.getThreads() == null ? 0 : threadlist.getThreads().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the ThreadData at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: five attachments give 3, and a null list gives 0, so every value fits the four
		// types reported by getViewTypeCount.
		List<Attachment> attachments = threadlist.getThreads().get(position).getAttachments();

		int count = attachments == null ? 0 : attachments.size();

		return count > 3 ? 3 : count;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must cover every value returned by getItemViewType, which is 0 to 3.
		return 4;
	}

	/**
	 * Base holder for the no-picture layout; the picture holders extend it so getView can cast by
	 * view type after reading the tag.
	 */
	static class ViewHolderNoPic {
		TextViewFixTouchConsume title;  //话题和内容
        RelativeLayout timeLayout;
        LinearLayout avatarLayout;
		TextView userName;
		TextView date;
		TextView replyCount;
		TextView digestLabel;
		ImageView avatar;
        TextView city;
		TextView childStatus;
        ImageView genderIcon;
        TextView topLabel;

		ImageView digestOrTopIcon;

        RelativeLayout contentLayout;

        TextView shareLabel;
		TextView praiseCount;

		RelativeLayout shareLayout;
		RelativeLayout praiseLayout;
		ImageView praiseIcon;
        LinearLayout picLayout;
		
		TextView viewCount;
	}

	static class ViewHolder1Pic extends ViewHolderNoPic {
		ImageView photo1; 
	}

	static class ViewHolder2Pic extends ViewHolderNoPic {
		ImageView photo1;
		ImageView photo2;
	} 

	static class ViewHolder3Pic extends ViewHolderNoPic {
		ImageView photo1;
		ImageView photo2;
		ImageView photo3;

	}
	
	/**
	 * Hands the title, content and URL to the share screen as extras.
	 */
	public void onBtnShare(String title, String content, String url) {
		Intent i = new Intent(mContext, AlertShareActivity.class);
		
		i.putExtra("ShareTitle", title);
		i.putExtra("ShareContent", content);
		i.putExtra("ShareUrl", url);
		mContext.startActivity(i);
	}

	@Override
	public void onClick(View v) {


        // The tag is set in getView on the picture strip, the avatar and the praise layout; a view
        // without a tag is ignored.
        final ThreadData subforumItem = (ThreadData) v.getTag();

        if (subforumItem != null) {

            if (v.getId() == R.id.line_home_img) {
                // Builds one {"attachment": name} object for every attachment, with no cap at
                // three as in getView.
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < subforumItem.getAttachments().size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("attachment", subforumItem.getAttachments().get(i).getAttachment());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    jsonArray.put(jsonObject);

                }

                // Inserts the URL prefix inside each value. Example: {"attachment":"a.jpg"}
                // becomes {"attachment":"<prefix>a.jpg"}.
                String arrStr = jsonArray.toString().replace("\"attachment\":\"", "\"attachment\":\"" + attachmentPic);

                Intent intent = new Intent(mContext, PicViewPagerActivity.class);
                intent.putExtra("pic_urls", arrStr);
                Log.e(TAG, "——————传过去的图片：" + arrStr);
                intent.putExtra("module_code", 64);
                mContext.startActivity(intent);
            } else if (v.getId() == R.id.img_subforum_avatar) {
				// A user who is not logged in gets a broadcast instead of the member profile
				// screen.
				if (!Utilities.getLoginStatus(mContext)) {
					Intent intent;
					intent = new Intent("show_linshiRegBroadcastReceiver");
					mContext.sendBroadcast(intent);
				} else {
					Intent i = new Intent(mContext, OtherMemberActivity.class);
                    i.putExtra("uid", subforumItem.getAuthorid());
                    mContext.startActivity(i);
				}
            } else if (v.getId() == R.id.re_home_post_ipraise) {
				if (!Utilities.getLoginStatus(mContext)) {
					Intent intent;
					Log.e("childedu.NewPostListAdapter", "_____" + TAG + "____context:" + mContext);
					intent = new Intent("show_linshiRegBroadcastReceiver");
					mContext.sendBroadcast(intent);
				} else {
                    // "0" means not yet praised, so the request adds a praise; any other non-empty
                    // value removes it.
                    String isPraise = subforumItem.getIspraise();
                    if (!Util.isNullOrNil(isPraise)) {
						final String op;
                        if (isPraise.equals("0")) {
							op = "add";
                        } else {
                            op = "del";
                        }
                        final String type = op;
                        PluginUtil.mobclickAgentEvent(mContext, "click_like");
						// The count is captured before the request; an empty value counts as 0.
						final int sumPraise = TextUtils.isEmpty(subforumItem.getSumpraise()) ? 0 : Util.getInt(subforumItem.getSumpraise());
						new ForumBusiness(mContext).doLikePost(subforumItem.getTid(), new DataResponseCallBack() {

							@Override
							public void onSuccess(JSONObject json) {
								try {
									JSONArray inf = json.getJSONArray("inf");
                                    // An empty "inf" array is treated as success; otherwise the
                                    // server message from the response is shown.
                                    if (inf.length() == 0) {
                                        // v is the praise layout that was tapped, so the count
                                        // text and icon are found inside it.
                                        TextView textView = (TextView) v.findViewById(R.id.tv_home_post_ipraise);
                                        ImageView aa = (ImageView) v.findViewById(R.id.home_post_ipraise_iv);
                                        int s_praise = 0;
                                        if (type.equals("add")) {
                                            // Example: a count of 4 becomes 5 on add and 3 on del,
                                            // and the thread, the map and the label all receive
                                            // the new value.
                                            s_praise = sumPraise + 1;
                                            subforumItem.setIspraise("1");
                                            aa.setImageResource(R.drawable.ic_tag_up_new_2_fill);
                                        } else if (type.equals("del")) {
                                            s_praise = sumPraise - 1;
                                            subforumItem.setIspraise("0");
                                            aa.setImageResource(R.drawable.ic_tag_up_new_2);
                                        }
                                        alreadyIspraise.put(subforumItem.getTid(), s_praise + "");
                                        subforumItem.setSumpraise(s_praise + "");
                                        textView.setText(s_praise + "");

                                        v.setTag(subforumItem);

										Utilities.showShortToast(mContext, mContext.getString(R.string.operation_succeed));
                                    } else {
										Utilities.showShortToast(mContext, Utilities.getApiMsg(json));
                                    }
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

						}, op);
                    }
                }
            }
		}
	}

	/**
	 * Wraps an OnClickListener as a ClickableSpan; the single onClick(View) satisfies both types
	 * and forwards span taps to the wrapped listener.
	 */
	class Clickable extends ClickableSpan implements OnClickListener {
        private final OnClickListener mListener;
        public Clickable(OnClickListener l) {  
                mListener = l;  
        }  
  
        @Override
        public void onClick(View v) {  
                mListener.onClick(v);  
        }

    }

}
