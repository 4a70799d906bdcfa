/*
 * Shows the users who finished a draw-video dubbing as a RecyclerView grid or row of
 * avatar-and-name cells. Clicking a cell opens DrawVideoUserDetailActivity. The intent carries the
 * whole details result plus a dubbing id read from that result's finish list at the cell's
 * position. That lookup works only if mList and the finish list line up index for index.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.DrawVideoUserDetailActivity;
import com.brilemex.child.entity.ResultDrawVideoDetails;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DrawVideoDoneAdapter extends RecyclerView.Adapter<DrawVideoDoneAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Cells shown; null is allowed and yields zero items.
     */
    private ArrayList<ResultDrawVideoDetails.DrawVideoFinishCount> mList;
    /**
     * Full details result sent with each click; the dubbing id is looked up in its finish list,
     * not in mList.
     */
    private ResultDrawVideoDetails mResultDrawVideoDetails;

    public DrawVideoDoneAdapter(Context mContext, ArrayList<ResultDrawVideoDetails.DrawVideoFinishCount> mList,ResultDrawVideoDetails resultDrawVideoDetails) {
        this.mContext = mContext;
        this.mList = mList;
        this.mResultDrawVideoDetails=resultDrawVideoDetails;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.draw_video_fragment_done_person, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.tv.setText(mList.get(position).getName());

        // Names of four or more characters mark the text view selected; shorter names leave the
        // selection state as it was.
        if(mList.get(position).getName().length()>=4){
            viewHolder.tv.setSelected(true);
        }

                 ImageLoader.getInstance()
                        .displayImage(mList.get(position).getAvatar(), viewHolder.iv, Utilities.getAvatarOptions(true));

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured as final at bind time, so the click uses the index the cell
                // had when it was last bound.
                getDataToUserVideoDetailActivity(mResultDrawVideoDetails, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size():0;
    }

    private void getDataToUserVideoDetailActivity( ResultDrawVideoDetails resultDrawVideoDetails,int index) {
       Intent intent = new Intent(mContext,DrawVideoUserDetailActivity.class);
        intent.putExtra("key_draw_video_recording_info",resultDrawVideoDetails);
        // Both extras travel under fixed string keys; the dubbing id comes from the result's
        // finish list at the clicked index.
        intent.putExtra("draw_video_dubbing_id",resultDrawVideoDetails.getData().getFinish_list().get(index).getDubbing_id());
        mContext.startActivity(intent);

    }

    public class ViewHolder extends  RecyclerView.ViewHolder {
        public ImageView iv;
        private TextView tv;

        public ViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.person_iv);
            tv = (TextView) itemView.findViewById(R.id.person_tv);
        }
    }
}
