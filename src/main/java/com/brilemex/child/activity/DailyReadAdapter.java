/*
 * Renders daily reading items for DailyReadActivity, taking rows from the inherited data source
 * and header positions from a separately supplied DailyContentMsg. Each row shows an image, title,
 * content, date and read count. Both the row and its buy area carry the item as a tag, so the
 * shared onClick can open the item's jump or purchase URL in a web view. setDailyContentMsg must
 * be called before rows are drawn, because getView reads it for every row.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultDailyMsg.DailyContentMsg;
import com.brilemex.child.entity.ResultDailyMsg.DailyContentMsg.ClassContentMsg;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 每日阅读列表适配器
 */
public class DailyReadAdapter extends OneDataSourceAdapter<DailyContentMsg.ClassContentMsg> implements OnClickListener{
	private static final String TAG = "childedu.DailyReadAdapter";
	private Context mContext;
	/**
	 * Whole response data whose list sizes mark where headers go; rows are assumed to list
	 * last_msg_list items first.
	 */
	private DailyContentMsg mData;

	public DailyReadAdapter(Context context) {
		mContext = context;
	}

	public void setDailyContentMsg(DailyContentMsg msg) {
		mData = msg;
	}

	@Override
	public void addData(List<ClassContentMsg> list) {
		super.addData(list);
	}

	@Override
	public int getCount() {
		return getDataSource().size();
	}

	@Override
	public Object getItem(int position) {
		return getDataSource().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Holder pattern: views are looked up once per inflated row and taken back from the tag
		// when the row is recycled.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_daily_read, null);
			holder = new ViewHolder();

			holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.item_daily_read_rl);
			holder.introduceText = (TextView) convertView.findViewById(R.id.item_daily_read_introduce_tv);
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.item_daily_read_avatar);
			holder.titleContainer = (RelativeLayout) convertView.findViewById(R.id.item_daily_read_title_content_rl);
			holder.titleText = (TextView) convertView.findViewById(R.id.item_daily_read_title_tv);
			holder.contentText = (TextView) convertView.findViewById(R.id.item_daily_read_content_tv);
			holder.buyContainer = (RelativeLayout) convertView.findViewById(R.id.item_daily_read_buy_and_shopping_rl);
			holder.buyText = (TextView) convertView.findViewById(R.id.item_daily_read_buy_tv);
			holder.cartImage = (ImageView) convertView.findViewById(R.id.item_daily_read_shopping_cart_iv);
			holder.dateText = (TextView) convertView.findViewById(R.id.item_daily_read_date_tv);
			holder.readCountText = (TextView) convertView.findViewById(R.id.item_daily_read_sum_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		ClassContentMsg item = (ClassContentMsg) getItem(position);
		// Items without an image URL get the loading drawable, so a recycled row doesn't keep
		// another item's picture.
		if(!Util.isNullOrNil(item.getImage_url())){
			ImageLoader.getInstance().displayImage(item.getImage_url(), holder.avatarImage, Utilities.getOptions());
		}else{
			holder.avatarImage.setImageResource(R.drawable.iv_loading);
		}
		if (item.getTitle() != null) {
			holder.titleText.setText(item.getTitle());
		}
		if (item.getContent() != null) {
			holder.contentText.setText(item.getContent());
		}
		// A zero send_time leaves the date text as it was.
		if (item.getSend_time() != 0 && Utilities.showDateInfo(item.getSend_time()) != null) {
			holder.dateText.setText(Utilities.showDateInfo(item.getSend_time()));
		}
		holder.readCountText.setText(""+item.getRead_num());

		// Tags let onClick recover the item from the clicked view without knowing its position.
		holder.rootLayout.setTag(item);
		holder.rootLayout.setOnClickListener(this);

		holder.buyContainer.setTag(item);
		holder.buyContainer.setOnClickListener(this);

		// Position 0 gets the today header when last_msg_list has items, and returns early so the
		// history check below can't hide it.
		if(mData.getLast_msg_list() != null && mData.getLast_msg_list().size() != 0){
			if(position == 0){
				holder.introduceText.setText(R.string.today_recommend);
				holder.introduceText.setVisibility(View.VISIBLE);
				return convertView;
			}else{
				holder.introduceText.setVisibility(View.GONE);
			}
		}
		if(mData.getHistory_msg_list() != null && mData.getHistory_msg_list().size() != 0){
			if(mData.getLast_msg_list() != null){
				// The past header sits on the first row after the last_msg_list rows, e.g. with 3
				// recent items it shows at position 3.
				if(position == mData.getLast_msg_list().size()){
					holder.introduceText.setText(R.string.past_recommend);
					holder.introduceText.setVisibility(View.VISIBLE);
				}else{
					holder.introduceText.setVisibility(View.GONE);
				}
			}else{
				if(position == 0){
					holder.introduceText.setText(R.string.past_recommend);
					holder.introduceText.setVisibility(View.VISIBLE);
					holder.introduceText.setVisibility(View.GONE);
				}else{
					holder.introduceText.setVisibility(View.GONE);
				}
			}

		}
		return convertView;
	}

	private class ViewHolder{
		RelativeLayout rootLayout;
		TextView introduceText;
		ImageView avatarImage;
		RelativeLayout titleContainer;
		TextView titleText;
		TextView contentText;
		RelativeLayout buyContainer;
		TextView buyText;
		ImageView cartImage;
		TextView dateText;
		TextView readCountText;
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id, since both clickable views share this listener; the web view is
		// opened with an empty title.
		int id = v.getId();
		if (id == R.id.item_daily_read_buy_and_shopping_rl) {
			ClassContentMsg dailyItemData = (ClassContentMsg)v.getTag();
			if(mContext != null && dailyItemData != null && dailyItemData.getPurchase() != null){
				UIUtil.openWebView(mContext, "", dailyItemData.getPurchase());
			}
		} else if (id == R.id.item_daily_read_rl) {
			ClassContentMsg item = (ClassContentMsg)v.getTag();
			if(mContext != null && item != null && item.getJump_url() != null){
				UIUtil.openWebView(mContext, "", item.getJump_url());
			}
		}
	}
}
