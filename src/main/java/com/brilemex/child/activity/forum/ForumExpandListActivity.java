/*
 * Shows a two-pane forum picker: the left list holds top-level forums fetched by API.getForum, and
 * the right list holds the sub-forums of the selected top-level entry. The fetch callback builds
 * both adapters and wires the left click and the complete button, so neither works until a fetch
 * succeeds. On complete, the strings gathered by the right adapter are sent as a JSON array
 * through ForumBusiness.addMoreForum. setFinish then either returns RESULT_OK to the caller or
 * starts HomepageActivity, depending on the module code taken from the intent.
 */
package com.brilemex.child.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.activity.HomepageActivity;
import com.brilemex.child.adapter2.ForumMainListAdapter;
import com.brilemex.child.adapter2.ForumSubListAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.entity.Forum;
import com.brilemex.child.entity.ResultForum;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumExpandListActivity extends BaseActivity {
    private static final String TAG = "AddMoreForumActivity";
    private Button btnBack, btnComplete;
    private ListView left;
    private ListView right;
    /**
     * Filtered copy of the fetched forums; its indexes match the rows of the left list, so a click
     * position indexes straight into it.
     */
    private List<Forum> forums;
    private ForumMainListAdapter forumMainListAdapter;
    private ForumSubListAdapter adapter;
    private ForumBusiness forumBusiness;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_more_forum);
        forumBusiness = new ForumBusiness(this);
        btnBack = (Button) findViewById(R.id.btn_forum_addmore_back);
        btnComplete = (Button) findViewById(R.id.btn_forum_addmore_complete);

        left = (ListView) findViewById(R.id.left);
        right = (ListView) findViewById(R.id.right);
        Intent i = getIntent();
        // The module_code extra is optional; without it moduleCode keeps its empty default and the
        // back button keeps the visibility set by the layout.
        if (i.hasExtra("module_code")) {
            moduleCode = i.getStringExtra("module_code");
            btnBack.setVisibility(View.VISIBLE);
        }
        getForum();
    }

    /**
     * With the empty default, setFinish takes the branch that starts HomepageActivity.
     */
    private String moduleCode = "";

    private void getForum() {
        API.getForum(new CallBack<ResultForum>() {
            @Override
            public void success(ResultForum result) {
                // Each success builds a new list that keeps server order and drops only the entry
                // whose fid equals the literal "192", so later positions shift down by one past
                // it.
                forums = new ArrayList<Forum>();
                for (int i = 0; i < result.getInf().size(); i++) {
                    if (!"192".equals(result.getInf().get(i).getFid())) {
                        forums.add(result.getInf().get(i));
                    }
                }

                forumMainListAdapter = new ForumMainListAdapter(ForumExpandListActivity.this);
                forumMainListAdapter.addData(forums);
                left.setAdapter(forumMainListAdapter);
                left.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // The selected index tells the main adapter which row to highlight, and
                        // notifyDataSetChanged redraws the rows with the new mark.
                        forumMainListAdapter.selected = position;
                        forumMainListAdapter.notifyDataSetChanged();

                        // Clearing first makes the right pane show only the tapped forum's
                        // children. adapter is assigned just below, before any click can arrive.
                        adapter.clear();
                        adapter.addData(forums.get(position).getForums());
                    }
                });
                adapter = new ForumSubListAdapter(ForumExpandListActivity.this);
                // The right pane starts with the first forum's children. An empty filtered list
                // leaves it empty.
                if (!forums.isEmpty()) {
                    adapter.addData(forums.get(0).getForums());
                }
                right.setAdapter(adapter);
                btnComplete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doComplete();
                    }
                });
            }

            // prepare and end bracket the request with the loading dialog. On failure only a toast
            // is shown, so the lists stay empty and the complete button has no listener.
            public void prepare(String url, AjaxParams params) {
                showLoadingProgress();
            }

            public void failure(int retCode, AppException e) {
                Utilities.showShortToast(ForumExpandListActivity.this, e.getErrorMessage());
            }

            public void end() {
                dismissLoadingProgress();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void doComplete() {
        // Takes whatever strings the sub-list adapter has collected from the user's picks.
        List<String> array = adapter.getArray();
        JSONArray jsonArray = new JSONArray(array);
        // An empty selection skips the network call and finishes at once; with a selection,
        // setFinish runs only from onSuccess.
        if (jsonArray.length() > 0) {
            forumBusiness.addMoreForum(jsonArray, new DataResponseCallBack() {
                @Override
                public void onSuccess(JSONObject dataObject) {
                    Utilities.showShortToast(ForumExpandListActivity.this, getString(R.string.operation_succeed));
                    setFinish();
                }
            });
        } else {
            setFinish();
        }
    }

    public void setFinish() {
        Intent i = new Intent(this, HomepageActivity.class);
        // Only the literal "00007" module code returns a result to the caller; any other code
        // starts HomepageActivity as a new screen before finishing.
        if (moduleCode.equals("00007")) {
            Log.e(TAG, "添加论坛, finish刷新");
            setResult(RESULT_OK, i);
            finish();
        } else {
            Log.e(TAG, "添加论坛, finish 没添加RESULT_OK");
            startActivity(i);
            finish();
        }

    }

}
