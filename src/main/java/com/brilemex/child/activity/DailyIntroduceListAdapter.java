/*
 * List adapter that draws ResultSchoolMediaInfo.Data rows from the OneDataSourceAdapter data
 * source. getView reuses row views through a ViewHolder kept as the view tag. It then fills the
 * thumbnail, name, play count rounded up to units of 万, duration, a lock icon, at most one corner
 * badge and an original/exclusive flag. The activity fills the adapter through clear and addData.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.StrTime;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DailyIntroduceListAdapter extends OneDataSourceAdapter<ResultSchoolMediaInfo.Data> {

    private static final String TAG = "childedu.DailyIntroduceListAdapter";

    private Context mContext;
    private boolean mDescVisible = false;

    public DailyIntroduceListAdapter(Context context) {
        mContext = context;
    }

    public void setmDescVisible(boolean mDescVisible) {
        this.mDescVisible = mDescVisible;
    }

    @Override
    public int getCount() {
        return getDataSource().size();
    }

    @Override
    public Object getItem(int i) {
        return getDataSource().get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position is used as its id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // Inflation and view lookups happen only for a new row; a recycled row gets its holder
        // back from the tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.media_info_list_item_pic_and_text_course, null);

            holder.thumbIv = (ImageView) convertView.findViewById(R.id.media_info_thumb_iv);
            holder.nameTv  = (TextView) convertView.findViewById(R.id.media_info_name);
            holder.shortDescTv = (TextView) convertView.findViewById(R.id.media_info_short_desc);

            holder.playCountTv = (TextView) convertView.findViewById(R.id.media_info_play_count);
            holder.durationTv  = (TextView) convertView.findViewById(R.id.media_info_dulation);
            holder.lockIv      = (ImageView) convertView.findViewById(R.id.homepage_links_lock_iv);
            holder.vipIv       = (ImageView) convertView.findViewById(R.id.homepage_links_vip_iv);
            holder.vipSymbolTv = (TextView) convertView.findViewById(R.id.media_info_conner_vip_symbol_tv);
            holder.flagIv = (ImageView) convertView.findViewById(R.id.media_info_flag_iv);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        ResultSchoolMediaInfo.Data data = getDataSource().get(i);
        if(data != null){
            // A null or empty thumbnail URL skips the image load.
            if(!Util.isNullOrNil(data.getThumb_img())){
                ImageLoader.getInstance().displayImage(data.getThumb_img(), holder.thumbIv, Utilities.getOptions());
            }
            holder.nameTv.setText(Util.nullAsNil(data.getName()));

            // Counts are shown in units of 万 (10,000), rounded up, with a minimum of 1. For
            // example, 0 to 9999 show 1万, and 25000 gives 25000/10000 = 2, plus 1 = 3, shown as
            // 3万.
            if(data.getPlay_count() < 10000) {
                holder.playCountTv.setText("1万");
            } else {
                int count = data.getPlay_count() / 10000 + 1;
                holder.playCountTv.setText(count+"万");
            }
            // Seconds are turned into milliseconds for StrTime.getTime; for example, 90 becomes
            // 90000.
            holder.durationTv.setText(StrTime.getTime(data.getSeconds() *1000));

            // A share lock and a pay lock show the same icon.
            if (data.isShareLocked() || data.isPayLocked()) {
                holder.lockIv.setVisibility(View.VISIBLE);
            } else {
                holder.lockIv.setVisibility(View.GONE);
            }

            // Badge precedence: series first, then single payment, then VIP. Only the first match
            // shows.
            if (data.getSeries_id() != 0) {      //系列
                holder.vipSymbolTv.setVisibility(View.VISIBLE);
                holder.vipSymbolTv.setText("系列");
                holder.vipSymbolTv.setBackgroundResource(R.drawable.shape_round_green);
            } else if (data.getIs_need_pay_extra() == 1) {     //单独支付
                holder.vipSymbolTv.setVisibility(View.VISIBLE);
                holder.vipSymbolTv.setText(R.string.single);
                holder.vipSymbolTv.setTextColor(Color.BLACK);
                holder.vipSymbolTv.setBackgroundResource(R.drawable.shape_round_moyellow);
            } else if(data.getIs_vip_res() == 1) {    //vip
                holder.vipSymbolTv.setVisibility(View.VISIBLE);
                holder.vipSymbolTv.setText(" VIP ");
                holder.vipSymbolTv.setTextColor(Color.WHITE);
                holder.vipSymbolTv.setBackgroundResource(R.drawable.shape_round_moorange);
            } else {
                // These are null-checked because findViewById returns null when an id is missing
                // from the inflated layout.
                if (holder.vipIv != null) {
                    holder.vipIv.setVisibility(View.GONE);
                }
                if (holder.vipSymbolTv != null) {
                    holder.vipSymbolTv.setVisibility(View.GONE);
                }
            }

            // Flag 1 shows the original icon, 2 the exclusive icon, and 0 hides the image.
            if (data.getFlag() != 0) {
                holder.flagIv.setVisibility(View.VISIBLE);
                if (data.getFlag() == 1) {    //原创
                    holder.flagIv.setBackgroundResource(R.drawable.ic_original);
                } else if (data.getFlag() == 2) {   //独家
                    holder.flagIv.setBackgroundResource(R.drawable.ic_exclusive);
                }
            } else {
                holder.flagIv.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Holds the row's child views, found once per inflated view.
     */
    private class ViewHolder {
        ImageView thumbIv;
        TextView  nameTv;
        TextView  shortDescTv;

        TextView   playCountTv;
        TextView   durationTv;
        ImageView  lockIv;
        ImageView  vipIv;
        TextView   vipSymbolTv;
        ImageView  flagIv;     //原创、 独家
    }
}
