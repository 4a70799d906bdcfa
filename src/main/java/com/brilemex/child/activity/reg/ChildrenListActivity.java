/*
 * Edits a list of children held in the JSONArray ChildArray, which backs the adapter and is the
 * screen's only data. HaveChildActivity supplies the results for adding (request 52) and editing
 * (request 61), and AlertButtonActivity supplies the result for deleting (request 67). The header
 * finish button returns the whole array as a string in the "child_info" extra. The module_code
 * extra picks the starting state: 52 starts empty, 61 parses the array passed in "child". After
 * each initial load, add or delete, addChildSetText refreshes the add button and hides it once
 * three or more children are listed.
 */
package com.brilemex.child.activity.reg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.adapter.RegChildInfoListAdapter;
import com.brilemex.child.lib.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildrenListActivity extends NewBaseActivity {
    /**
     * Deleting replaces this array with a new object, so the adapter is rebuilt there; adding and
     * editing mutate it in place, so notifyDataSetChanged is enough.
     */
    private JSONArray ChildArray;
    private ListView listChildren;
    private RegChildInfoListAdapter listChildrenAdapter;
    private Button addChild;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_children_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeaderTitle(R.string.child_data);
        listChildren = (ListView)findViewById(R.id.list_children_info);
        addChild = (Button)findViewById(R.id.btn_have_child_add);

        addChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            addChild(v);
            }
        });

        setHeaderRightButton(R.string.finish, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit(v);
            }
        });

        Intent i = getIntent();
        int module = i.getIntExtra("module_code", 0);
        //主activity新建，附加edit
        if (module == 52) {
            ChildArray = new JSONArray();
        } else if (module == 61) {
            String ChildStrArray = i.getStringExtra("child");
            try {
                ChildArray = new JSONArray(ChildStrArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The button is set from the initial count; for example, two passed children show the
            // add-another text, and three hide the button. Under module 52 the button keeps its
            // layout text.
            addChildSetText(ChildArray.length(), addChild);
        }
        listChildrenAdapter = new RegChildInfoListAdapter(this, ChildArray);
        listChildren.setAdapter(listChildrenAdapter);

        listChildren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //修改child信息
                String childobject = null;
                try {
                    // The list position equals the index in ChildArray because the adapter is
                    // built over that same array.
                    childobject = ChildArray.get(position).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(ChildrenListActivity.this, HaveChildActivity.class);
                // Request 61 together with "childnum" lets the returned edit be written back to
                // this same index.
                intent.putExtra("module_code", 61);
                intent.putExtra("child", childobject);
                intent.putExtra("childnum", position);
                startActivityForResult(intent, 61);
            }
        });

        listChildren.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ChildrenListActivity.this, AlertButtonActivity.class);
                intent.putExtra("childnum", position);
                intent.putExtra("module_code", 67);
                startActivityForResult(intent, 67);
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });
    }

    private void doSubmit(View view) {
        Intent i = new Intent();
        i.putExtra("child_info", ChildArray.toString());
        setResult(RESULT_OK, i);
        finish();
    }

    private void addChild(View view) {
        Intent i = new Intent(this, HaveChildActivity.class);
        // No module_code is sent, so HaveChildActivity reads 0 and opens an empty form.
        startActivityForResult(i, 52);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results are ignored and leave ChildArray unchanged.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 67:
                    int childposition = data.getIntExtra("childnum", 0);
                    try {
                        // removeJsonArray returns a new array, which is why a fresh adapter is
                        // created on it just below.
                        ChildArray = removeJsonArray(ChildArray, childposition);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listChildrenAdapter = new RegChildInfoListAdapter(this, ChildArray);
                    listChildren.setAdapter(listChildrenAdapter);
                    addChildSetText(ChildArray.length(), addChild);
                    break;
                case 52:
                    String ChildJsonStr = data.getStringExtra("child_info");
                    JSONObject ChildJson;
                    try {
                        ChildJson = new JSONObject(ChildJsonStr);
                        // put(Object) appends, so a new child always goes to the end of the list.
                        ChildArray.put(ChildJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listChildrenAdapter.notifyDataSetChanged();
                    addChildSetText(ChildArray.length(), addChild);
                    break;
                case 61:
                    String ChildJsonStrEdit = data.getStringExtra("child_info");
                    // HaveChildActivity omits "childnum" when it is 0, so the default 0 here still
                    // targets the first child.
                    int ChildNum = data.getIntExtra("childnum", 0);
                    try {
                        JSONObject ChildJson1 = new JSONObject(ChildJsonStrEdit);
                        // put(int, Object) replaces the element at that index instead of inserting
                        // one.
                        ChildArray.put(ChildNum, ChildJson1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The count is unchanged by an edit, so the add button is not refreshed.
                    listChildrenAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps the child count to the add button: 0 shows the fill-in text, 1 or 2 show the
     * add-another text, and any other value hides the button.
     */
    public void addChildSetText(int childnum, Button bnt) {
        switch (childnum) {
            case 0:
                bnt.setText("填写孩子信息");
                bnt.setVisibility(View.VISIBLE);
                break;
            case 1:
                bnt.setText("再添加一个孩子信息");
                bnt.setVisibility(View.VISIBLE);
                break;
            case 2:
                bnt.setText("再添加一个孩子信息");
                bnt.setVisibility(View.VISIBLE);
                break;
            default:
                bnt.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Copies every element except the one at position, e.g. [a, b, c] with position 1 gives [a,
     * c]; an out-of-range position yields a full copy.
     */
    public JSONArray removeJsonArray(JSONArray array, int position) throws JSONException {
        JSONArray arrayNew = new JSONArray();
        int i = 0;
        for (i = 0; i < array.length(); i++) {
            if (i != position) {
                arrayNew.put(array.get(i));
            }
        }
        return arrayNew;
    }
}
