/*
 * Shows the dubbings recorded for one picture book as list rows, and opens playback of a dubbing
 * when a row or its play button is tapped. The constructor fixes the book's msg id, name and
 * DrawBooks item. The image URLs come separately through setmImageUrls, and taps do nothing until
 * they are non-empty and the msg id is non-zero. getView fills a cached ViewHolder and tags the
 * row and the play button with the dubbing under tag_item. onClick reads that tag for the dubbing
 * id and takes the other extras from the book.
 */
package com.brilemex.child.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.DrawBooksDubbingShowActivity;
import com.brilemex.child.activity.LoadingImageActivity;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultDrawBooksDetail.DrawBooksDetail.DrawBooksDubbing;
import com.brilemex.child.entity.ResultDrawBooksIndex.DrawBooksData.DrawBooks;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.StrTime;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DrawBooksDetailAdapter extends OneDataSourceAdapter<DrawBooksDubbing> implements View.OnClickListener {

    private static final String TAG = "childedu.DrawBooksDetailAdapter";

    private Context mContext;

    /**
     * Book-level values shared by every row; onClick combines them with the tapped dubbing.
     */
    private int mMsgId;
    private String mBookName;
    private String mImageUrls;

    /**
     * Source of the page texts and the item_1 extra in onClick.
     */
    private DrawBooks mItem;

    public DrawBooksDetailAdapter(Context context, 
    		int msgId, String bookName, DrawBooks item) {
        mContext = context;
        mMsgId = msgId;
        mBookName = bookName;
        mItem = item;
    }

    /**
     * Taps open nothing until this holds a non-empty value.
     */
    public void setmImageUrls(String imageUrls) {
		mImageUrls = imageUrls;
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
        // The position doubles as the id, so ids change when the data source is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder viewHolder = null;
        if (convertView == null) {
        	viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_draw_books_detail, null);

            // init
            viewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.item_draw_books_detail_iv);
            viewHolder.childNameText = (TextView) convertView.findViewById(R.id.item_draw_books_detail_child_name_tv);
            viewHolder.schoolNameText = (TextView) convertView.findViewById(R.id.item_draw_books_detail_school_name_tv);
            viewHolder.dubTimeText = (TextView) convertView.findViewById(R.id.item_draw_books_detail_dub_time_tv);
            
            viewHolder.playCountText = (TextView) convertView.findViewById(R.id.item_draw_books_detail_play_count_tv);
            viewHolder.commentCountText = (TextView) convertView.findViewById(R.id.item_draw_books_detail_comment_count_tv);
            
            viewHolder.durationText = (TextView) convertView.findViewById(R.id.item_draw_books_detail_duration_tv);
            viewHolder.playButtonText = (TextView) convertView.findViewById(R.id.item_draw_books_detail_play_tv);
            
            viewHolder.zanText = (TextView) convertView.findViewById(R.id.item_draw_books_detail_zan_tv);
            
            // The holder is the row's plain tag; the keyed tag_item set later is stored apart from
            // it.
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }

        DrawBooksDubbing item = getDataSource().get(position);
        if (item != null) {
        	if (!Util.isNullOrNil(item.getAvatar())) {
        		ImageLoader.getInstance().displayImage(item.getAvatar(), 
    					viewHolder.avatarImage, Utilities.getAvatarOptions(true));
    		} else {
        		// A missing avatar still goes through the loader with a null URI instead of being
        		// skipped, so the loader, not the recycled row, decides what the view shows.
        		ImageLoader.getInstance().displayImage(null, 
    					viewHolder.avatarImage, Utilities.getAvatarOptions(true));
    		}
        	
        	// The label prefix is five characters long, so the span over 0 to 5 colors only the
        	// label and leaves the name plain.
        	SpannableString spanString = new SpannableString("孩子姓名："+Util.nullAsNil(item.getChild_name()));
        	ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.mediumblue));
        	spanString.setSpan(span, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.childNameText.setText(spanString);
            
            // INVISIBLE rather than GONE keeps the view's space in the row when there is no school
            // name.
            if (Util.isNullOrNil(item.getSchool_name())) {
            	viewHolder.schoolNameText.setVisibility(View.INVISIBLE);
            } else {
            	viewHolder.schoolNameText.setVisibility(View.VISIBLE);
            	// Reuses the same color span over the three-character label prefix.
            	SpannableString spanString1 = new SpannableString("校园："+Util.nullAsNil(item.getSchool_name()));
            	spanString1.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.schoolNameText.setText(spanString1);
            }
            // add_time is shifted by the local timezone offset before being formatted for display.
            viewHolder.dubTimeText.setText(Utilities.showDateInfo(item.getAdd_time() + Utilities.getTimeZoneOffset() ));
            
            // Counts are prefixed with an empty string so setText receives text, not a resource
            // id.
            viewHolder.playCountText.setText(""+ item.getPlay_count());
			viewHolder.commentCountText.setText(""+ item.getComment_count());
			
			viewHolder.durationText.setText(StrTime.gettim(item.getTotal_time()));
			
			// The play button and the row both carry the dubbing under tag_item, so both tap
			// targets share onClick.
			viewHolder.playButtonText.setTag(R.id.tag_item, item);
			viewHolder.playButtonText.setOnClickListener(this);
			
			viewHolder.zanText.setText(""+ item.getZan_count());
            
			convertView.setTag(R.id.tag_item, item);
			convertView.setOnClickListener(this);
		}
		
		return convertView;
    }
    
    @Override
	public void onClick(View v) {
    	DrawBooksDubbing item = (DrawBooksDubbing) v.getTag(R.id.tag_item);
    	
    	// Example: with a non-zero msg id and non-empty image URLs, a tap opens
    	// LoadingImageActivity unless every image is already in the disk cache, in which case
    	// DrawBooksDubbingShowActivity opens directly.
    	if (mMsgId != 0 
                && !Util.isNullOrNil(mImageUrls)) {
            Utilities.stopPlayMusic(mContext);
            Intent intent = new Intent(mContext, LoadingImageActivity.class);
            if (Utilities.isAllImageExistInDiskCache(mImageUrls)) {
                intent = new Intent(mContext, DrawBooksDubbingShowActivity.class);
            }
            intent.putExtra("msg_id", mMsgId);
            intent.putExtra("key_name", mBookName);
            intent.putExtra("image_urls", mImageUrls);
            // Only the dubbing id comes from the tapped row; texts and item_1 come from the book
            // passed to the constructor.
            intent.putExtra("dubbing_id", item.getDubbing_id());
            intent.putExtra("texts", mItem.getPage_text());
            intent.putExtra("item_1", mItem);
            // The screen is started with request code 1001 through startActivityForResult, so the
            // context must be an Activity.
            intent.putExtra("is_jump_to_dubbing_page", false);

            ((Activity) mContext).startActivityForResult(intent, 1001);
        }
	}


	/**
	 * Holds a row's child views so findViewById runs only when a row is inflated.
	 */
	private class ViewHolder {
		
        ImageView avatarImage;
        
        TextView childNameText;
        TextView schoolNameText;
        TextView dubTimeText;
        
        TextView playCountText;
        TextView commentCountText;
        
        TextView durationText;
        TextView playButtonText;
        
        TextView zanText;
    }
}
