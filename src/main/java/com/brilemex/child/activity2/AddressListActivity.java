/*
 * Shows the user's saved addresses in a pull-to-refresh list and lets the user delete one after
 * confirming, add one through AddressEditActivity, or pick one to return to the caller. getData
 * replaces the whole list from API.addressList; it runs on start, on pull-down, and after the edit
 * screen returns an address. del and check are public entry points that take the Address of a row.
 * An address passed in under the "address" extra is handed to the adapter as checkedAddr.
 */
package com.brilemex.child.activity2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity2.base.BaseActivity;
import com.brilemex.child.adapter2.AddressListAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.Address;
import com.brilemex.child.entity.ResultAddressList;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

public class AddressListActivity extends BaseActivity {
    /**
     * REQUESTCODE tags the launch of the edit screen; RESULTCODE is what check returns to this
     * screen's own caller.
     */
    public static final int REQUESTCODE = 1;
    public static final int RESULTCODE = 1;

    private PullToRefreshListView listView;
    private AddressListAdapter adapter;

    @Override
    protected String getPageName() {
        return "AddressListActivity";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_address_list);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        adapter = new AddressListAdapter(this);

        // The extra is optional, and checkedAddr stays unset when the caller passes none.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("address")) {
            adapter.checkedAddr = (Address) getIntent().getExtras().getSerializable("address");
        }

        listView.setAdapter(adapter);
        // Only pull-from-start is enabled, so onPullUpToRefresh is never needed and stays empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        getData();

        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add(v);
            }
        });
    }

    private void getData() {
        API.addressList(new CallBack<ResultAddressList>() {

            @Override
            public void prepare(String url, AjaxParams params) {
                showLoadingDialog(getString(R.string.load_ing));
                // The refresh header is shown for every load, including the first one and those
                // after adding, and end clears it with onRefreshComplete.
                listView.setRefreshing();
            }

            @Override
            public void success(ResultAddressList t) {
                // The adapter is cleared first, so a reload replaces rather than appends; if the
                // response has no address list, the list stays empty and the server message is
                // shown.
                adapter.clear();

                if (t.getInf() != null && t.getInf().getAddress_list() != null) {
                    adapter.addData(t.getInf().getAddress_list());
                } else {
                    Utilities.showShortToast(context, t.getRes().getMsg());
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Utilities.showShortToast(context, e.getErrorMessage());
            }

            @Override
            public void end() {
                // end dismisses the dialog and refresh state that prepare started, whichever of
                // success or failure ran.
                dismissLoadingDialog();
                listView.onRefreshComplete();
            }
        });
    }

    private void add(View v) {
        // The edit screen is started with REQUESTCODE, so its result arrives in onActivityResult.
        Util.go2ActivityForResult(context, AddressEditActivity.class, null, REQUESTCODE, true);
    }

    /**
     * Asks for confirmation first; the positive button decides between a local-only removal and a
     * server delete.
     */
    public void del(final Address addr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.spoiler_alert);
        builder.setMessage(getString(R.string.is_delete_address))
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // An address without an id exists only in the list, so it is removed
                        // locally with no server call.
                        if(TextUtils.isEmpty(addr.getId())) {
                            adapter.getDataSource().remove(addr);
                            adapter.notifyDataSetChanged();
                        } else {
                            API.addressDel(addr.getId(), new CallBack<ResultBase>() {

                                @Override
                                public void prepare(String url, AjaxParams params) {
                                    showLoadingDialog(getString(R.string.load_ing));
                                }

                                @Override
                                public void success(ResultBase t) {
                                    Utilities.showShortToast(context, getString(R.string.delete_success));

                                    // The row is removed locally only after the server confirms,
                                    // so a failed delete leaves the list unchanged.
                                    adapter.getDataSource().remove(addr);
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failure(int retCode, AppException e) {
                                    Utilities.showShortToast(context, e.getErrorMessage());
                                }

                                @Override
                                public void end() {
                                    dismissLoadingDialog();
                                }
                            });
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the chosen address under "address" with RESULTCODE and closes; the caller must read
     * it with the same key.
     */
    public void check(Address addr) {
        Intent intent = new Intent();
        intent.putExtra("address", addr);
        setResult(RESULTCODE, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes are 1; a back press returns RESULT_CANCELED, which does not match, so data is
        // read only after a successful save.
        if(requestCode == REQUESTCODE && resultCode == AddressEditActivity.RESULTCODE) {
            Address addr = (Address) data.getSerializableExtra("address");

            if(addr != null) {
                // The returned Address carries no id, so the list is fetched again from the server
                // instead of adding addr locally.
                getData();
            }
        }
    }
}
