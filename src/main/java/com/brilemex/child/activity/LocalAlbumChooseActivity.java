/*
 * Turns the static album list into one text row per album. The row position maps back to the same
 * album when the result is built.
 */
package com.brilemex.child.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brilemex.child.lib.R;
import com.brilemex.child.photo.util.ImageBucket;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's albums as AlbumActivity read them (AlbumActivity.mContentList), each with its number
 * of pictures. A tap returns RESULT_OK with the album's "bucketName" and "bucket_id".
 */
public class LocalAlbumChooseActivity extends NewBaseActivity {
	private static final String TAG = "childedu.LocalAlbumChooseActivity";

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_local_album_choose;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.album_choose);
		// If the albums have not been read yet, an empty list is used, so the screen opens empty
		// instead of failing.
		final List<ImageBucket> buckets = AlbumActivity.mContentList == null ? new ArrayList<ImageBucket>()
				: AlbumActivity.mContentList;
		List<String> names = new ArrayList<String>();
		for (ImageBucket bucket : buckets) {
			// An album named Camera with 12 pictures shows as "Camera(12)".
			names.add(bucket.bucketName + "(" + bucket.count + ")");
		}
		ListView listView = (ListView) findViewById(R.id.local_album_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The position indexes buckets directly, because names was built from buckets in
				// the same order with one entry per album.
				data.putExtra("bucketName", buckets.get(position).bucketName);
				data.putExtra("bucket_id", buckets.get(position).bucketId);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
