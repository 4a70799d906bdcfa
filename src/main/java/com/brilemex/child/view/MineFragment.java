package com.brilemex.child.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.HomepageActivity;
import com.brilemex.child.activity.reg.ChildrenListActivity;
import com.brilemex.child.activity2.MyWalletActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 首页 - 我的：当前账号的头像和昵称，我的孩子、我的钱包入口。切换账号后（HomepageActivity 的回调）重新读取账号。
 */
public class MineFragment extends Fragment implements HomepageActivity.MineFragmentCallBack {
    private static final String TAG = "childedu.MineFragment";
    /** 首页底部"我的"上的未读数，由 HomepageActivity 设置 */
    public TextView tv_nofit;
    private TextView tvName;
    private ImageView imgAvatar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mine, container, false);
        tvName = (TextView) root.findViewById(R.id.tv_mine_name);
        imgAvatar = (ImageView) root.findViewById(R.id.img_mine_avatar);
        root.findViewById(R.id.layout_mine_children).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ChildrenListActivity.class));
            }
        });
        root.findViewById(R.id.layout_mine_wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyWalletActivity.class));
            }
        });
        ((HomepageActivity) getActivity()).setMineFragmentCallBack(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        initAccountInfo();
        // 未读数为 0 时不显示
        if (tv_nofit != null) {
            CharSequence num = tv_nofit.getText();
            tv_nofit.setVisibility(num.length() == 0 || "0".equals(num.toString()) ? View.GONE : View.VISIBLE);
        }
    }

    private void initAccountInfo() {
        RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(getActivity());
        if (memberInfo != null) {
            tvName.setText(memberInfo.nickname);
            ImageLoader.getInstance().displayImage(memberInfo.avatarUrl, imgAvatar, Utilities.getAvatarOptions(true));
        }
    }

    @Override
    public void changeAccountByCache() {
        Log.i(TAG, "changeAccountByCache");
        initAccountInfo();
    }
}
