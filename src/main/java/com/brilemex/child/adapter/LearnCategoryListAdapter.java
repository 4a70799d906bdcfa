/*
 * Binds each school-link category into a row with its icon and name, then fetches that category's
 * sub types over the network and fills an embedded grid sized to fit them. getView binds from the
 * shared data source and calls getLinksSubTypes. That method tags the grid with the category, so a
 * response that arrives after the row was recycled for another category is dropped on the main
 * thread. The nested SubTypeAdapter lays the sub types out three per grid row and hides the
 * divider on the last row. Tapping a sub type opens LinkListTabActivity with the category and the
 * tapped position.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.LinkListTabActivity;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class LearnCategoryListAdapter extends OneDataSourceAdapter<ResultSchoolLinksType.Data> {

	public static final String TAG = "childedu.LearnCategoryListAdapter";
	private Context mContext;

	public LearnCategoryListAdapter(Context context, boolean isFromKindergarten) {
		this.mContext = context;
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
		ViewHolder viewHolder;
		// A fresh row looks up its views once and keeps them in a ViewHolder stored as the view's
		// tag, so recycled rows skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_learn_category, parent, false);

			viewHolder.typeLayout = (RelativeLayout) convertView
					.findViewById(R.id.item_learn_category_type_rl);
			viewHolder.typeIcon = (ImageView) convertView
					.findViewById(R.id.item_learn_category_type_iv);
			viewHolder.typeName = (TextView) convertView
					.findViewById(R.id.item_learn_category_type_tv);
			viewHolder.subTypeGrid = (GridView) convertView
					.findViewById(R.id.item_learn_category_sub_type_gv);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (!Util.isNullOrNil(getDataSource().get(position))) {
			ImageLoader.getInstance().displayImage(
					getDataSource().get(position).getIcon_img(),
					viewHolder.typeIcon, Utilities.getOptions());
			viewHolder.typeName.setText(getDataSource().get(position)
					.getType_name());

			// Every bind, including a rebind while scrolling, starts a new sub-type request for
			// this row's category.
			getLinksSubTypes(getDataSource().get(position),
					viewHolder.subTypeGrid, viewHolder.typeLayout);

		}
		return convertView;
	}

	/**
	 * Setting the grid's tag before the request starts is what lets the callback tell whether the
	 * grid still belongs to this category when the response comes back.
	 */
	private void getLinksSubTypes(final ResultSchoolLinksType.Data typeData, final GridView gv,
			final RelativeLayout rl) {
		gv.setTag(typeData);
		API.schoolGetLinksSubTypes(typeData.getType_id(),
				new CallBack<ResultSchoolLinksType>() {

					@Override
					public void prepare(String url, AjaxParams params) {

					}

					@Override
					public void success(final ResultSchoolLinksType t) {

						// A null response or null data list is only logged, and the grid keeps
						// whatever it showed before.
						if (t == null || t.getData() == null) {
							Log.e(TAG, "getLinksSubTypes resp error");
						} else {
							Log.i(TAG, "getLinksSubTypes success");
							// The grid and layout changes run through postToMainThread because
							// views may only be touched on the UI thread.
							MyHandlerThread
									.postToMainThread(new Runnable() {

										@Override
										public void run() {

											// This is a reference comparison: if the grid was
											// rebound to another category while the request was in
											// flight, its tag is a different object and this stale
											// result is discarded.
											if (gv.getTag() != typeData) {
												return;
											}

											// three sub types per grid row
											int line = 0;
											// This is a ceiling division. For example, 7 sub types
											// give 7/3 = 2 with remainder 1, so 3 rows; 6 give
											// exactly 2 rows; 0 give 0 rows.
											if (t.getData().size() % 3 == 0) {
												line = t.getData().size() / 3;
											} else {
												line = (t.getData().size() / 3) + 1;
											}
											SubTypeAdapter adapter = new SubTypeAdapter(
													mContext, t.getData(), line);
											gv.setAdapter(adapter);

											// One row's height is taken from the first item
											// measured with unspecified specs (measure(0, 0)).
											// With zero rows it stays 0, so the grid and its
											// container collapse.
											int sigleHeight = 0;
											if (line > 0) {
												View itemView = adapter.getView(0,
														null, gv);
												itemView.measure(0, 0);
												sigleHeight = itemView
														.getMeasuredHeight();
											}

											ViewGroup.LayoutParams layoutParamsGv = gv
													.getLayoutParams();
											ViewGroup.LayoutParams layoutParamsRl = rl
													.getLayoutParams();

											// The grid and its enclosing layout get rows × row
											// height, for example 3 rows of 40 px giving 120 px.
											// This assumes every row is as tall as the first item.
											layoutParamsGv.height = sigleHeight
													* line;
											layoutParamsRl.height = sigleHeight
													* line;

											gv.setLayoutParams(layoutParamsGv);
											rl.setLayoutParams(layoutParamsRl);

											// Each tap passes the parent category's name and id,
											// with the tapped sub type's index as the position
											// within that category.
											gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(
														AdapterView<?> adapterView,
														View view,
														int position, long id) {

													Intent intent = new Intent(
															mContext,
															LinkListTabActivity.class);
													intent.putExtra("title",
															typeData
																	.getType_name());
													intent.putExtra(
															"school_links_type_ids",
															typeData
																	.getType_id());
													intent.putExtra(
															"is_from_kindergarten",
															Util.isKindergarten(mContext));
													intent.putExtra(
															"key_show_title_back_btn",
															true);
													intent.putExtra(
															"school_sub_links_type_pos",
															position);
													mContext.startActivity(intent);
												}
											});
										}
									});

						}
					}

					@Override
					public void failure(int retCode, AppException e) {
						Log.e(TAG, "getLinksSubTypes failure, %s",
								e.getMessage());
						Utilities.showShortToast(mContext,
								e.getErrorMessage());
					}

					@Override
					public void end() {
					}
				});
	}

	/**
	 * Adapter for the embedded grid; line is the row count computed by the caller, used only to
	 * find which items sit in the last row.
	 */
	class SubTypeAdapter extends BaseAdapter {

		private Context mContext;
		private List<ResultSchoolLinksType.Data> listData;
		private int line;

		public SubTypeAdapter(Context context,
				List<ResultSchoolLinksType.Data> listData, int line) {
			this.mContext = context;
			this.listData = listData;
			this.line = line;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_tab_name_gridview, parent, false);
			}

			TextView tabName = (TextView) convertView
					.findViewById(R.id.item_gridview_tab_name_tv);
			View tabLine = convertView
					.findViewById(R.id.item_gridview_tab_name_v);
			tabName.setText(listData.get(position).getType_name());
			// The divider is made visible again first, because a recycled view may have had it
			// hidden for a last-row item.
			tabLine.setVisibility(View.VISIBLE);
			convertView.setTag(listData.get(position));
			// hide the divider for items in the last row
			if (listData.size() - position <= 3 && (position + 1) > (line - 1)
					* 3) {
				tabLine.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	class ViewHolder {
		RelativeLayout typeLayout;
		ImageView typeIcon;
		TextView typeName;
		GridView subTypeGrid;
	}
}
