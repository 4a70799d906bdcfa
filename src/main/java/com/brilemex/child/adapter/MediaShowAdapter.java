/*
 * Binds media posts into rows whose visible fields depend on the type id given at construction.
 * Type 1 shows the video cover and play count, type 3 adds a teacher line, and types 3 and 4 make
 * the cover open a one-image viewer. The current user's id is read once in the constructor and
 * matched against each item's comma-separated upvoter list. That match chooses the praise icon and
 * whether a tap sends "upvote" or "downvote". The adapter is itself the click listener for cover
 * and praise views and reads the item, position and praise state back from view tags. A successful
 * praise call is reported to the PraiseHandler and removes that message's cached media data.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.PicViewPagerActivity;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaShowAdapter extends OneDataSourceAdapter<ResultMediaShow.Medias> implements View.OnClickListener {

    private static final String TAG = "childedu.MediaShowAdapter";
    private Context mContext;
    private int mTypeId;
    private String mUserId;
    private PraiseHandler mPraiseListener;

    /**
     * The user id is captured once here, so the praise state reflects the member saved in shared
     * preferences when this adapter was created.
     */
    public MediaShowAdapter(Context context, int topicId) {
        this.mContext = context;
        this.mTypeId = topicId;

        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(
                ApplicationHolder.getInstance().getContext());
        mUserId = regInfo.uid;
    }

    /**
     * Must be set before any praise call succeeds, because the success callback calls it without a
     * null check.
     */
    public void setmPraiseListener(PraiseHandler mPraiseListener) {
        this.mPraiseListener = mPraiseListener;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_media_show, null);
            viewHolder.cover = (ImageView) convertView.findViewById(R.id.item_media_show_iv);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.item_media_show_name_tv);
            viewHolder.authorNameText = (TextView) convertView.findViewById(R.id.item_media_show_author_name_tv);
            viewHolder.kindergartenNameText = (TextView) convertView.findViewById(R.id.item_media_show_kindergarten_name_tv);
            viewHolder.directNameText = (TextView) convertView.findViewById(R.id.item_media_show_direct_name_tv);
            viewHolder.playCountText = (TextView) convertView.findViewById(R.id.item_media_show_play_tv);
            viewHolder.praiseCountText = (TextView) convertView.findViewById(R.id.item_media_show_praise_tv);
            viewHolder.commentCountText = (TextView) convertView.findViewById(R.id.item_media_show_comment_tv);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ResultMediaShow.Medias item = getDataSource().get(position);
        if (null != item) {
            // Type 1 binds only the video cover, so an item without one keeps a recycled row's
            // image. Other types fall back from video cover to image URL (the image loader takes
            // no task group, so rcDefault, 0, -2 for type 3 and -3 for type 4, is not passed).
            if (mTypeId == 1 && false == Util.isNullOrNil(item.getVideo_cover())) {
                ImageLoader.getInstance().displayImage(item.getVideo_cover(), viewHolder.cover,
                        Utilities.getAppDataListOptions());
            } else if (mTypeId != 1) {
                int rcDefault = 0;
                if (mTypeId == 3) {
                    rcDefault = -2;
                } else if (mTypeId == 4) {
                    rcDefault = -3;
                }

                if (false == Util.isNullOrNil(item.getVideo_cover())) {
                    ImageLoader.getInstance().displayImage(item.getVideo_cover(), viewHolder.cover,
                            Utilities.getAppDataListOptions());
                } else if (false == Util.isNullOrNil(item.getImage_url())) {
                    ImageLoader.getInstance().displayImage(item.getImage_url(), viewHolder.cover,
                            Utilities.getAppDataListOptions());
                }
            }

            // A single space is written when a field is empty so that text left over from a
            // recycled row is overwritten.
            if (false == Util.isNullOrNil(item.getTitle())) {
                viewHolder.nameText.setText(item.getTitle());
            } else {
                viewHolder.nameText.setText(" ");
            }

            if (false == Util.isNullOrNil(item.getChild_name())) {
                viewHolder.authorNameText.setText(item.getChild_name());
            } else {
                viewHolder.authorNameText.setText(" ");
            }

            if (false == Util.isNullOrNil(item.getSchool_name())) {
                viewHolder.kindergartenNameText.setText(Util.nullAsNil(item.getSchool_name()));
            } else {
                viewHolder.kindergartenNameText.setText(" ");
            }

            // The teacher line, with its label prefix, is shown only for type 3 and hidden for
            // every other type.
            if (mTypeId == 3) {
                viewHolder.directNameText.setVisibility(View.VISIBLE);
                if (false == Util.isNullOrNil(item.getTeacher())) {
                    viewHolder.directNameText.setText("指导老师：" + item.getTeacher());
                } else {
                    viewHolder.directNameText.setText(" ");
                }
            } else {
                viewHolder.directNameText.setVisibility(View.GONE);
            }

            if (mTypeId == 1) {
                viewHolder.playCountText.setVisibility(View.VISIBLE);
                // Counts are concatenated into Strings before setText, so a number is never taken
                // as a string resource id.
                viewHolder.playCountText.setText(""+item.getPlay_count());
            } else {
                viewHolder.playCountText.setVisibility(View.GONE);
            }

            viewHolder.praiseCountText.setText(""+item.getVote_count());
            viewHolder.commentCountText.setText(""+item.getComment_count());

            // Only types 3 and 4 register the adapter as the cover's click listener, with the item
            // stored in the cover's tag for onClick.
            if (mTypeId == 3 ||
                    mTypeId == 4) {
                viewHolder.cover.setTag(item);
                viewHolder.cover.setOnClickListener(this);
            }

            boolean isPraise = isPraise(item.getUpvote_user());
            if (isPraise) {
                Utilities.setDrawableLeft(mContext, viewHolder.praiseCountText, R.drawable.ic_tag_up_new_2_fill);
            } else {
                Utilities.setDrawableLeft(mContext, viewHolder.praiseCountText, R.drawable.ic_tag_up_new_2);
            }
            // The position and current praise state go under separate tag keys. onClick can then
            // find the item and choose the action from the view alone.
            viewHolder.praiseCountText.setTag(R.id.tag_position, position);
            viewHolder.praiseCountText.setTag(R.id.tag_item, isPraise);
            viewHolder.praiseCountText.setOnClickListener(this);
        }

        return convertView;
    }

    /**
     * Splits the comma-separated upvoter ids and looks for an exact match with the current user.
     * For example, "12,34" with user "34" is true, while "134" with user "34" is false. A null or
     * empty list gives false.
     */
    private boolean isPraise(String praiseUsersStr) {
        if (false == Util.isNullOrNil(praiseUsersStr)) {
            String []arr = praiseUsersStr.split(",");
            if (arr != null && arr.length != 0) {
                for (int i = 0; i < arr.length; i++) {
                    String userId = arr[i];
                    if (Util.nullAsNil(userId).equals(Util.nullAsNil(mUserId))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // A cover tap wraps the item's image URL in a one-element JSON array of {attachment,
        // summary} and opens the viewer at index 0. Any exception while building it is printed,
        // and nothing opens.
        if (v.getId() == R.id.item_media_show_iv) {
            try {
                ResultMediaShow.Medias item = (ResultMediaShow.Medias)v.getTag();

                if (null != item && false == Util.isNullOrNil(item.getImage_url())) {
                    JSONArray imageArr = new JSONArray();

                    String url = item.getImage_url();
                    JSONObject obj = new JSONObject();
                    obj.put("attachment", url);
                    obj.put("summary", "");
                    imageArr.put(obj);
                    
                    Intent i = new Intent(mContext, PicViewPagerActivity.class);
                    i.putExtra("pic_urls", imageArr.toString());
                    i.putExtra("position", 0);
                    mContext.startActivity(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.item_media_show_praise_tv) {
            // The stored position is checked against the current data size, since the data source
            // may have changed after the row was bound.
            final int position = (Integer) v.getTag(R.id.tag_position);
            if (position >= 0 && position < getDataSource().size()) {
                final ResultMediaShow.Medias item = getDataSource().get(position);
                if (null != item) {
                    // The stored praise state flips the request: false (not yet praised) sends
                    // "upvote" and true sends "downvote".
                    final String praiseType = !(Boolean) v.getTag(R.id.tag_item) ? "upvote" : "downvote";

                    API.handlePraiseInMediaShow(Utilities.getUtypeInSchool(mContext),
                            Util.isKindergarten(mContext), item.getMsg_id(),
                            praiseType, new CallBack<ResultBase>() {
                        @Override
                        public void prepare(String url, AjaxParams params) {
                            // The progress indicator opened here is dismissed in end().
                            showCancelableLoadingProgress(mContext, "");
                        }

                        @Override
                        public void success(ResultBase resultBase) {
                            Log.v(TAG, "handlePraiseInMediaShow success");

                            Utilities.showLongToast(mContext, R.string.operation_succeed);

                            // The adapter does not change the item's vote count or upvoter list
                            // itself. It reports the praise type and position to mPraiseListener.
                            mPraiseListener.onPraiseListener(praiseType, 0,
                                    position, true);

                            // Removes the cached media data for this message, stored under the
                            // fixed prefix plus its msg id.
                            ApplicationHolder.getInstance().getACache().remove(
                                    "cache_key_media_data_in_media_show_"+item.getMsg_id());
                        }

                        @Override
                        public void failure(int retCode, AppException e) {
                            Log.v(TAG, "handlePraiseInMediaShow failure");
                            Utilities.showShortToast(mContext, e.getErrorMessage());
                        }

                        @Override
                        public void end() {
                            dismissLoadingProgress(mContext);
                        }
                    });
                }
            }
        }
    }

    /**
     * Holds the row's views in its tag so getView looks them up only when a new row is inflated.
     */
    private class ViewHolder {
        ImageView cover;
        TextView nameText;
        TextView authorNameText;
        TextView kindergartenNameText;
        TextView directNameText;
        TextView playCountText;
        TextView praiseCountText;
        TextView commentCountText;
    }

}
