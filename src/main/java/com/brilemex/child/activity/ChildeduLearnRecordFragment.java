/*
 * Shows today's time per kind of content. All four lines first get a no-record text. Each
 * learn_record row in the per-user database whose date matches today's date, formatted by
 * Utilities.formatTimeStampUtilDay, then overwrites the line for its parent type.
 */
package com.brilemex.child.activity;

import android.widget.TextView;

import com.brilemex.child.dao.DBConstants;
import com.brilemex.child.dao.MyDatabaseDao;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

import java.util.Date;
import java.util.List;

/**
 * 为孩子 - 孩子记录: 今天听儿歌、看动画、听故事、学知识的时长 (同学习记录的 learn_record 表).
 */
public class ChildeduLearnRecordFragment extends BaseFragment {
    private static final String TAG = "childedu.ChildeduLearnRecordFragment";

    @Override
    public int getLayoutID() {
        return R.layout.fragment_learn_record;
    }

    @Override
    public void init() {
        TextView songTv = (TextView) c.findViewById(R.id.learn_record_song_time_tv);
        TextView animationTv = (TextView) c.findViewById(R.id.learn_record_animation_time_tv);
        TextView storyTv = (TextView) c.findViewById(R.id.learn_record_story_time_tv);
        TextView courseTv = (TextView) c.findViewById(R.id.learn_record_course_time_tv);
        songTv.setText("暂无磨耳朵记录");
        animationTv.setText("暂无看动画记录");
        storyTv.setText("暂无听故事记录");
        courseTv.setText("暂无学知识记录");
        // Columns come back in the order requested, so row.get(0) is parent_type_id and row.get(1)
        // is play_time. The date string must be formatted the same way the rows were stored, or no
        // row matches.
        List<List<Object>> list = new MyDatabaseDao(b).queryRecords(DBConstants.DB_USER_SEPERATE, "learn_record",
                new String[] { "parent_type_id", "play_time" }, "date = ?",
                new String[] { Utilities.formatTimeStampUtilDay(new Date()) }, null, null, null);
        // With no result, the four placeholder texts stay.
        if (list == null)
            return;
        for (List<Object> row : list) {
            // play_time is divided by 60 and rounded up, with a floor of one minute. For example,
            // 61 gives ceil(1.02) = 2, and 0 gives max(1, 0) = 1.
            int playTime = Math.max(1, (int) Math.ceil(Double.parseDouble(Util.nullAsNil(row.get(1))) / 60));
            int typeId = Integer.parseInt(Util.nullAsNil(row.get(0)));
            // Types 1, 19, 7 and 13 map to songs, animation, stories and knowledge, and any other
            // type is skipped. A later row of the same type replaces the text of an earlier one.
            if (typeId == 1) {
                songTv.setText("听了" + playTime + "分钟儿歌");
            } else if (typeId == 19) {
                animationTv.setText("看了" + playTime + "分钟动画");
            } else if (typeId == 7) {
                storyTv.setText("听了" + playTime + "分钟故事");
            } else if (typeId == 13) {
                courseTv.setText("学了" + playTime + "分钟知识");
            }
        }
    }
}
