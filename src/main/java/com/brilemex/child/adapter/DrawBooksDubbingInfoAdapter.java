/*
 * Binds a list of dubbing comments, one row per comment, showing an avatar, a nickname, a time and
 * emoji-handled content text. Count and items come from the data source held by the base adapter.
 * getView inflates a row only when none is offered for reuse. It caches the row's four child views
 * in a ViewHolder kept as the row's tag, so reused rows skip the lookups, and then fills those
 * views from the comment at that position.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultDrawBooksDubbingComment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.emoji.MsgFaceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DrawBooksDubbingInfoAdapter extends OneDataSourceAdapter<ResultDrawBooksDubbingComment.DrawBooksDubbingComment> {
    private static final String TAG = "childedu.DrawBooksDubbingInfoAdapter";
    private Context mContext;

    public DrawBooksDubbingInfoAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // Count and items both read getDataSource(), so the rows shown follow that list's current
        // contents.
        return getDataSource().size();
    }

    @Override
    public Object getItem(int position) {
        return getDataSource().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the slot rather than any particular comment.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_draw_books_dubbing_info, null);

            viewHolder.avatarIv = (ImageView) convertView.findViewById(R.id.item_draw_books_dubbing_info_iv);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_draw_books_dubbing_info_name_tv);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.item_draw_books_dubbing_info_time_tv);
            viewHolder.contentTv = (TextView) convertView.findViewById(R.id.item_draw_books_dubbing_info_content_tv);

            // Storing the holder as the tag is what lets the else branch recover the cached views
            // when the list hands back a reused row.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ResultDrawBooksDubbingComment.DrawBooksDubbingComment info = getDataSource().get(position);
        if (info != null) {
            // An avatar load starts only for a non-empty URL; otherwise the image view is left
            // untouched.
            if (!Util.isNullOrNil(info.getAvatar())) {
                ImageLoader.getInstance().displayImage(info.getAvatar(), viewHolder.avatarIv, Utilities.getAvatarOptions(true));
            }

            viewHolder.nameTv.setText(Util.nullAsNil(info.getNick_name()));

            // An add time of 0 is treated as unset, and the time view is then not written at all.
            if (info.getAdd_time() != 0) {
                String dateStr = Utilities.showDateInfo(info.getAdd_time());
                if (dateStr != null) {
                    // The text shown has the timezone offset added to the stored time, while the
                    // null check above runs on the unshifted value.
                    viewHolder.timeTv.setText(Utilities.showDateInfo(info.getAdd_time() +
                            Utilities.getTimeZoneOffset()));
                }
            }

            // Content goes through the emoji helper in brief-face mode instead of a plain setText;
            // null content is turned into an empty string first.
            MsgFaceUtils.handlerEmojiText(viewHolder.contentTv, Util.nullAsNil(info.getContent()),
                    MsgFaceUtils.MODE_BRIEF_FACE, mContext, null, 0, 0);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView avatarIv;
        TextView nameTv;
        TextView timeTv;
        TextView contentTv;
    }
}
