/*
 * Binds a list of DrawBooks items to item_draw_books rows and routes taps in those rows to the
 * matching screen or server call. getView fills a row through a cached ViewHolder and stores the
 * item, plus the position for the praise counter, as view tags. onClick reads those tags back and
 * branches on the tapped view's id. The code passed to the constructor picks one row style for the
 * whole adapter: -1 shows a child's dubbing with avatar and praise count, and any other value
 * shows a book with its dubbing count. A praise tap calls the API, and on success zanHandler flips
 * the item's praise state and informs the PraiseHandler set through setmPraiseListener.
 */
package com.brilemex.child.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.DrawBooksDetailActivity;
import com.brilemex.child.activity.DrawBooksDubbingActivity;
import com.brilemex.child.activity.DrawBooksDubbingShowActivity;
import com.brilemex.child.activity.DrawVideoDetailActivity;
import com.brilemex.child.activity.LoadingImageActivity;
import com.brilemex.child.activity.MediaShowTabActivity;
import com.brilemex.child.activity.PicViewPagerActivity;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultDrawBooksIndex.DrawBooksData.DrawBooks;
import com.brilemex.child.helper.PraiseHandler;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrawBooksAdapter extends OneDataSourceAdapter<DrawBooks> implements View.OnClickListener {

    private static final String TAG = "childedu.DrawBooksAdapter";

    private Context mContext;

    /**
     * Set at construction to show or hide the dub and look buttons in each row; code -1 overrides
     * both.
     */
    private boolean mIsBtn1Show;
    private boolean mIsBtn2Show;

    /**
     * Opens the detail screen for the DrawBooks stored under tag_item on the clicked view, and
     * does nothing when that tag is empty.
     */
    private View.OnClickListener mConvertClickListener;

    /**
     * Msg id of a book whose detail screen should reload on its next open; -1 means none. The
     * first matching row tap uses it and resets it to -1.
     */
    private int mUpdateMsgId = -1;


    /**
     * Called by zanHandler after each accepted praise toggle, with no null check, so it must be
     * set before a praise request can succeed.
     */
    private PraiseHandler mPraiseListener;

    /**
     * Always replaced in the constructor. -1 selects the dubbing-showcase rows and click routing,
     * and other values select the book rows. It has no setter, so every row of one adapter takes
     * the same branch in getView.
     */
    private int mCode = 999999;

    /**
     * Read only when the code is -1, to hide the avatar while the child's name stays visible.
     */
    private boolean hideAvatar = false;

    public DrawBooksAdapter(Context context, boolean isBtn1Show, boolean isBtn2Show, int code) {
        mContext = context;
        mIsBtn1Show = isBtn1Show;
        mIsBtn2Show = isBtn2Show;
        mCode = code;

        mConvertClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DrawBooks item = (DrawBooks) v.getTag(R.id.tag_item);
                if (item != null) {
                    Intent intent = new Intent(mContext, DrawBooksDetailActivity.class);
                    intent.putExtra("item", item);
                    mContext.startActivity(intent);
                }
            }
        };
    }

    /**
     * Set this before the user opens that book so its detail screen gets is_refresh; see the last
     * branch of onClick.
     */
    public void setmUpdateMsgId(int msgId) {
        mUpdateMsgId = msgId;
    }

    public void setmPraiseListener(PraiseHandler listener) {
        mPraiseListener = listener;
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
        // The position doubles as the id, so ids change when the data source is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_draw_books, null);

            // init
            viewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.item_draw_books_newest_iv);
            viewHolder.newestNameText = (TextView) convertView.findViewById(R.id.item_draw_books_newest_tv);

            viewHolder.coverImage = (ImageView) convertView.findViewById(R.id.item_draw_books_iv);
            viewHolder.bookNameText = (TextView) convertView.findViewById(R.id.item_draw_books_name_tv);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.item_draw_books_title_tv);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.item_draw_books_desc_tv);

            viewHolder.playCountText = (TextView) convertView.findViewById(R.id.item_draw_books_play_count_tv);
            viewHolder.commentCountText = (TextView) convertView.findViewById(R.id.item_draw_books_comment_count_tv);

            viewHolder.dubButtonText = (TextView) convertView.findViewById(R.id.item_draw_books_dub_tv);
            viewHolder.lookButtonText = (TextView) convertView.findViewById(R.id.item_draw_books_look_tv);

            viewHolder.dubbingCountText = (TextView) convertView.findViewById(R.id.item_draw_books_dubbing_count_tv);

            viewHolder.dubbingZanText = (TextView) convertView.findViewById(R.id.item_draw_books_dubbing_zan_tv);

            // The holder is the row's plain tag; the keyed tag_item set at the end of getView is
            // stored separately, so both survive recycling.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DrawBooks item = getDataSource().get(position);
        Log.i("mdzz", "size:" + getDataSource().size() + "is_video_dubbing:" + item.getIs_video_dubbing());
        if (item != null) {
            // With no cover URL the loader is not called, and the ImageView keeps whatever it last
            // showed.
            if (!Util.isNullOrNil(item.getBook_cover())) {
                ImageLoader.getInstance().displayImage(item.getBook_cover(), viewHolder.coverImage, Utilities.getOptions());
            }

            viewHolder.bookNameText.setText(Util.nullAsNil(item.getBook_name()));
            // Title and content may carry HTML markup; null becomes an empty string before
            // parsing.
            viewHolder.titleText.setText(Html.fromHtml(Util.nullAsNil(item.getTitle())));
            viewHolder.contentText.setText(Html.fromHtml(Util.nullAsNil(item.getContent())));

            // Prefixing an empty string turns the int into text; setText(int) would treat the
            // number as a resource id.
            viewHolder.playCountText.setText("" + item.getPlay_count());
            viewHolder.commentCountText.setText("" + item.getComment_count());


            // The cover URL rides as the plain tag so onClick's cover branch can open it full
            // screen.
            viewHolder.coverImage.setTag(item.getBook_cover());
            viewHolder.coverImage.setOnClickListener(this);


            // isBtnShow?
            if (mIsBtn1Show) {
                viewHolder.dubButtonText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dubButtonText.setVisibility(View.GONE);
            }

            if (mIsBtn2Show) {
                viewHolder.lookButtonText.setVisibility(View.VISIBLE);

            } else {
                viewHolder.lookButtonText.setVisibility(View.GONE);
            }


            // Code -1 means a child's dubbing row. It overrides the button flags applied above:
            // dub is shown and look is hidden.
            if (mCode == (-1)) {
                if (hideAvatar) {
                    viewHolder.avatarImage.setVisibility(View.GONE);
                } else {
                    viewHolder.avatarImage.setVisibility(View.VISIBLE);
                }
                viewHolder.newestNameText.setVisibility(View.VISIBLE);

                ImageLoader.getInstance().displayImage(item.getAvatar(), viewHolder.avatarImage, Utilities.getAvatarOptions(true));
                viewHolder.newestNameText.setText(item.getChild_name());

                viewHolder.dubButtonText.setVisibility(View.VISIBLE);
                viewHolder.lookButtonText.setVisibility(View.GONE);

                // Copies the width value into the height, so a fixed-width cover is drawn square.
                ViewGroup.LayoutParams lp = viewHolder.coverImage.getLayoutParams();
                lp.height = lp.width;
                viewHolder.coverImage.setLayoutParams(lp);

                // The short description replaces the HTML title and always takes exactly three
                // lines, and the content view is hidden.
                viewHolder.titleText.setText(item.getShort_desc());
                viewHolder.titleText.setLines(3);
                viewHolder.titleText.setMaxLines(3);

                viewHolder.contentText.setVisibility(View.GONE);

                viewHolder.dubbingZanText.setVisibility(View.VISIBLE);
                viewHolder.dubbingZanText.setText("" + item.getZan_count());
                viewHolder.commentCountText.setVisibility(View.VISIBLE);
                // In this mode the comment counter shows the dubbing's comments, not the book's.
                viewHolder.commentCountText.setText("" + item.getDub_comment_count());

                // Both branches store the position and item under keyed tags for the praise click;
                // only the icon differs, filled when is_praised is 1 and outlined otherwise.
                if (item.getIs_praised() == 1) {
                    viewHolder.dubbingZanText.setTag(R.id.tag_position, position);
                    viewHolder.dubbingZanText.setTag(R.id.tag_item, item);
                    Drawable d = mContext.getResources().getDrawable(R.drawable.ic_tag_up_new_2_fill);
                    // setCompoundDrawables draws nothing without bounds, so the drawable is first
                    // sized to its minimum width and height.
                    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                    viewHolder.dubbingZanText.setCompoundDrawables(d, null, null, null);
                } else {
                    viewHolder.dubbingZanText.setTag(R.id.tag_position, position);
                    viewHolder.dubbingZanText.setTag(R.id.tag_item, item);
                    Drawable d = mContext.getResources().getDrawable(R.drawable.ic_tag_up_new_2);
                    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                    viewHolder.dubbingZanText.setCompoundDrawables(d, null, null, null);
                }

            } else {
                // Book mode: avatar and child name are hidden, and the dubbing count is shown.
                viewHolder.bookNameText.setVisibility(View.VISIBLE);

                viewHolder.avatarImage.setVisibility(View.GONE);
                viewHolder.newestNameText.setVisibility(View.GONE);

                viewHolder.dubbingCountText.setVisibility(View.VISIBLE);
                viewHolder.dubbingCountText.setText("" + item.getDubbing_count());
            }


            // Plain tags carry the item to the dub and look branches; on the praise view this
            // plain tag does not replace the keyed tags set above.
            viewHolder.dubButtonText.setTag(item);
            viewHolder.dubButtonText.setOnClickListener(this);

            viewHolder.lookButtonText.setTag(item);
            viewHolder.lookButtonText.setOnClickListener(this);

            viewHolder.dubbingZanText.setTag(item);
            viewHolder.dubbingZanText.setOnClickListener(this);

            // Taps anywhere else in the row reach onClick's last branch, which reads the item from
            // this keyed tag.
            convertView.setTag(R.id.tag_item, item);
            convertView.setOnClickListener(this);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; a view matching none of the four ids is handled as a
        // row tap.
        if (v.getId() == R.id.item_draw_books_iv) {
            String picUrl = (String) v.getTag();
            if (!Util.isNullOrNil(picUrl)) {
                try {
                    // The picture viewer takes a JSON array of objects with attachment and
                    // summary. With one entry, position 0 opens it, and a JSON error is only
                    // printed.
                    JSONArray imageArr = new JSONArray();
                    JSONObject obj = new JSONObject();
                    obj.put("attachment", picUrl);
                    obj.put("summary", "");
                    imageArr.put(obj);

                    Intent i = new Intent(mContext, PicViewPagerActivity.class);
                    i.putExtra("pic_urls", imageArr.toString());
                    i.putExtra("position", 0);
                    mContext.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (v.getId() == R.id.item_draw_books_dub_tv) {
            DrawBooks item = (DrawBooks) v.getTag();
            if (item != null) {
                // is_video_dubbing 1 opens the video detail by msg id; any other value enters the
                // picture-book dubbing flow.
                if (item.getIs_video_dubbing() == 1) {
                    Intent intent1 = new Intent(mContext, DrawVideoDetailActivity.class);
                    intent1.putExtra("msg_id", item.getMsg_id());
                    mContext.startActivity(intent1);
                } else {
                    Utilities.stopPlayMusic(mContext);
                    Intent intent = new Intent(mContext, DrawBooksDubbingActivity.class);
                    // If not every page image is in the disk cache, the loading screen gets the
                    // same extras instead, with is_jump_to_dubbing_page true.
                    if (!Utilities.isAllImageExistInDiskCache(item.getImage_url())) {
                        intent = new Intent(mContext, LoadingImageActivity.class);
                    }
                    intent.putExtra("msg_id", item.getMsg_id());
                    intent.putExtra("key_name", item.getBook_name());
                    intent.putExtra("image_urls", item.getImage_url());
                    intent.putExtra("texts", item.getPage_text());
                    intent.putExtra("is_jump_to_dubbing_page", true);
                    intent.putExtra("item_1", item);
                    mContext.startActivity(intent);
                }
            }
        } else if (v.getId() == R.id.item_draw_books_look_tv) {
            DrawBooks item = (DrawBooks) v.getTag();
            if (item != null) {
                // An original_dubbing_id of 0 means there is no sample dubbing, so only a toast
                // saying so is shown.
                if (item.getOriginal_dubbing_id() == 0) {
                    Utilities.showShortToast(mContext, "暂无范例配音");
                } else {
                    Intent intent = new Intent(mContext, LoadingImageActivity.class);
                    // Starts at the loading screen and switches to the show screen only when every
                    // image is cached. It plays the sample dubbing and does not jump to the
                    // dubbing page.
                    if (Utilities.isAllImageExistInDiskCache(item.getImage_url())) {
                        intent = new Intent(mContext, DrawBooksDubbingShowActivity.class);
                    }
                    intent.putExtra("msg_id", item.getMsg_id());
                    intent.putExtra("key_name", Util.nullAsNil(item.getBook_name()));
                    intent.putExtra("image_urls", Util.nullAsNil(item.getImage_url()));
                    intent.putExtra("texts", item.getPage_text());
                    intent.putExtra("dubbing_id", item.getOriginal_dubbing_id());
                    intent.putExtra("item_1", item);
                    intent.putExtra("is_jump_to_dubbing_page", false);

                    mContext.startActivity(intent);
                }
            }
        } else if (v.getId() == R.id.item_draw_books_dubbing_zan_tv) {
            DrawBooks mItem1 = (DrawBooks) v.getTag(R.id.tag_item);
            // Reads the keyed position tag that getView sets in code -1 mode; the unboxing needs
            // that tag to be present.
            final int position = (Integer) v.getTag(R.id.tag_position);
            // Asks the server for the opposite of the current state: is_praised 0 sends 1
            // (praise), and 1 sends 0 (unpraise). Any other value sends 0.
            int praise_type = 0;
            if (mItem1.getIs_praised() == 1) {
                praise_type = 0;
            } else if (mItem1.getIs_praised() == 0) {
                praise_type = 1;
            }

            // The request is keyed by dubbing id; local state changes only after success, through
            // zanHandler.
            API.updateMediaShowDubZan(mItem1.getDubbing_id(), praise_type, new CallBack<ResultBase>() {
                @Override
                public void prepare(String url, AjaxParams params) {
                    Log.v(TAG, "updateMediaShowDubZan prepare");
                }

                @Override
                public void success(ResultBase t) {
                    // A null result is only logged. A non-null one posts the clicked position to
                    // zanHandler and shows a success toast, so the data source must still hold the
                    // same item at that position when the reply arrives.
                    if (t == null) {
                        Log.v(TAG, "updateMediaShowDubZan success");
                    } else {
                        Message msg = new Message();
                        msg.arg1 = position;
                        zanHandler.sendMessage(msg);
                        Utilities.showShortToast(mContext, "操作成功");
                    }
                }

                @Override
                public void failure(int retCode, AppException e) {
                    // On failure only a log entry is written, and the item's praise state and
                    // count stay as they were.
                    Log.v(TAG, "updateMediaShowDubZan failure reason: + " + e.getErrorMessage());
                }

                @Override
                public void end() {
                    Log.v(TAG, "updateMediaShowDubZan end");
                }
            });
        } else {

            // A type 17 media show's rows (draw videos) open their video, whatever the code.
            boolean isDrawVideoShow = (mContext instanceof MediaShowTabActivity) && (((MediaShowTabActivity) mContext).getmTypeId() == 17);
            // Code -1 outside that video show opens the show screen for this row's dubbing, but
            // only when the item has a non-zero msg id and image URLs.
            if (mCode == (-1) && !isDrawVideoShow) {

                DrawBooks mItem = (DrawBooks) v.getTag(R.id.tag_item);
                if (mItem.getMsg_id() != 0
                        && !Util.isNullOrNil(mItem.getImage_url())) {
                    Utilities.stopPlayMusic(mContext);
                    Intent intent = new Intent(mContext, LoadingImageActivity.class);
                    if (Utilities.isAllImageExistInDiskCache(mItem.getImage_url())) {
                        intent = new Intent(mContext, DrawBooksDubbingShowActivity.class);
                    }
                    // Started with startActivityForResult and request code 1001, so the context
                    // must be an Activity.
                    intent.putExtra("msg_id", mItem.getMsg_id());
                    intent.putExtra("key_name", mItem.getBook_name());
                    intent.putExtra("image_urls", mItem.getImage_url());
                    // Unlike the look button, this passes the row's own dubbing_id rather than
                    // original_dubbing_id.
                    intent.putExtra("dubbing_id", mItem.getDubbing_id());
                    intent.putExtra("texts", mItem.getPage_text());
                    intent.putExtra("item_1", mItem);
                    intent.putExtra("is_jump_to_dubbing_page", false);

                    ((Activity) mContext).startActivityForResult(intent, 1001);
                }
            } else if (isDrawVideoShow) {
                // Only the msg id of the row's item is passed to the video detail.
                Intent intent1 = new Intent(mContext, DrawVideoDetailActivity.class);
                intent1.putExtra("msg_id", ((DrawBooks) v.getTag(R.id.tag_item)).getMsg_id());
                mContext.startActivity(intent1);
            } else {
                // Any other code opens the book detail. If the book matches mUpdateMsgId, it is
                // told to refresh and the id is cleared, so later opens do not refresh again.
                DrawBooks item = (DrawBooks) v.getTag(R.id.tag_item);
                if (item != null) {
                    Intent intent = new Intent(mContext, DrawBooksDetailActivity.class);
                    intent.putExtra("texts", Util.nullAsNil(item.getPage_text()));
                    intent.putExtra("item", item);
                    if (mUpdateMsgId != -1 && mUpdateMsgId == item.getMsg_id()) {
                        intent.putExtra("is_refresh", true);
                        mUpdateMsgId = -1;
                    }

                    mContext.startActivity(intent);
                }
            }
        }
    }


    // Toggles the praise state and count of the item at msg.arg1 once the server accepted the change
    private Handler zanHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // arg1 is the position captured when the praise view was tapped; the Handler was
            // created with the adapter, so this runs on that thread's looper.
            int position = msg.arg1;
            DrawBooks item = getDataSource().get(position);
            int isPraised = 0;

            // Example: is_praised 1 with zan_count 5 becomes 0 with 4, and is_praised 0 with 5
            // becomes 1 with 6. Any other value is set to 0 with the count untouched.
            if (item.getIs_praised() == 1) {
                isPraised = 0;
                getDataSource().get(position).setZan_count(item.getZan_count() - 1);
            } else if (item.getIs_praised() == 0) {
                isPraised = 1;
                getDataSource().get(position).setZan_count(item.getZan_count() + 1);
            }
            getDataSource().get(position).setIs_praised(isPraised);
            // The new state is sent as "0" or "1" together with the position.
            mPraiseListener.onPraiseListener(isPraised + "", 0, position, true);

        }
    };


    /**
     * Takes effect on the next getView, and only for code -1 rows.
     */
    public void setHideAvatar(boolean isHide) {
        this.hideAvatar = isHide;
    }


    /**
     * Holds a row's child views so findViewById runs only when a row is inflated.
     */
    private class ViewHolder {

        ImageView avatarImage;

        TextView newestNameText;

        ImageView coverImage;

        TextView bookNameText;
        TextView titleText;
        TextView contentText;

        TextView playCountText;
        TextView commentCountText;

        TextView dubButtonText;
        TextView lookButtonText;

        TextView dubbingCountText;

        TextView dubbingZanText;
    }
}
