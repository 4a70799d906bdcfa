/*
 * A tab screen that places three child fragments (learning resources, learning records, learning
 * categories) into a single container and shows one at a time by hiding the others. init creates
 * and adds all three once, then shows index 0. Tab clicks report an operation code and call
 * showFragment with the matching index. The header button opens the search activity with a flag
 * extra.
 */
package com.brilemex.child.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.forum.ForumSearchActivity;
import com.brilemex.child.fragment.LearnCategoryFragment;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 为孩子 fragment
 * <p/>
 * 包含：学习资源、孩子记录、学习分类
 */
public class ChildeduKidFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "childedu.ChildeduKidFragment";

    /**
     * Index order is fixed: 0 resource, 1 record, 2 category. init and onClick both rely on these
     * indexes.
     */
    private List<Fragment> mFragmentList;
    private FragmentManager mFragmentManager;
    /**
     * Replaced with a new transaction on every switch, because a committed transaction cannot be
     * reused.
     */
    private FragmentTransaction mTransaction;

    private ChildeduLearnResourceFragment mLearnResourceFragment;
    private ChildeduLearnRecordFragment mLearnRecordFragment;
    private LearnCategoryFragment mLearnCategoryFragment;

    private Button mRightBtn;
    /**
     * 获取当前fragment布局文件ID
     *
     * @return fragment布局文件ID
     */
    @Override
    public int getLayoutID() {
        return R.layout.fragment_kid;
    }

    /**
     * 初始化fragment布局信息
     */
    @Override
    public void init() {
        mLearnResourceFragment = new ChildeduLearnResourceFragment();
        mLearnRecordFragment = new ChildeduLearnRecordFragment();
        mLearnCategoryFragment = new LearnCategoryFragment();

        mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(mLearnResourceFragment);
        mFragmentList.add(mLearnRecordFragment);
        mFragmentList.add(mLearnCategoryFragment);

        // The children are added through the activity's support fragment manager, not a child
        // fragment manager.
        mFragmentManager = getActivity().getSupportFragmentManager();
        mTransaction = mFragmentManager.beginTransaction();
        // All three share one container and are added in reverse order; showFragment(0) then hides
        // indexes 1 and 2, and its commit is queued after this one.
        mTransaction.add(R.id.kid_fragment_fl, mFragmentList.get(2));
        mTransaction.add(R.id.kid_fragment_fl, mFragmentList.get(1));
        mTransaction.add(R.id.kid_fragment_fl, mFragmentList.get(0));
        mTransaction.commit();
        showFragment(0);

        // Reports entry with function 10004 and op 4, the same pair the record tab sends.
        reportOperate(10004, 4, 0, 0);

        mActivity.findViewById(R.id.kid_fragment_learn_record_rb).setOnClickListener(this);
        mActivity.findViewById(R.id.kid_fragment_learn_resource_rb).setOnClickListener(this);
        mActivity.findViewById(R.id.kid_fragment_learn_category_rb).setOnClickListener(this);

        mRightBtn = (Button) mActivity.findViewById(R.id.kid_fragment_header_btn);
        mRightBtn.setText(R.string.search);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setOnClickListener(this);
    }

    /**
     * A null list or an out-of-range pos is ignored. Example: pos 1 hides 0 and 2 and shows 1 in a
     * single commit.
     */
    private void showFragment(int pos) {
        if (null != mFragmentList
                && pos >= 0
                && pos < mFragmentList.size()) {
            mTransaction = mFragmentManager.beginTransaction();

            for (int i = 0; i < mFragmentList.size(); i++) {
                if (i != pos) {
                    mTransaction.hide(mFragmentList.get(i));
                }
            }

            mTransaction.show(mFragmentList.get(pos));
            mTransaction.commit();
        }
    }

    /**
     * Adds or updates the report-map entry for functionType, op and type, then sends it with
     * timeCost.
     */
    private void reportOperate(int functionType, int op, int timeCost, int type) {
        ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(functionType, op, type);
        ApplicationHolder.getInstance().getIApp().reportToServer(timeCost);
    }

    @Override
    public void onClick(View v) {

        // Op codes are 5 for resource, 4 for record and 6 for category.
        if (v.getId() == R.id.kid_fragment_learn_resource_rb) {
            reportOperate(10004, 5, 0, 0);

            showFragment(0);
        } else if (v.getId() == R.id.kid_fragment_learn_record_rb) {
            reportOperate(10004, 4, 0, 0);

            showFragment(1);
        } else if (v.getId() == R.id.kid_fragment_learn_category_rb) {
            reportOperate(10004, 6, 0, 0);

            showFragment(2);
        } else if (v.getId() == R.id.kid_fragment_header_btn) {

            //搜索
            Intent intent = new Intent(mActivity, ForumSearchActivity.class);
            // Opens search with this key spelled exactly as shown and set to true.
            intent.putExtra("is_search_medaia", true);
            mActivity.startActivity(intent);
        }
    }
}
