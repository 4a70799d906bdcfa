/*
 * Renders a post body as a vertical stack of children. setData clears the layout, joins the
 * PostUtil.TAG patterns into one alternation regex and hands the text to a PostParser with this
 * view as its listener. Each onParse callback adds the text that came before a matched tag as an
 * HtmlTextView. It then adds an image, a video button or an audio button, depending on the tag
 * type. The text after the last tag is kept in afterTagText and appended once parsing returns. The
 * HtmlTextViews call back into onLinkClick and onFace, which open links and turn emoticon codes
 * into inline spans loaded from the face/ assets folder.
 */
package com.brilemex.child.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brilemex.child.entity.Attachment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.util.ImageLoaderConfigFactory;
import com.brilemex.child.util.PostParser;
import com.brilemex.child.util.PostUtil;
import com.brilemex.child.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.InputStream;
import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ImageTextView extends BBSView implements PostParser.OnParseListener, HtmlTextView.HtmlTextListener {
	private static final String TAG = "childedu.ImageTextView";

	private Context mContext;
	
	public boolean tryRecordQQEmojiCrash = false;
	
	private String content;
	/**
	 * Holds the text after the most recent tag reported by onParse. parse() reads it only after
	 * the parser returns, so only the value from the final callback is rendered.
	 */
	private String afterTagText;
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions optionsPic;
	/**
	 * Built with maxWidth and used for tag type 1 images; the default listener below is used for
	 * the sized attachment images of tag type 0.
	 */
	private SimpleImageLoadingListener mImageLoadingListenerImpl;
	private SimpleImageLoadingListener mImageLoadingListenerImplDefault;
	
	/**
	 * Screen width minus 60 pixels, set in initImageLoader; attachment images are sized against
	 * it.
	 */
	private int maxWidth;

	public ImageTextView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	@Override
	public void init() {
		// AbsListView layout params let this view serve directly as a list row, filling the row
		// width and wrapping its stacked children.
		setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		
		mImageLoader = ImageLoader.getInstance();
		initImageLoader(mImageLoader);
		
		setBackgroundColor(Color.WHITE);
	}
	
	private void initImageLoader(ImageLoader imageLoader) {
		optionsPic = ImageLoaderConfigFactory.buildSquareAgentThumbnails(R.drawable.iv_loading);
		maxWidth = Util.screenWidth(mContext) - 60;
		mImageLoadingListenerImpl = PostUtil.getImageLoadingListener(maxWidth);
		mImageLoadingListenerImplDefault = PostUtil.getImageLoadingListener();
	}
	
	@Override
	public void setData(String txtData) {
		// Clearing first means repeated calls replace the rendered post instead of appending a
		// second copy below it.
		removeAllViews();

		this.content = txtData;
		
		parse();
	}
	
	private void parse() {
		// Joins every pattern with | so the parser matches any tag type in a single pass; for a
		// two-entry array {A, B} the result is A|B.
		String regex = "";
		for (int i = 0; i < PostUtil.TAG.length; i++) {
			if (i != 0) {
				regex += "|";
			}
			regex += PostUtil.TAG[i];
		}
		
		PostParser postParser = new PostParser(regex, this);
		postParser.parse(content);
		
		// onParse only adds the text before each tag, so the text after the final tag is added
		// here; empty trailing text adds no view.
		if (!TextUtils.isEmpty(afterTagText)) {
			HtmlTextView htmlTextView = createHtmlTextView();
			htmlTextView.setHtmlFromString(afterTagText, true);

			addView(htmlTextView);
		}
	}
	
	private void displayImg(ImageView iv, String url) {
		mImageLoader.displayImage(url, iv, optionsPic, mImageLoadingListenerImplDefault);
	}
	
	private HtmlTextView createHtmlTextView() {
		final HtmlTextView htmlTextView = new HtmlTextView(mContext);
		htmlTextView.setTextSize(16);
		htmlTextView.setTextColor(mContext.getResources().getColor(
				R.color.gray_font));
		htmlTextView.setHtmlTextListener(this);
		htmlTextView.setLineSpacing(0, 1.1f);

		// A long press opens a copy dialog. Item 0 puts the trimmed plain text on the clipboard
		// and item 1 just closes the dialog. Returning false leaves the long click unconsumed.
		htmlTextView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				new AlertDialog.Builder(mContext)
						.setTitle("提示")
						.setItems(new String[] { "复制到剪切板", "取消" },
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										switch (which) {
										case 0:
											ClipboardManager manager = (ClipboardManager) mContext
													.getSystemService(Context.CLIPBOARD_SERVICE);
											manager.setPrimaryClip(ClipData
													.newPlainText(
															null,
															htmlTextView
																	.getText()
																	.toString()
																	.trim()));
											Utilities
													.showShortToast(mContext,
															"已复制到剪切板");
											break;
										}
									}
								}).show();
				return false;
			}
		});

		return htmlTextView;
	}

	@Override
	public void onLinkClick(String url) {
		PostUtil.go2Url(mContext, url);
	}
	
	@Override
	public DynamicDrawableSpan onFace(final HtmlTextView view, String code) {
		DynamicDrawableSpan span = null;
		try {

			if (code.contains(".gif")) {
				if (!com.brilemex.child.sdk.Util.isArmCpu()) {
					final BitmapDrawable drawable = new BitmapDrawable(
							BitmapFactory.decodeResource(getResources(),
									R.drawable.f018));
					drawable.setBounds(0, 0, 58, 58);
					span = new DynamicDrawableSpan() {
						@Override
						public Drawable getDrawable() {
							return drawable;
						}
					};
				} else {
					AnimatedGifDrawable drawable = new AnimatedGifDrawable(
							this.getContext().getAssets(), "face/" + code,
							new AnimatedGifDrawable.UpdateListener() {
								@Override
								public void update() {
									view.postInvalidate();
								}
							});
					drawable.setBounds(0, 0, 58, 58);
					span = new AnimatedImageSpan(drawable);
				}
			} else {
				InputStream is = this.getContext().getAssets()
						.open("face/" + code);
				final BitmapDrawable drawable = new BitmapDrawable(
						BitmapFactory.decodeStream(is));
				drawable.setBounds(0, 0, 58, 58);
				span = new DynamicDrawableSpan() {
					@Override
					public Drawable getDrawable() {
						return drawable;
					}
				};
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "ex in onFace() tag=%s", code);
			span = null;
		}

		return span;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onParse(String tag, int tagType, final List<String> groupValues,
			String beforeTagText, String currentAfterTagText) {
		
		// Stored before the guard, so a callback with an empty tag or no groups still updates the
		// trailing text used by parse().
		afterTagText = currentAfterTagText;
		if (TextUtils.isEmpty(tag) || groupValues == null
				|| groupValues.size() == 0) {
			return;
		}

		View mediaView = null;
		
		final String htmlText = beforeTagText;
		
		switch (tagType) {
		case 0:
			final Attachment att = new Attachment();
			// Tag type 0 carries three groups: url, width and height. Width and height go through
			// Integer.parseInt, so a non-numeric group throws NumberFormatException out of this
			// callback.
			att.setAttachment(groupValues.get(0));
			att.setWidth(groupValues.get(1));
			att.setHeight(groupValues.get(2));
			
			mediaView = PostUtil.createImageView(mContext, Integer.parseInt(att.getWidth()), Integer.parseInt(att.getHeight()), maxWidth);
			displayImg((ImageView) mediaView, att.getAttachment());
			break;
			
		case 1:
			mediaView = PostUtil.createImageView(mContext);
			// Tag type 1 carries only a url; the image view gets no preset size, and the maxWidth
			// listener handles the loaded bitmap.
			mImageLoader.displayImage(groupValues.get(0), (ImageView)mediaView, optionsPic, mImageLoadingListenerImpl);
			
			break;
			
		case 3:
			mediaView = PostUtil.createImageView(mContext);
			((ImageView) mediaView).setImageResource(R.drawable.bg_video_play);
			mediaView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Flash formats go to the link handler. Other URLs get an ACTION_VIEW intent
					// whose MIME type comes from the extension and defaults to mp4; for example,
					// clip.MOV lowercases to .mov and yields video/mov.
					if (groupValues.get(0).toLowerCase().endsWith(".swf") ||
							groupValues.get(0).toLowerCase().endsWith(".flv")) {
						onLinkClick(groupValues.get(0));
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						String strend = "mp4";
						if ( groupValues.get(0).toLowerCase().endsWith(".3gp") ) {
							strend = "3gp";
						} else if ( groupValues.get(0).toLowerCase().endsWith(".mov") ) {
							strend = "mov";
						} else if ( groupValues.get(0).toLowerCase().endsWith(".wmv") ) {
							strend = "wmv";
						} else if ( groupValues.get(0).toLowerCase().endsWith(".avi") ) {
							strend = "avi";
						} else if ( groupValues.get(0).toLowerCase().endsWith(".swf") ) {
							strend = "swf";
						}
						intent.setDataAndType(Uri.parse(groupValues.get(0)), "video/" + strend);
						
						mContext.startActivity(intent);
					}
				}
			});
			
			break;
			
		case 4:
			PostUtil.createImageView(mContext);
			mediaView = PostUtil.createImageView(mContext);
			((ImageView) mediaView).setImageResource(R.drawable.bg_audio_play);
			mediaView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(Intent.ACTION_VIEW);
					// Audio is always typed audio/mp3, whatever the extension of the URL.
					it.setDataAndType(Uri.parse(groupValues.get(0)), "audio/mp3");
					mContext.startActivity(it);
				}
			});
			break;
		}
		
		// Text before the tag is added ahead of the media view, so the children keep the order of
		// the source; tag types not handled in the switch add only this text.
		if (!TextUtils.isEmpty(htmlText)) {
			HtmlTextView htmlTextView = createHtmlTextView();
			htmlTextView.setHtmlFromString(htmlText, true);

			addView(htmlTextView);
		}
		
		if (mediaView != null) {
			addView(mediaView);
		}
		
	}

}
