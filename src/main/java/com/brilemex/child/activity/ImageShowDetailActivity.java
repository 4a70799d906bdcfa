/*
 * Shows one media work passed in the intent and then loads its comments from the server. It fills
 * the image and text views from that item, and the server call writes the comments into a single
 * text view. Tapping the image opens PicViewPagerActivity with a one-image list. If the "item"
 * extra is missing, only the header title is set and nothing is loaded.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultMediaShow;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一件图片作品（宝贝秀、作品秀）的详情：图片、标题、说明、作者、点赞数、评论数和评论；
 * 点图片看大图。由我的秀的发布、评论、点赞列表打开，extras：item（ResultMediaShow.Medias）、key_typeid。
 */
public class ImageShowDetailActivity extends NewBaseActivity implements View.OnClickListener {
	private static final String TAG = "childedu.ImageShowDetailActivity";

	private Context mContext;
	private ResultMediaShow.Medias mItem;
	private TextView mCommentsTv;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_image_show_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// May be null when the extra is absent. The image click listener is attached only after
		// this null check, so onClick can always read mItem.
		mItem = (ResultMediaShow.Medias) getIntent().getSerializableExtra("item");
		setHeaderTitle(R.string.media_show_detail);
		if (mItem == null) {
			return;
		}
		ImageView imageIv = (ImageView) findViewById(R.id.image_show_detail_iv);
		ImageLoader.getInstance().displayImage(mItem.getImage_url(), imageIv, Utilities.getOptions());
		imageIv.setOnClickListener(this);
		((TextView) findViewById(R.id.image_show_detail_title_tv)).setText(Util.nullAsNil(mItem.getTitle()));
		((TextView) findViewById(R.id.image_show_detail_content_tv)).setText(Util.nullAsNil(mItem.getContent()));
		((TextView) findViewById(R.id.image_show_detail_author_tv)).setText(Util.nullAsNil(mItem.getChild_name()));
		((TextView) findViewById(R.id.image_show_detail_praise_tv)).setText("" + mItem.getVote_count());
		((TextView) findViewById(R.id.image_show_detail_comment_tv)).setText("" + mItem.getComment_count());
		mCommentsTv = (TextView) findViewById(R.id.image_show_detail_comments_tv);
		// Runs only after mCommentsTv is found, because success() writes into it.
		getComments();
	}

	private void getComments() {
		API.getMediaShowComment(mItem.getMsg_id(), new CallBack<ResultMediaShow>() {
			@Override
			public void prepare(String url, AjaxParams params) {
			}

			@Override
			public void success(ResultMediaShow t) {
				// A null response or null list leaves the comments view as the layout defined it.
				if (t == null || t.getData() == null) {
					return;
				}
				StringBuilder sb = new StringBuilder();
				for (ResultMediaShow.Medias c : t.getData()) {
					// Each comment becomes "sender：content" on its own line. With two comments the
					// text is "A：hi\nB：ok\n", and trim() then drops the final newline.
					sb.append(Util.nullAsNil(c.getSender_name())).append("：").append(Util.nullAsNil(c.getContent())).append("\n");
				}
				mCommentsTv.setText(sb.toString().trim());
			}

			@Override
			public void failure(int retCode, AppException e) {
				// A failure is only logged and the user sees nothing.
				Log.e(TAG, "getMediaShowComment failure %s", e.getErrorMessage());
			}

			@Override
			public void end() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// A tap is ignored when the image URL is empty, so the viewer never opens without a
		// picture.
		if (v.getId() == R.id.image_show_detail_iv && !Util.isNullOrNil(mItem.getImage_url())) {
			try {
				JSONArray imageArr = new JSONArray();
				JSONObject obj = new JSONObject();
				// The viewer gets a JSON array string with one object holding the URL under
				// "attachment" and the title under "summary". Position 0 selects that single
				// entry.
				obj.put("attachment", mItem.getImage_url());
				obj.put("summary", Util.nullAsNil(mItem.getTitle()));
				imageArr.put(obj);
				Intent i = new Intent(mContext, PicViewPagerActivity.class);
				i.putExtra("pic_urls", imageArr.toString());
				i.putExtra("position", 0);
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
