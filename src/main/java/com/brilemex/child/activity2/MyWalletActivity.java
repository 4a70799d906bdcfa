/*
 * Shows the user's credit balance and two record lists, points earned and exchanges, as pages of a
 * ViewPager switched by a RadioGroup. The balance comes from the "credits" extra; onCreate wires
 * the radio listener, checks the first button and calls initViewPager, which builds one ListView
 * per page and fetches each list into its adapter. The radio listener moves the pager and the
 * pager listener checks the matching radio, keeping the two in step. onClick forwards the launch
 * extras to the goods list, which is how the balance reaches the goods screens.
 */
package com.brilemex.child.activity2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.mine.RankRuleActivity;
import com.brilemex.child.adapter2.CreditListAdapter;
import com.brilemex.child.adapter2.MyViewPagerAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.Credit;
import com.brilemex.child.entity.ResultCreditList;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.lib.R;
import com.brilemex.child.util.Util;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class MyWalletActivity extends NewBaseActivity {

	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private TextView amount;// 当前积分
	private Context mContext;

    /**
     * Balance shown in the amount view and passed on as "credits" to the rank and goods screens.
     */
    private int credits;
    /**
     * Cached points records; null until the first successful fetch.
     */
    private List<Credit> pointsRecord;
    private CreditListAdapter adapter1;
    /**
     * Cached exchange records, handled the same way for the second page.
     */
    private List<Credit> exchangeRecord;
    private CreditListAdapter adapter2;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_my_wallet;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.my_integral);

		mContext = this;
		amount = (TextView) findViewById(R.id.amount);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		PluginUtil.mobclickAgentEvent(mContext,
				"click_mymoney");

		credits = getIntent().getExtras().getInt("credits");
		amount.setText(credits + "");

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// 切换选项时切换对应页面
						if (checkedId == R.id.radiobutton1) {
							viewPager.setCurrentItem(0);
						} else if (checkedId == R.id.radiobutton2) {
							viewPager.setCurrentItem(1);
						}

					}
				});
		// 选中第一个Radio
		((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
		initViewPager();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.submit) {
			PluginUtil.mobclickAgentEvent(mContext,
					"click_taskReword_exchange");
			// The extras are forwarded unchanged, so GoodListActivity and then GoodDetailActivity
			// can read "credits".
			Util.go2Activity(mContext, GoodListActivity.class,
					getIntent().getExtras(), true);
		}
	}

	public void go2Rank(View v) {
		Intent intent = new Intent(mContext, RankRuleActivity.class);
		intent.putExtra("credits", credits);

		startActivity(intent);
	}

    private void initViewPager() {
        ListView listView1 = new ListView(mContext);
        listView1.setDividerHeight(0);
        adapter1 = new CreditListAdapter(mContext);
        listView1.setAdapter(adapter1);
        getPointsRecord();

        ListView listView2 = new ListView(mContext);
        listView2.setDividerHeight(0);
        adapter2 = new CreditListAdapter(mContext);
        listView2.setAdapter(adapter2);
        getExchangeRecord();

        // The list order fixes the page indexes: points records are page 0 and exchange records
        // page 1.
        List<View> views = new ArrayList<View>();
        views.add(listView1);
        views.add(listView2);

        viewPager.setAdapter(new MyViewPagerAdapter(null, views));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                // 滚动时更新子级导航
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    if (position == i) {
                        ((RadioButton) radioGroup.getChildAt(i)).setChecked(true);
                    } else {
                        ((RadioButton) radioGroup.getChildAt(i))
                                .setChecked(false);
                    }
                }
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    private void getPointsRecord() {
        // An already fetched list is loaded into the adapter again without a new request.
        if (pointsRecord != null) {
            adapter1.clear();
            adapter1.addData(pointsRecord);
        } else {
            // Page 1 with a size of 1000000 asks for the records in one request, so no paging is
            // done here.
            API.getPointsRecord(1, 1000000, new CallBack<ResultCreditList>() {
                @Override
                public void success(ResultCreditList result) {
                    pointsRecord = result.getInf().getCreditList();
                    adapter1.clear();
                    adapter1.addData(pointsRecord);
                }

                @Override
                public void prepare(String url, AjaxParams params) {
                    showCancelableLoadingProgress();
                }

                // A failed request leaves the list empty and shows no message; end still dismisses
                // the progress.
                @Override
                public void failure(int retCode, AppException e) {

                }

                @Override
                public void end() {
                    dismissLoadingProgress();
                }
            });
        }
    }

	private void getExchangeRecord() {
		if (exchangeRecord != null) {
			adapter2.clear();
			adapter2.addData(exchangeRecord);
		} else {
			// Same pattern as getPointsRecord, filling the second page's adapter.
			API.getExchangeRecord(1, 1000000, new CallBack<ResultCreditList>() {

				@Override
				public void success(ResultCreditList result) {
					exchangeRecord = result.getInf().getCreditList();
					adapter2.clear();
					adapter2.addData(exchangeRecord);
				}

				@Override
				public void prepare(String url, AjaxParams params) {
					showCancelableLoadingProgress();
				}

				@Override
				public void failure(int retCode, AppException e) {

				}

				@Override
				public void end() {
					dismissLoadingProgress();
				}

			});
		}
	}
}
