/*
 * onCreate finds the list and the empty-state text, then asks MineBusiness for page 1 of the
 * teachers. When the answer comes back, it either fills the list through TeacherListAdapter or
 * shows the empty text.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.adapter.TeacherListAdapter;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 老师：发现页和发现列表（module_code 12220）的"老师"入口，列出老师（00118 第 1 页），每行可关注、看详情。
 */
public class TeacherActivity extends NewBaseActivity {
    private static final String TAG = "childedu.TeacherActivity";
    private ListView mListView;
    private TextView mNothingTv;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_teacher;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("老师");
        mListView = (ListView) findViewById(R.id.list_teacher);
        mNothingTv = (TextView) findViewById(R.id.tv_teacher_list_nothing);
        new MineBusiness(this).getTeacherInfo(1, new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                // A missing "inf" array and an empty one are handled alike: both show the empty
                // text and leave the list without an adapter.
                JSONArray inf = json.optJSONArray("inf");
                Log.i(TAG, "teachers[%s]", inf == null ? 0 : inf.length());
                if (inf == null || inf.length() == 0) {
                    mNothingTv.setVisibility(View.VISIBLE);
                } else {
                    // Rows are built straight from the JSON array, and only page 1 is ever
                    // requested here, so later pages never appear.
                    mListView.setAdapter(new TeacherListAdapter(TeacherActivity.this, inf));
                }
            }

            @Override
            public void onNetworkError(Context context) {
                // The base network-error handling runs first; the empty text then stands in for
                // the list, which stays without an adapter.
                super.onNetworkError(context);
                mNothingTv.setVisibility(View.VISIBLE);
            }
        });
    }
}
