/*
 * Binds recent-play media items to list rows and tracks which rows are checked in edit mode.
 * Selection lives in three places kept in step: mCheckedMap holds each position's state,
 * mPositionList the checked positions, and mCheckedSum their count, and each change is reported
 * through CheckboxHandler. Single taps update them in mOnCheckClickListener; chooseCheckBox sets
 * the all or none flag, which getView applies through putValue as rows are drawn. initData must
 * run after the data source is set and before rows are drawn, since getView reads mCheckedMap for
 * every position.
 */
package com.brilemex.child.mediaplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.callback.CheckboxHandler;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentPlayAdapter extends OneDataSourceAdapter<ResultSchoolMediaInfo.Data> implements View.OnClickListener {
    private static final String TAG = "childedu.RecentPlayAdapter";
    /**
     *  上下文。
     */
    private Context mContext;
    /**
     *  显示是否为删除状态的标志符。
     */
    private boolean mIsShowCheckBox = false;
    /**
     * 是否处于整体删除状态中，如果是则为True，否则为false。
     */
    private boolean mIsAllChosen = false;
    /**
     * 是否处于整体不选中的状态，如果是则为True，否则为false。
     */
    private boolean mIsNoneChosen = false;
    /**
     * 被选中的checkBox的个数总数。
     */
    private int mCheckedSum = 0;
    /**
     * 接收选中个数及选中位置的回调。
     */
    private CheckboxHandler mCheckboxHandler;
    /**
     *  OnClickListener监听器实例。
     */
    private View.OnClickListener mOnCheckClickListener;
    /**
     * 被选中的Item的项目显示时，被选中的项目。集合里存储着Integer的值，代表着，被选中的项目在DataSource中的位置。
     */
    private List<Integer> mPositionList;
    /**
     * 点击Item的省略符号图标时的回调。
     */
    private RecentPlayFragment.ShowOrHideListener mShowOrHideListener;
    /**
     * 媒体Item的位置与相应的Item是否被选中的Map的映射。
     */
    private Map<Integer, Boolean> mCheckedMap;

    /**
     * One check listener is shared by every row; each row's CheckBox carries its data position as
     * its tag, set in getView.
     */
    public RecentPlayAdapter(Context mContext) {
        this.mContext = mContext;
        mOnCheckClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果CheckBox有没有被清除，就进行存储。
                if (mCheckedMap != null && mPositionList != null) {
                    // The position comes from the tag set in getView, so it is the data index even
                    // when the row view has been recycled.
                    int position = (Integer) v.getTag();
                    boolean isChecked = ((CheckBox) v).isChecked();
                    // 用户单独操作后，以Map中保存的状态为准。
                    mIsAllChosen = false;
                    mIsNoneChosen = false;
                    // The contains checks keep the list free of duplicates and the sum equal to
                    // its size. Example: checking 2 and then 5 gives sum 2 and list [2, 5];
                    // unchecking 2 then gives sum 1 and list [5].
                    if (isChecked && !mPositionList.contains(position)) {
                        // 被选中的checkBox的个数加一
                        mCheckedSum += 1;
                        mPositionList.add(position);
                    } else if (!isChecked && mPositionList.contains(position)) {
                        // 取消一个CheckBox，被选中的个数则减一。
                        mCheckedSum -= 1;
                        // The Integer cast selects remove(Object), so the value is removed rather
                        // than the element at that index.
                        mPositionList.remove((Integer) position);
                    }
                    mCheckedMap.put(position, isChecked);
                    // mCheckboxHandler is called here without a null check, so setCheckboxHandler
                    // must be called before any checkbox is tapped.
                    mCheckboxHandler.onReceivedSum(mCheckedSum);
                    mCheckboxHandler.onReceivedCheckedInfo(mPositionList);
                }
            }
        };
    }

    /**
     * 初始化数据。
     */
    public void initData() {
        // Resets the selection to all unchecked with a fresh map and list; when the data source is
        // null only the sum is reset and the old map and list stay.
        mCheckedSum = 0;
        if (getDataSource() != null) {
            mCheckedMap = new HashMap<>();
            // 初始化Map，防止下面的空指针异常。
            mPositionList = new ArrayList<>();
            for (int i = 0; i < getDataSource().size(); i++) {
                mCheckedMap.put(i, false);
            }
        }
    }

    public void setmShowOrHideListener(RecentPlayFragment.ShowOrHideListener showOrHideListener) {
        mShowOrHideListener = showOrHideListener;
    }

    public void setCheckboxHandler(CheckboxHandler mCheckboxHandler) {
        this.mCheckboxHandler = mCheckboxHandler;
    }

    /**
     * 显示或者隐藏CheckBox.
     *
     * @param isShow isShow被置为True的时候，就显示CheckBox。
     */
    public void showOrHidenCheckBox(boolean isShow) {
        // Only visibility changes here; checked states are kept, so leaving and re-entering edit
        // mode shows the earlier selection again.
        mIsShowCheckBox = isShow;
        notifyDataSetChanged();
    }


    /**
     * 整体选择所有的多选框或者整体不选择多选框。
     *
     * @param isAll isAll值为True，就是全部选择CheckBox，否则，是全部不选择CheckBox。
     */
    public void chooseCheckBox(boolean isAll) {
        // Choosing all also clears mIsNoneChosen, but choosing none leaves mIsAllChosen as it is;
        // getView applies the all flag first and the none flag second, so none wins while both are
        // set.
        if (isAll) {
            mIsAllChosen = true;
            mIsNoneChosen = false;
        } else {
            mIsNoneChosen = true;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Assumes a non-null data source; getCount and getItem read it directly.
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
        ViewHolder holder;
        if (convertView == null) {
            // 有了ViewHolder，每次不用都寻找。
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recent_play, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_recent_play_checkbox);
            holder.thumbImage = (ImageView) convertView.findViewById(R.id.item_recent_play_thumb_iv);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_recent_play_media_name_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.item_recent_play_media_time_tv);
            holder.omitSymbolImage = (ImageView) convertView.findViewById(R.id.item_recent_play_omit_symbol_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ResultSchoolMediaInfo.Data media = getDataSource().get(position); // 单个媒体资源信息。
        if (media != null) {
            if (!Util.isNullOrNil(media.getThumb_img())) {
                ImageLoader.getInstance().displayImage(media.getThumb_img(), holder.thumbImage, Utilities.getOptions());
            } else {
                holder.thumbImage.setImageResource(R.drawable.iv_loading);
            }
            holder.nameText.setText(Util.nullAsNil(media.getName()));
            // getSeconds is multiplied by 1000 before formatting, so StrTime.gettim receives
            // milliseconds.
            holder.timeText.setText(StrTime.gettim(media.getSeconds() * 1000));
            // The row position is stored on the icon so onClick can tell which item was tapped.
            holder.omitSymbolImage.setTag(position);
            holder.omitSymbolImage.setOnClickListener(this);

            if (mIsShowCheckBox) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setClickable(true);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setClickable(false);
            }
            // Restores this position's saved state first, so a recycled row view does not keep
            // another row's check mark.
            holder.checkBox.setChecked(mCheckedMap.get(position));
            // While a bulk flag is set, every drawn row is forced to that state, and putValue
            // re-applies the value to all positions and reports it again.
            if (mIsAllChosen) {
                holder.checkBox.setChecked(true);
                putValue(true);
            }
            if (mIsNoneChosen) {
                holder.checkBox.setChecked(false);
                putValue(false);
            }
            holder.checkBox.setTag(position);
            holder.checkBox.setOnClickListener(mOnCheckClickListener);
        }
        return convertView;
    }


    /**
     * 整体选择或者整体清除。将所有位置的选中状态设为同一值，并更新被选中的位置集合及个数。
     *
     * @param isAllSelected 整体选择时，为True，否则为false。
     */
    private void putValue(boolean isAllSelected) {
        // Does nothing unless data, map and handler are all set. The loop updates map and list
        // together, then the sum is overwritten with the full size or 0; for four items,
        // select-all gives sum 4 and a list holding 0 to 3, with missing positions appended after
        // those already present.
        if (getDataSource() != null && mCheckedMap != null && mCheckboxHandler != null) {
            for (int i = 0; i < getDataSource().size(); i++) {
                mCheckedMap.put(i, isAllSelected);
                if (isAllSelected && !mPositionList.contains(i)) {
                    mCheckedSum += 1;
                    mPositionList.add(i);
                } else if (!isAllSelected && mPositionList.contains(i)) {
                    mCheckedSum -= 1;
                    mPositionList.remove((Integer) i);
                }
            }
            if (isAllSelected) {
                mCheckedSum = getDataSource().size();
            } else {
                mCheckedSum = 0;
            }
            mCheckboxHandler.onReceivedSum(mCheckedSum);
            mCheckboxHandler.onReceivedCheckedInfo(mPositionList);
        }
    }

    @Override
    public void onClick(View v) {
        // 如果点击的是选项的图标。
        if (v.getId() == R.id.item_recent_play_omit_symbol_iv) {
            // Forwards the row position stored in getView to the fragment's ShowOrHideListener.
            int id = (Integer) v.getTag();
            showOrHideBottomView(id);
        }
    }

    /**
     * 显示或隐藏BottomView。
     *
     * @param id BottomView所在的Item的位置。
     */
    private void showOrHideBottomView(int id) {
        // mShowOrHideListener is used without a null check, so setmShowOrHideListener must be
        // called before any row icon is tapped.
        mShowOrHideListener.operate(id);
    }

    /**
     * Stored as the row view's tag, so findViewById runs only when a row is first inflated, not
     * each time a recycled row is reused.
     */
    private class ViewHolder {
        /**
         *  显示在每一个Item前面，用来选择在编辑状态下，哪些Item被选择。
         */
        CheckBox checkBox;
        /**
         * 每个Item需要显示的缩略图。
         */
        ImageView thumbImage;
        /**
         * 媒体文件项目的名字。
         */
        TextView nameText;
        /**
         * 媒体文件长度。
         */
        TextView timeText;
        /**
         * 点击之后可以显示的媒体文件信息图标。
         */
        ImageView omitSymbolImage;
    }
}
