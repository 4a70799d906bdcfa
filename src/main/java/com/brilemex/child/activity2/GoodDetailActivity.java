/*
 * Shows one redeemable goods item and starts its redemption. init binds the views, reads the
 * user's credit balance and the goods id from the launch extras, and calls getData, which fetches
 * the detail and stores it in mGoodsDetail. onClick depends on that field: until a fetch has
 * returned a non-null detail it does nothing, and afterwards it compares the balance with the
 * item's credit price before offering to continue to OrderConfirmActivity.
 */
package com.brilemex.child.activity2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity2.base.BaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.GoodsDetail;
import com.brilemex.child.entity.ResultGoodsDetail;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.util.PostUtil;
import com.brilemex.child.util.Util;
import com.brilemex.child.widget.ImageTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.http.AjaxParams;

public class GoodDetailActivity extends BaseActivity {
	public static final String TAG = "childedu.GoodDetailActivity";

	private ImageView mImageIv;
	private TextView mNameTv;
	private TextView mPriceTv;
	private ImageTextView mDetailITv;
	// 库存
	private TextView mStockTv;
	// 兑换量
	private TextView mSalesTv;

	/**
	 * Id sent to API.getGoodsDetail; set once in init from the "goodsId" extra.
	 */
	private String mGoodsId;
	/**
	 * The user's credit balance from the "credits" extra, compared against the item price in
	 * onClick.
	 */
	private int mCredits;
	/**
	 * Null until a detail request succeeds with a shop object.
	 */
	private GoodsDetail mGoodsDetail;

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_good_detail);
        mImageIv = (ImageView) findViewById(R.id.image);
        mNameTv = (TextView) findViewById(R.id.name);
        mPriceTv = (TextView) findViewById(R.id.price);
        mDetailITv = (ImageTextView) findViewById(R.id.detail);
        mStockTv = (TextView) findViewById(R.id.stock);
        mSalesTv = (TextView) findViewById(R.id.sales);

        // Both extras must be in the launch bundle; GoodListActivity forwards the bundle it
        // received and adds "goodsId" to it.
        mCredits = getIntent().getExtras().getInt("credits");
        mGoodsId = getIntent().getExtras().getString("goodsId");

        getData();
    }

    private void getData() {
        API.getGoodsDetail(mGoodsId, new CallBack<ResultGoodsDetail>() {

            @Override
            public void success(ResultGoodsDetail result) {
                // A response whose shop part is null goes to the else branch, which shows the
                // server's message instead of filling the views.
                mGoodsDetail = result.getInf().getShop();
                if (mGoodsDetail != null) {
                    ImageLoader.getInstance().displayImage(
                            mGoodsDetail.getPic(), mImageIv,
                            PostUtil.getImageLoadingListener(Util
                                    .screenWidth(mContext)));
                    mNameTv.setText(mGoodsDetail.getName());
                    mPriceTv.setText(mGoodsDetail.getCredit() + "");
                    mDetailITv.setData(mGoodsDetail.getDes());
                    // Stock and sales are shown as a label string followed by the raw number, for
                    // example the surplus label then 12.
                    mStockTv.setText(getString(R.string.surplus)
                            + mGoodsDetail.getCount());
                    mSalesTv.setText(getString(R.string.converted)
                            + mGoodsDetail.getSales());

                } else {
                    Utilities.showShortToast(mContext, result.getRes().getMsg());
                }
            }

            @Override
            public void prepare(String url, AjaxParams params) {
                // prepare runs before the request and end after it, so the dialog opened here is
                // closed in end whether the call succeeds or fails.
                showLoadingDialog(getResources().getString(R.string.load_ing));
            }

            @Override
            public void failure(int retCode, AppException e) {
                Utilities.showShortToast(mContext, e.getErrorMessage());
            }

            @Override
            public void end() {
                dismissLoadingDialog();
            }

        });
    }

	public void onClick(View v) {
		if (mGoodsDetail == null) {
			return;
		}
		// The balance must be strictly greater than the price: with 100 credits an item costing
		// 100 shows the exchange_error toast, while 101 credits opens the confirmation dialog.
		if (mCredits > mGoodsDetail.getCredit()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.spoiler_alert);
			// The is_exchange string is formatted with the item's credit price as its only
			// argument.
			builder.setMessage(
					String.format(
							getResources().getString(R.string.is_exchange),
							mGoodsDetail.getCredit()))
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The whole detail object goes to OrderConfirmActivity as a
									// serializable extra under "goodsDetail".
									Bundle bundle = new Bundle();
									bundle.putSerializable("goodsDetail",
											mGoodsDetail);
									Util.go2Activity(mContext,
											OrderConfirmActivity.class, bundle,
											true);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			Utilities.showShortToast(mContext, getResources().getString(R.string.exchange_error));
		}

	}
}
