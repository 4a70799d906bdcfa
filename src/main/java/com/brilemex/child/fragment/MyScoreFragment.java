/*
 * Shows the user's credit balance from the launching intent, plus points records and exchange
 * records in a two-page ViewPager that a radio group switches. The radio group and the pager drive
 * each other: checking a button moves the pager, and selecting a page checks the button at the
 * same index, so button order must match page order. Each list is fetched through its own API call
 * and kept in a field for reuse. The submit button opens the goods shop, and the help and rule
 * buttons open the rules screen.
 */
package com.brilemex.child.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.mine.RankRuleActivity;
import com.brilemex.child.activity2.GoodListActivity;
import com.brilemex.child.adapter2.CreditListAdapter;
import com.brilemex.child.adapter2.MyViewPagerAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.Credit;
import com.brilemex.child.entity.ResultCreditList;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.lib.R;
import com.brilemex.child.util.Util;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class MyScoreFragment extends BaseFragment implements OnClickListener {
    private static final String TAG = "childedu.MyScoreFragment";
    
    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;
    private CreditListAdapter mAdapter1;
    private CreditListAdapter mAdapter2;
    private TextView mAmountTv;
    /**
     * Balance read from the intent extra "credits"; it is displayed and passed on to the rules
     * screen.
     */
    private int mCredits;
    /**
     * Lists from the server, kept so that a later init can refill the adapters without a new
     * request.
     */
    private List<Credit> mPointsRecordList;
    private List<Credit> mExchangeRecordList;

    @Override
    public void init() {
        // Views are looked up through the hosting activity rather than through rootView.
        mAmountTv = (TextView) activity.findViewById(R.id.amount);
        mRadioGroup = (RadioGroup) activity.findViewById(R.id.radiogroup);
        mViewPager = (ViewPager) activity.findViewById(R.id.viewpager);
        PluginUtil.mobclickAgentEvent(activity, "click_mymoney");
        // getExtras must be non-null here; if the "credits" key is missing, getInt yields 0.
        mCredits = activity.getIntent().getExtras().getInt("credits");
        mAmountTv.setText(mCredits + "");

        mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radiobutton1) {
                	mViewPager.setCurrentItem(0);
				} else if (checkedId == R.id.radiobutton2) {
					mViewPager.setCurrentItem(1);
				}
            }
            
        });
        
        ((RadioButton)mRadioGroup.getChildAt(0)).setChecked(true);
        
        // The first button was checked above, before this call gives the pager its adapter, so
        // that check asks for page 0 before any pages exist.
        initViewPager();
        
        activity.findViewById(R.id.help).setOnClickListener(this);
        activity.findViewById(R.id.rule).setOnClickListener(this);
        activity.findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_my_wallet;
    }
    
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submit) {
            PluginUtil.mobclickAgentEvent(activity, "click_taskReword_exchange");
            // The shop screen receives this screen's extras, so "credits" travels on with them.
            Util.go2Activity(activity, GoodListActivity.class, activity.getIntent().getExtras(), true);
        } else if (view.getId() == R.id.help || view.getId() == R.id.rule) {
            // Help and rule both open the same rules screen.
            go2Rank(view);
        }
    }
    
    public void go2Rank(View view) {
        Intent intent = new Intent(activity, RankRuleActivity.class);
        intent.putExtra("credits", mCredits);
        startActivity(intent);
    }

	private void initViewPager() {
		// Each page is a plain ListView built in code with no dividers; page 0 holds points
		// records and page 1 holds exchange records.
		ListView lv1 = new ListView(activity);
        lv1.setDividerHeight(0);
        mAdapter1 = new CreditListAdapter(activity);
        lv1.setAdapter(mAdapter1);
        // Loading starts before the pager has its adapter; results fill the adapters whenever they
        // arrive.
        getPointsRecord();
        
        ListView lv2 = new ListView(activity);
        lv2.setDividerHeight(0);
        mAdapter2 = new CreditListAdapter(activity);
        lv2.setAdapter(mAdapter2);
        getExchangeRecord();
        
        List<View> pagers = new ArrayList<View>();
		pagers.add(lv1);
		pagers.add(lv2);

		MyViewPagerAdapter adapter = new MyViewPagerAdapter(null, pagers);
		mViewPager.setAdapter(adapter);
		
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
                for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
                    // Every button except the one for the selected page is unchecked. Checking
                    // that button fires the radio listener, which asks for the page already shown.
                    if (position == i) {
                        ((RadioButton) mRadioGroup.getChildAt(i)).setChecked(true);
                    } else {
                    	((RadioButton) mRadioGroup.getChildAt(i)).setChecked(false);
                    }
                }
			}
			
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) { }
			
			@Override
			public void onPageScrollStateChanged(int state) { }
		});
	}

    private void getPointsRecord() {
        // A list already held is reused, so only the first load calls the server.
        if (mPointsRecordList != null) {
            mAdapter1.clear();
            mAdapter1.addData(mPointsRecordList);
        } else {
            API.getPointsRecord(1, 1000000, new CallBack<ResultCreditList>() {

                @Override
                public void success(ResultCreditList result) {
                    // The whole returned list replaces the adapter contents.
                    mPointsRecordList = result.getInf().getCreditList();
                    mAdapter1.clear();
                    mAdapter1.addData(mPointsRecordList);
                }

                @Override
                public void prepare(String url, AjaxParams params) {
                    showLoadingDialog("");
                }

                // A failure only lets end() close the dialog, so the list stays empty.
                @Override
                public void failure(int retCode, AppException e) {
                }
                
                @Override
                public void end() {
                    dismissLoadingDialog();
                }
            });
        }
    }
    
    private void getExchangeRecord() {
        if (mExchangeRecordList != null) {
            mAdapter2.clear();
            mAdapter2.addData(mExchangeRecordList);
        } else {
            API.getExchangeRecord(1, 1000000, new CallBack<ResultCreditList>() {

                @Override
                public void success(ResultCreditList result) {
                    mExchangeRecordList = result.getInf().getCreditList();
                    mAdapter2.clear();
                    mAdapter2.addData(mExchangeRecordList);
                }

                @Override
                public void prepare(String url, AjaxParams params) {
                    // Both requests are started back to back from initViewPager, and each one
                    // shows and dismisses the same loading dialog.
                    showLoadingDialog("");
                }

                @Override
                public void failure(int retCode, AppException e) {
                }
                
                @Override
                public void end() {
                    dismissLoadingDialog();
                }
            });
        }
    }

}
