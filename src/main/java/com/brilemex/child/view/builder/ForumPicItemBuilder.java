/*
 * Inflates a two-image row and loads the first two URLs of the given list into its left and right
 * image views through the shared image loader, all during construction; getView then returns that
 * row.
 */
package com.brilemex.child.view.builder;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brilemex.child.business.DiscoverBusiness;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class ForumPicItemBuilder {

	private Context mContext;
	
	private LinearLayout mainLayout;
	private ImageView imgLeft, imgRight;
	
	private DiscoverBusiness discoverBusiness;
	
	private DisplayImageOptions options;
	
	public ForumPicItemBuilder(Context context, ArrayList<String> list){
		this.mContext = context;
		
		discoverBusiness = new DiscoverBusiness(mContext);
		
		initView(list);
	}


	private void initView(ArrayList<String> list) {
		
		options = Utilities.getOptions();
		
		mainLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_forum_pic_double, null);
		imgLeft = (ImageView) mainLayout.findViewById(R.id.img_item_forum_pic_double_left);
		imgRight = (ImageView) mainLayout.findViewById(R.id.img_item_forum_pic_double_right);
		
		// The list must hold at least two entries, since ArrayList.get throws for a missing index;
		// entries after the second are ignored.
		Utilities.imageLoader.displayImage(list.get(0), imgLeft, options);
		Utilities.imageLoader.displayImage(list.get(1), imgRight, options);
		
	}
	
	public LinearLayout getView() {
		return mainLayout;
	}
}
