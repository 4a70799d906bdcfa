/*
 * Shows one goods item from the launching intent and lets the user redeem it for credits once a
 * delivery address has been picked. init reads the serialized goodsDetail extra and fills in the
 * name, the HTML description, the credit price and the picture. The edit-address click opens
 * AddressListActivity for a result, and onActivityResult stores the returned Address in addr and
 * copies its fields into the consignee, phone and city views. The confirm click calls exchange,
 * which stops while addr is null and otherwise sends the goods id and the text now in those views.
 */
package com.brilemex.child.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity2.base.BaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.Address;
import com.brilemex.child.entity.GoodsDetail;
import com.brilemex.child.entity.ResultExchange;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.http.AjaxParams;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class OrderConfirmActivity extends BaseActivity {

    /**
     * Request code passed to AddressListActivity. onActivityResult accepts a result only when it
     * carries this code and a result code of exactly 1. A result code of 1 is not RESULT_OK, which
     * is -1.
     */
    public static final int REQUESTCODE = 1;
    private TextView consignee;
    private TextView phone;
    private TextView city;
    private TextView address;
    private ImageView image;
    private TextView name;
    private HtmlTextView detail;
    private TextView price;
    private GoodsDetail goodsDetail;
    /**
     * Stays null until onActivityResult receives an address, and exchange treats null as "no
     * address chosen yet".
     */
    private Address addr;

    @Override
    protected String getPageName() {
        return "OrderConfirmActivity";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_confirm);
        consignee = (TextView) findViewById(R.id.consignee);
        phone = (TextView) findViewById(R.id.phone);
        city = (TextView) findViewById(R.id.city);
        address = (TextView) findViewById(R.id.address);
        image = (ImageView) findViewById(R.id.image);
        name = (TextView) findViewById(R.id.name);
        detail = (HtmlTextView) findViewById(R.id.detail);
        price = (TextView) findViewById(R.id.price);

        // getExtras() is used without a check, so the activity must be started with a goodsDetail
        // extra, and every later step reads it.
        goodsDetail = (GoodsDetail) getIntent().getExtras().getSerializable("goodsDetail");

        name.setText(goodsDetail.getName());
        detail.setHtmlFromString(goodsDetail.getDes(), false);
        // Concatenating with an empty string passes text to setText; passed as a bare int, the
        // value would be taken as a resource id.
        price.setText(goodsDetail.getCredit() + "");
        ImageLoader.getInstance().displayImage(goodsDetail.getPic(), image);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.edit_addr) {
            Bundle bundle = new Bundle();
            // The current selection goes along even when it is still null.
            bundle.putSerializable("address", addr);
            Util.go2ActivityForResult(context, AddressListActivity.class, bundle, REQUESTCODE, true);
        } else if (v.getId() == R.id.confirm) {
            exchange();
        }
    }

    private void exchange() {

        if (addr == null) {
            Utilities.showShortToast(context, getString(R.string.please_input_consignee_and_address));
        } else {
            // The second argument is the literal 1. The delivery address is the city view's text,
            // a space, then the address view's text. onActivityResult fills only the city view
            // from the Address.
            API.exchange(goodsDetail.getId(),
                    1, consignee.getText().toString(),
                    phone.getText().toString(),
                    city.getText().toString() + " " + address.getText().toString(),
                    new CallBack<ResultExchange>() {

                        @Override
                        public void prepare(String url, AjaxParams params) {
                            showLoadingDialog(getString(R.string.load_ing));
                        }

                        @Override
                        public void success(ResultExchange t) {
                            // A success flag of 1 logs the event, shows a toast and closes the
                            // screen. Any other value shows the server message from res and keeps
                            // the screen open, so the user can retry.
                            if (t.getInf().getSuccess() == 1) {
                                PluginUtil.mobclickAgentEvent(context, "click_taskReword_success");
                                Utilities.showShortToast(context, getString(R.string.exchange_success));
                                finish();
                            } else {
                                Utilities.showShortToast(context, t.getRes().getMsg());
                            }
                        }

                        @Override
                        public void failure(int retCode, AppException e) {
                            Utilities.showShortToast(context, e.getErrorMessage());
                        }

                        // Runs after both success and failure, so the dialog opened in prepare is
                        // always closed.
                        @Override
                        public void end() {
                            dismissLoadingDialog();
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE && resultCode == 1) {
            addr = (Address) data.getSerializableExtra("address");
            // A result without an address extra leaves addr null, and the views keep what they
            // showed before.
            if (addr != null) {
                // The empty-string prefix turns each field into text whatever its type; a null
                // field shows as the word null.
                consignee.setText("" + addr.getRealname());
                phone.setText("" + addr.getTel());
                city.setText("" + addr.getAddress());
            }
        }
    }
}
