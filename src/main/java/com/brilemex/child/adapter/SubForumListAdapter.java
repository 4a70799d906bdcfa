/*
 * Binds sub-forum thread rows, which come in two kinds: advertisement rows (isad "1") and ordinary
 * threads. Ad rows return early after showing either a full ad image in place of the thread area
 * or a thread area with its counts blanked; they get a web-view click only for adtype "0" or "1"
 * with a non-empty URL. Thread rows read their fields inside a try block, then fill the title,
 * display name, counts, city, digest and top flags, avatar and attachment icon. Clicking the
 * avatar opens the member page, or sends a broadcast when logged out. Clicking the row opens
 * ForumDetailActivity and registers a UICallBack for that position, which forwards updates to the
 * callback given through setCallback.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.activity.mine.OtherMemberActivity;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.adapter2.PostListAdapter;
import com.brilemex.child.entity.ThreadData;
import com.brilemex.child.entity.Userinfo;
import com.brilemex.child.helper.UICallBack;
import com.brilemex.child.helper.UICallBackMgr;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;

/**
 * 子论坛列表Adapter
 */
public class SubForumListAdapter  extends OneDataSourceAdapter<ThreadData> {
	private static final String TAG = "childedu."+SubForumListAdapter.class.getSimpleName();
    private Context mContext;

    public SubForumListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Views are looked up once per inflated row. Because a recycled row can switch between the ad
     * and thread layouts, each bind sets the relevant visibilities in both directions.
     */
    static class ViewHolder {
        TextView titleText;
        LinearLayout avatarLayout;  //头像点击区域
        TextView userText;
        TextView dateText;
        TextView replyNumText;
        TextView digestFlagText;    //精华文字标记
        ImageView avatarImage;
        TextView childStatusText;
        TextView cityText;
        TextView topTagText;        //置顶
        TextView adTagText;         //广告
        ImageView digestIcon;       //精华
        ImageView adImage;          //广告图片
        RelativeLayout threadLayout; //帖子区域
        TextView viewCountText; //浏览数目
        TextView praiseCountText; //赞数目 
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(convertView == null){
            holder=new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_subforum, parent, false);
            holder.titleText =(TextView)convertView.findViewById(R.id.tv_subforum_list_title);
            holder.avatarLayout = (LinearLayout)convertView.findViewById(R.id.layout_subforum_avatar) ;
            holder.userText =(TextView)convertView.findViewById(R.id.tv_subforum_list_user);
            holder.dateText =(TextView)convertView.findViewById(R.id.tv_subforum_list_date);
            holder.replyNumText =(TextView)convertView.findViewById(R.id.tv_subforum_list_reply_num);
            holder.digestFlagText =(TextView)convertView.findViewById(R.id.tv_subforum_is_digest);
            holder.avatarImage =(ImageView) convertView.findViewById(R.id.img_subforum_avatar);
            holder.cityText  = (TextView) convertView.findViewById(R.id.tv_subforum_list_user_city);
            holder.childStatusText = (TextView) convertView.findViewById(R.id.tv_subforum_list_user_child);
            holder.topTagText = (TextView) convertView.findViewById(R.id.tv_subforum_is_top);
            holder.adTagText = (TextView) convertView.findViewById(R.id.tv_subforum_is_ad);
            holder.digestIcon = (ImageView) convertView.findViewById(R.id.iv_forum_sub_list_ding_or_jing);
            holder.adImage = (ImageView) convertView.findViewById(R.id.iv_subforum_list_ad);
            holder.threadLayout = (RelativeLayout) convertView.findViewById(R.id.rl_thread_data);
            holder.viewCountText = (TextView) convertView.findViewById(R.id.sumform_list_view_tv);
            holder.praiseCountText = (TextView) convertView.findViewById(R.id.sumform_list_sumpraise_tv);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        
        if(getDataSource()!=null){
            // These defaults are what gets bound if a JSONException is thrown partway through.
            // Fields read before the exception keep their values and later ones stay at these
            // defaults; for example, subject stays "" for Html.fromHtml.
            String username=null, nickname=null, subject="", date="0", replyNum=null, avatarUrl=null, tid=null, fid=null, attachment=null ,uid=null,isDigest=null;
            int viewsSum=0;
            String order=null,childStatus=null, city = null, sumpriase = "";
            try{
                final ThreadData json = getDataSource().get(position);


                /////////// 广告逻辑 ////////////
                if(Util.nullAsNil(json.getIsad()).equals("1")) {
                    //这是广告
                    holder.userText.setText("");
                    holder.adTagText.setVisibility(View.VISIBLE);
                    holder.titleText.setText(Util.nullAsNil(json.getAdtitle()));
                    holder.avatarImage.setImageResource(R.drawable.ic_about_logo);
                    holder.topTagText.setVisibility(View.GONE);
                    // With an ad image, the image replaces the whole thread area. The cast
                    // requires mContext to be a BaseActivity, whose imageLoader is used.
                    if(!Util.isNullOrNil(json.getAdimage())) {
                        holder.adImage.setVisibility(View.VISIBLE);
                        holder.threadLayout.setVisibility(View.GONE);
                        BaseActivity activity = (BaseActivity) mContext;
                        activity.imageLoader.displayImage(json.getAdimage(), holder.adImage, Utilities.getOptions());
                    } else {
                        // Without an image, the thread area stays visible but its counts and
                        // labels are blanked and the digest and attachment icons are removed, so
                        // values from a recycled thread row do not show.
                        holder.adImage.setVisibility(View.GONE);
                        holder.threadLayout.setVisibility(View.VISIBLE);
                        holder.childStatusText.setText("");
                        holder.cityText.setText("");
                        holder.replyNumText.setText("");
                        holder.viewCountText.setText("");
                        holder.praiseCountText.setText("");
                        holder.digestIcon.setVisibility(View.GONE);
                        holder.titleText.setCompoundDrawables(null, null, null, null);
                    }
                    // The avatar listener is cleared so that a recycled ad row does not open an
                    // earlier thread author's page.
                    holder.avatarLayout.setOnClickListener(null);
                    String adtype = Util.nullAsNil(json.getAdtype());
                    // Only adtype "0" or "1" with a URL gets a click. Any other ad clears the row
                    // listener so it does not keep a thread's detail handler.
                    if(! Util.isNullOrNil(json.getAdurl())
                            && (adtype.equals("0") || adtype.equals("1"))) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //打开网页
                                UIUtil.openWebView(mContext, "", json.getAdurl());
                            }
                        });
                    } else {
                        convertView.setOnClickListener(null);
                    }
                    return convertView;
                }

                // These views are reset for thread rows because the holder may come from an ad row
                // where they were shown and the thread area was hidden.
                holder.adTagText.setVisibility(View.GONE);
                holder.adImage.setVisibility(View.GONE);
                holder.threadLayout.setVisibility(View.VISIBLE);
                /////////////////////////////

                //进入帖子详情要用到
                tid = json.getTid();
                fid = json.getFid();
                subject=json.getSubject();   //标题
                order=json.getDisplayorder();// 1置顶
                date=json.getDateline();
                Userinfo user=json.getUser();
                uid = user.getUid();
                // The views string must parse as an int: a NumberFormatException is not a
                // JSONException and is not caught below.
                viewsSum = Integer.parseInt(json.getViews());
                replyNum=json.getReplies();
                avatarUrl=user.getAvatar();
                attachment=json.getAttachment();
                username=user.getUsername();
                nickname=user.getNickname();
                isDigest=json.getDigest();
                city = user.getResidecity();
                childStatus = Utilities.getMemberChildStatus(user);
                sumpriase = Util.nullAsNil(json.getPraise());

            }catch (JSONException jex){
                jex.printStackTrace();
            }
            
            //赞数目显示
            holder.praiseCountText.setText(sumpriase);
            
          //标题
            Spanned sp = Html.fromHtml(subject);
            holder.titleText.setText(sp);
            
            //用户 (姓名优先规则)
            String showUserName=null;
            // The nickname is preferred. The username is used only when the nickname is empty and
            // the username is not; if both are empty, the name shows as an empty string after
            // nullAsNil.
            showUserName=nickname;
            if(Util.isNullOrNil(nickname)&&!Util.isNullOrNil(username)){
                showUserName=username;
            }
            showUserName = Util.nullAsNil(showUserName);
            // Truncation applies only when the username is shown. For example, "abcdefghij" (10
            // chars) becomes "abcdefg***", while a 7-character username is shown whole.
            if(Util.isNullOrNil(nickname)&&!Util.isNullOrNil(username)){
                if(username.length()>7) {
                    showUserName = showUserName.substring(0,7) + "***";
                }
            }
            holder.userText.setText(showUserName);
            holder.childStatusText.setText(childStatus);


            //日期
            date = Utilities.formatTimeStamp(date);
            holder.dateText.setText(date);
            holder.dateText.setVisibility(View.GONE);
            
            //浏览数
            holder.viewCountText.setText("" + viewsSum);
            holder.replyNumText.setText(replyNum);

            //城市
            holder.cityText.setText(city);
            // A city of "其他" or "其它" ("other") is hidden; any other value, including null, keeps
            // the view visible.
            if(Util.nullAsNil(city).equals("其他") || Util.nullAsNil(city).equals("其它")) {
                holder.cityText.setVisibility(View.GONE);
            } else {
                holder.cityText.setVisibility(View.VISIBLE);
            }

            if("1".equals(isDigest)){
                holder.digestIcon.setVisibility(View.VISIBLE);
                // Digest rows re-set the title with four leading spaces. The string concatenation
                // turns the Spanned into plain text, so digest titles lose the styling from
                // Html.fromHtml.
                holder.titleText.setText("    "+sp);
                holder.digestIcon.setBackgroundResource(R.drawable.iv_forum_sub_list_jing_20x20);
            }else{
                holder.digestIcon.setVisibility(View.GONE);
                // The top tag is shown or hidden on every bind so that a recycled row does not
                // keep an earlier row's state.
                holder.digestFlagText.setVisibility(View.GONE);
            }
            if("1".equals(order)){
                holder.topTagText.setVisibility(View.VISIBLE);
            }else{
                holder.topTagText.setVisibility(View.GONE);
            }
            
            ImageLoader.getInstance().displayImage(avatarUrl, holder.avatarImage, Utilities.getAvatarOptions(true));

            //如果帖子有图片，图片icon右对齐，在Title后显示
            if("1".equals(attachment)){
                Drawable drawableRight= mContext.getResources().getDrawable(R.drawable.ic_subforum_ispic);
                // The intrinsic-bounds variant sizes the icon itself; the else branch removes it
                // so the picture icon does not carry over to a recycled row.
                holder.titleText.setCompoundDrawablesWithIntrinsicBounds(null,null,drawableRight, null);
            } else {
                holder.titleText.setCompoundDrawables(null,null,null, null);
            }
            // The listeners below need final copies because the locals above are reassigned inside
            // the try block.
            final String finalFid = fid;
            final String finalTid = tid;
            final String finalUid = uid;
            final String finalSubject = subject;
            holder.avatarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When logged out, a broadcast with this action is sent instead of opening the
                    // member page.
                    if(!Utilities.getLoginStatus(mContext)) {
                        mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
                    } else {
                        Intent intent = new Intent(mContext, OtherMemberActivity.class);
                        intent.putExtra("uid", finalUid);
                        mContext.startActivity(intent);
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ForumDetailActivity.class);
                    intent.putExtra("tid", finalTid); 
                    intent.putExtra("fid", finalFid);
                    intent.putExtra("subject", finalSubject);
                    mContext.startActivity(intent);
                    // The manager is cleared before registering, so only this row's callback,
                    // keyed by its position, is added after the detail page opens. The callback
                    // field is read when updateUI runs, so a later setCallback is picked up and a
                    // null callback is skipped.
                    UICallBackMgr.getInstance().clear();
                    UICallBackMgr.getInstance().registerCallBack(new UICallBack() {
                        @Override
                        public void updateUI(int type, boolean isRefresh) {
                            if(callback != null) {
                                callback.operate(type, isRefresh);
                            }
                        }
                    }, position);
                }
            });
        }

        return convertView;
    }

    /**
     * Set from outside; it stays null until setCallback is called, and updateUI checks for that.
     */
    private PostListAdapter.AdapterCallBack callback;
    public void setCallback(PostListAdapter.AdapterCallBack callback) {
        this.callback = callback;
    }

	@Override
	public int getCount() {
		// Unlike getView, getCount does not check for null, so the data source must be set before
		// the list asks for its size.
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
}
