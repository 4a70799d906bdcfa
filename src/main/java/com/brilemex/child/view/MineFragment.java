/*
 * Shows the signed-in member's nickname and avatar from the cached member info, and opens the
 * children list and the wallet. Both entries first fetch the profile through MineBusiness and pass
 * parts of its inf object on. The children list's result goes back through RegBusiness.addChild
 * and is answered with the API's message. onResume and the account-change callback both reload the
 * cached account, and onResume also hides the unread badge.
 */
package com.brilemex.child.view;

import android.app.Activity;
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
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.business.RegBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页 - 我的：当前账号的头像和昵称，我的孩子、我的钱包入口。切换账号后（HomepageActivity 的回调）重新读取账号。
 */
public class MineFragment extends Fragment implements HomepageActivity.MineFragmentCallBack {
    private static final String TAG = "childedu.MineFragment";
    /** 孩子列表：编辑已有的孩子（ChildrenListActivity 的 61） */
    private static final int REQUEST_CHILDREN = 61;
    /** 首页底部"我的"上的未读数，由 HomepageActivity 设置 */
    public TextView tv_nofit;
    private TextView tvName;
    private ImageView imgAvatar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment framework attaches the returned root.
        View root = inflater.inflate(R.layout.fragment_mine, container, false);
        tvName = (TextView) root.findViewById(R.id.tv_mine_name);
        imgAvatar = (ImageView) root.findViewById(R.id.img_mine_avatar);
        root.findViewById(R.id.layout_mine_children).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 资料 (00010) 里的孩子交给孩子列表编辑，结果在 onActivityResult 存回
                new MineBusiness(getActivity()).getMineProfile(true, new DataResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            Intent i = new Intent(getActivity(), ChildrenListActivity.class);
                            // module_code carries the same 61 that is used as the request code.
                            i.putExtra("module_code", REQUEST_CHILDREN);
                            // getJSONObject and getJSONArray throw when inf or child is missing.
                            // In that case the list isn't opened and only a warning is logged. The
                            // children travel as a JSON string extra.
                            i.putExtra("child", json.getJSONObject("inf").getJSONArray("child").toString());
                            // Started from the fragment, so the result comes back to this
                            // fragment's onActivityResult.
                            startActivityForResult(i, REQUEST_CHILDREN);
                        } catch (JSONException e) {
                            Log.w(TAG, "children JSONException %s", e.getMessage());
                        }
                    }
                });
            }
        });
        root.findViewById(R.id.layout_mine_wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 钱包显示服务器算出的积分 (00010 的 credits)
                new MineBusiness(getActivity()).getMineProfile(true, new DataResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        Intent i = new Intent(getActivity(), MyWalletActivity.class);
                        // optInt gives 0 when credits is absent or not a number.
                        i.putExtra("credits", json.optJSONObject("inf").optInt("credits"));
                        startActivity(i);
                    }
                });
            }
        });
        // MainTabActivity 也放这个页面，只有 HomepageActivity 有切换账号的回调
        if (getActivity() instanceof HomepageActivity) {
            ((HomepageActivity) getActivity()).setMineFragmentCallBack(this);
        }
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed return from the children list is handled; a cancelled return leaves the
        // server untouched.
        if (requestCode != REQUEST_CHILDREN || resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            // child_info must be a JSON array string. The whole array is sent to addChild and the
            // reply's message is shown as a toast. A malformed string is logged and nothing is
            // sent.
            new RegBusiness(getActivity()).addChild(new JSONArray(data.getStringExtra("child_info")), new DataResponseCallBack() {
                @Override
                public void onSuccess(JSONObject json) {
                    Utilities.showShortToast(getActivity(), Utilities.getApiMsg(json));
                }
            });
        } catch (JSONException e) {
            Log.w(TAG, "child_info JSONException %s", e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so a nickname or avatar changed on another screen shows on
        // return.
        initAccountInfo();
        // 未读数为 0 时不显示
        if (tv_nofit != null) {
            CharSequence num = tv_nofit.getText();
            // For example, a badge text of "3" stays visible, while "" or "0" hides it.
            tv_nofit.setVisibility(num.length() == 0 || "0".equals(num.toString()) ? View.GONE : View.VISIBLE);
        }
    }

    private void initAccountInfo() {
        RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(getActivity());
        // With no cached member, the previous name and avatar stay on screen.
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
