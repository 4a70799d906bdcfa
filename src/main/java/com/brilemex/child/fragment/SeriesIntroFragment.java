/*
 * Shows a series introduction: a banner image, which is hidden when there is no URL, and a
 * scrollable description. setData uses the views looked up in init, so it must be called after
 * init; a null argument is ignored. getAdvData asks the API for one image ad using the VIP flag
 * and the series name from the last setData call. It puts the returned image into the same banner
 * view and stores its link as the view's tag.
 */
package com.brilemex.child.fragment;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ConstantInfo;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.AdvBean;
import com.brilemex.child.entity.ResultAD;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.entity.ResultSchoolTypeInfoWithMedias;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

public class SeriesIntroFragment extends BaseFragment {
	private static final String TAG = "childedu.SeriesIntroFragment";

	private ImageView mIv;
	private TextView mDescTv;
	/**
	 * Holds the last non-null info given to setData; getAdvData reads the series name from it, so
	 * setData must have run first.
	 */
	private ResultSchoolTypeInfoWithMedias.MediaTypeInfo type;


	@Override
	public int getLayoutID() {
		return R.layout.fragment_curriculum_intro;

	}

	@Override
	public void init() {
		mIv = (ImageView) mRootView.findViewById(R.id.curriculum_intro_iv);
		mDescTv = (TextView) mRootView.findViewById(R.id.curriculum_intro_tv);
		
		// Without a movement method, text longer than the view would be cut off instead of
		// scrolling inside the TextView.
		mDescTv.setMovementMethod(ScrollingMovementMethod.getInstance());
		
	}
	
	/**
	 * The banner is shown only when the URL is non-empty; the description is set whenever type is
	 * non-null.
	 */
	public void setData(ResultSchoolTypeInfoWithMedias.MediaTypeInfo type){
		if(type != null){
			this.type = type;
			if(!Util.isNullOrNil(type.getBanner_img())){
				mIv.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(type.getBanner_img(), mIv,  Utilities.getOptions());
			}
			else{
				mIv.setVisibility(View.GONE);
			}
			
			mDescTv.setText(type.getType_desc());
		}
	}

	private void getAdvData() {
		// The VIP flag sent with the ad request comes from the shared vip info held by
		// ConstantInfo.
		final ResultDailySync.SyncData.VipInfo vipInfo = ConstantInfo.getInstance().getmVipInfo();
		AdvBean advBean = new AdvBean("image","42",1);
		ArrayList<AdvBean> tempList = new ArrayList<AdvBean>();
		tempList.add(advBean);
		// A one-entry list is turned into the request string that getAD expects.
		String adv = com.brilemex.child.util.Util.getAdvRequestData(tempList);
		
		API.getAD(""+vipInfo.getIs_vip(), "-1",type.getSeries_name(), adv, new CallBack<ResultAD>() {
			
			@Override
			public void prepare(String where, AjaxParams params) {
			}
			
			@Override
			public void end() {
			}
			
			@Override
			public void success(ResultAD obj) {
				// Only the first result of the first data entry is used; if its source is empty
				// nothing changes, and the link is stored as the tag only when present.
				if(!Util.isNullOrNil(obj.getData().get(0).getResult().get(0).getSource())){
					ImageLoader.getInstance().displayImage(obj.getData().get(0).getResult().get(0).getSource(), mIv,  Utilities.getOptions());
					if(!Util.isNullOrNil(obj.getData().get(0).getResult().get(0).getLink())){
						mIv.setTag(obj.getData().get(0).getResult().get(0).getLink());
					}
				}
			}
			
			@Override
			public void failure(int errorNo, AppException e) {
				Log.e(TAG, ""+errorNo);
			}
		});
	}
}
