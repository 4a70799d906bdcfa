/*
 * Adapts an image list to a grid whose cell 0 is a fixed take-photo tile. Grid position p
 * therefore shows data item p-1, and getCount is one more than the list size. Each picture cell is
 * checked against the shared selection list when drawn. A toggle tap hands the toggle, the data
 * index, its new checked state and the chosen marker to the registered listener, which is left to
 * update the selection and the marker. setDataList swaps the list and redraws.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.photo.util.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * AlbumActivity's grid. The first cell takes a picture (AlbumActivity opens the camera when the
 * grid reports a click on position 0); each other cell is a picture of the data list with a toggle
 * over it, checked while the picture is in the selection list. A toggle tap reports the picture's
 * index in the data list.
 */
public class AlbumGridViewAdapter extends BaseAdapter {
	private static final String TAG = "childedu.AlbumGridViewAdapter";

	private Context mContext;
	private ArrayList<ImageItem> mDataList;
	/**
	 * The caller's list itself, assigned in the constructor, so changes the caller makes to it
	 * show at the next redraw.
	 */
	private ArrayList<ImageItem> mSelectedList;
	private OnItemClickListener mOnItemClickListener;

	public AlbumGridViewAdapter(Context context, ArrayList<ImageItem> dataList, ArrayList<ImageItem> selectedList) {
		mContext = context;
		mDataList = dataList;
		mSelectedList = selectedList;
	}

	public void setDataList(ArrayList<ImageItem> dataList) {
		mDataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// An empty list still gives one cell, the camera tile.
		return mDataList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 has no item and returns null; every other position maps back to the list with
		// position - 1.
		return position == 0 ? null : mDataList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.plugin_camera_select_imageview, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.album_grid_image);
		final ToggleButton toggleButton = (ToggleButton) convertView.findViewById(R.id.album_grid_toggle);
		final Button chooseBt = (Button) convertView.findViewById(R.id.album_grid_chosen);

		if (position == 0) {// 拍照
			// A recycled view may still have a pending image load from a picture cell; cancelling
			// it keeps that load from replacing the camera icon.
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageResource(R.drawable.plugin_camera_take_photo);
			toggleButton.setVisibility(View.GONE);
			chooseBt.setVisibility(View.GONE);
			// Returns early with the toggle and marker hidden, so this cell never gets a toggle
			// listener.
			return convertView;
		}

		final int index = position - 1;
		ImageItem item = mDataList.get(index);
		ImageLoader.getInstance().displayImage("file://" + item.getImagePath(), imageView, Utilities.getOptions());
		// Selection state is recomputed from the list on every bind, so a recycled cell never
		// keeps another picture's check.
		boolean selected = mSelectedList.contains(item);
		toggleButton.setVisibility(View.VISIBLE);
		toggleButton.setChecked(selected);
		chooseBt.setVisibility(selected ? View.VISIBLE : View.GONE);
		// A new listener is set on every bind so it captures this cell's index. By the time
		// onClick runs the toggle has already flipped, so isChecked gives the new state.
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					// Passes the data index, not the grid position; for example, grid position 5
					// reports 4.
					mOnItemClickListener.onItemClick(toggleButton, index, toggleButton.isChecked(), chooseBt);
				}
			}
		});
		return convertView;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, Button chooseBt);
	}
}
