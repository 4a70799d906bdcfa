/*
 * Shows a swipeable, zoomable gallery of images whose list arrives in the launching intent as a
 * JSON array string, each element carrying an "attachment" image address and, for server actions,
 * an "aid". showContent parses that array, picks an adapter and tracks the current page through a
 * page listener. A tap on a loaded image closes the screen, while a long press or the header
 * "more" button opens an option dialog. The dialog's choice comes back through onActivityResult,
 * which uses mCurrentIndex to praise, collect, share, save or add the shown image to a collection.
 * Saves run asynchronously and report back either through mHandler or through the image loader
 * callback.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.ConstantInfo;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.alert.AlertShareActivity;
import com.brilemex.child.adapter.DisPicViewPagerAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.entity.ResultMediaCollectionList.MediaCollectionInfo;
import com.brilemex.child.entity.ResultMediaCollectionList;
import com.brilemex.child.entity.ResultShare;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zennotra.kindergarten.audio.Utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PicViewPagerActivity extends NewBaseActivity {
    private static final String TAG = "childedu.PicViewPagerActivity";
    /**
     * Bundle key that carries the saved file's absolute path from the worker thread in
     * saveRemoteFileToLoacl to mHandler.
     */
    private static final String BUNDLE_KEY_SAVE_TO_LOCAL_PATH = "image_local_path";

	private Context mContext;
    private ViewPager mViewPager;

    private JSONArray mArray;
    private ForumBusiness mForumBusiness;
    private TextView mTitleTv;

    /**
     * Index of the page last reported by onPageScrolled; praise, collection, save and result 83
     * all read the array element at this index.
     */
    private int mCurrentIndex = 0;
    /**
     * Attachment address of the current page, set in onPageScrolled; sharing sends it as both the
     * image and the link.
     */
    private String mPicShareUrl = null;
    /**
     * When true, SamplePagerAdapter uses the class album display options instead of the viewpager
     * ones.
     */
    private boolean mIsHightQuality = false;
    /**
     * When true, "attachment" values are local file paths that are decoded directly rather than
     * loaded through ImageLoader, and the header button is hidden.
     */
    private boolean mIsLocalFile = false;
    private Handler mHandler;
    /**
     * Starting page taken from the "position" extra, or -1 when the extra is absent.
     */
    private int mImagePosition;
    private PhotoViewAttacher.OnViewTapListener mOnViewTapListener;
    private View.OnLongClickListener mOnLongClickListener;
    /** 首张图片地址 */
    private String mImageUrl = "";

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_pic_viewpager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        mContext = this;
        setHeaderRightButton(R.string.more, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOption(view);
            }
        });
        findViewById(R.id.activity_main_part).setBackgroundColor(mContext.getResources().getColor(R.color.black));
        mIsLocalFile = getIntent().getBooleanExtra("is_local_file", false);
        mTitleTv = (TextView)findViewById(R.id.header_common_title);
        mViewPager = (ViewPager) findViewById(R.id.vp_pic_viewpager);
        mForumBusiness = new ForumBusiness(this);
        Log.e(TAG, "---------------------------------------------------");
        if(mIsLocalFile){
            setHeaderRightButtonVisibility(View.GONE);
        }

        // The handler is built on the main thread in onCreate, so handleMessage runs on the UI
        // thread and can show the toast for a path posted from the worker; a message without the
        // path key shows nothing.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg != null){
                    Bundle bd = msg.getData();
                    if(bd != null){
                        String localPath = bd.getString(BUNDLE_KEY_SAVE_TO_LOCAL_PATH);
                        if(localPath != null){
                            Utilities.showShortToast(mContext, 
                                    String.format(getString(R.string.save_image_success), localPath));
                        }
                    }
                }
            }
        };
        mOnLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                showOption(view);
                // Returning true consumes the long press, so the view does not also handle it as a
                // click.
                return true;
            }
        };
        mOnViewTapListener = new PhotoViewAttacher.OnViewTapListener(){

            @Override
            public void onViewTap(View view, float x, float y) {
                // A single tap on the photo closes the viewer.
                finish();
            }
            
        };

        showContent(getIntent());
        // The collection list is requested here with false and again with true after a successful
        // collection in result 83.
        UIUtil.judgeAndGetMediaCollectionList(mContext, MediaCollectionInfo.DATA_TYPE_PIC, 0, false);
    }

    /**保存网络图片到本地 */
    private void saveRemoteFileToLoacl(final String realtivePath) {
        // A null or empty path does nothing.
        if (!Util.isNullOrNil(realtivePath)) {
            if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Utilities.showLongToast(mContext, R.string.no_sdcard);
            } else{
                // The download and file write run on a worker thread; success is reported by
                // posting a message to mHandler.
                MyHandlerThread.postToWorker(new Runnable() {
                    
                    @Override
                    public void run() {
                        File sdcardDir = Environment.getExternalStorageDirectory();
                        // The file name is whatever follows the last slash, for example
                        // "a/b/c.jpg" gives "c.jpg"; with no slash, lastIndexOf returns -1, so the
                        // whole string is used.
                        String fileName = realtivePath.substring(realtivePath.lastIndexOf("/") + 1,
                                realtivePath.length());
                        File fileDir = new File(sdcardDir, "download_pics");
        
                        try {
                            if (!fileDir.exists()) {
                                // mkdir creates only this one directory level under the external
                                // storage root.
                                fileDir.mkdir();
                            }
                            File file = new File(fileDir, fileName);
                            DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));
                            URL url = new URL(realtivePath);
                            URLConnection ucon = url.openConnection();
                            InputStream is = ucon.getInputStream();
                            int len;
                            // Copies the response in 8192-byte chunks until read returns -1 at end
                            // of stream.
                            byte[] b = new byte[8192];
                            while ((len = is.read(b)) != -1) {
                                dos.write(b, 0, len);
                            }
                            dos.flush();
                            dos.close();
                            is.close();
        
                            // The path goes out only after the copy completes; on a failed URL or
                            // I/O error the stack trace is printed and no message is sent, so no
                            // toast appears.
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString(BUNDLE_KEY_SAVE_TO_LOCAL_PATH, file.getAbsolutePath());
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    public void showContent(Intent intent) {
        // Reads the image list, the module code that selects the adapter, the starting position
        // and the quality flag.
        String jsStr = intent.getStringExtra("pic_urls");
        int model = intent.getIntExtra("module_code", 0);
        mImagePosition = intent.getIntExtra("position", -1);
        mIsHightQuality = intent.getBooleanExtra("isHightQuality", false);
        if (jsStr != null) {
            try {
                mArray = new JSONArray(jsStr);
                // The first element's address is kept as mImageUrl for showOption's collected
                // flag. An empty array or a missing key throws here, leaving mArray set but no
                // adapter on the pager.
                mImageUrl = mArray.getJSONObject(0).getString("attachment");
                Log.e(TAG, "_______相册资源是:\n"+mArray.toString());
                // Module code 64 selects DisPicViewPagerAdapter; every other value, including the
                // default 0, uses SamplePagerAdapter.
                if (model == 64) {
                	mViewPager.setAdapter(new DisPicViewPagerAdapter(this, mArray));
				}else {
					mViewPager.setAdapter(new SamplePagerAdapter(mArray));
				}

            } catch (JSONException e) {
                e.printStackTrace();
            }
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // The current index, title and share address are all updated here. For
                    // example, position 2 with 5 images shows "3 / 5".
                    mCurrentIndex = position;
                    mTitleTv.setText((position+1)+" / "+mViewPager.getAdapter().getCount());
                    try {
                        JSONObject json = mArray.getJSONObject(position);
                        mPicShareUrl = json.getString("attachment");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageSelected(int position) {
                }
            });
            
            // Skipped when no position was passed or when parsing failed and left no adapter;
            // otherwise the title is set and the pager jumps to that page.
            if(mImagePosition != -1 && mViewPager.getAdapter() != null){
                mTitleTv.setText((mImagePosition+1)+" / "+mViewPager.getAdapter().getCount());
                mViewPager.setCurrentItem(mImagePosition);
            }
        }
    }
    
    /**
     * 图片长按及右上角按钮所出现选项
     * 
     * @param view
     */
    private void showOption(View view) {
        // A user who is not logged in gets a broadcast instead of the dialog.
        if (!Utilities.getLoginStatus(this)) {
            sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
        } else {
            Intent intentDialog = new Intent(this, AlertButtonActivity.class);
            intentDialog.putExtra("module_code", 29);
            // The collected flag is computed from the first image's address, mImageUrl, not from
            // the current page; the result returns under request code 29.
            intentDialog.putExtra("collection", isImageCollected(mImageUrl));
            startActivityForResult(intentDialog, 29);
        }
    }

    /** 赞、收藏请求  */
    private void sendToServer(String type){
        try {
            // Uses the current page's "aid"; if it is missing, the JSONException is printed and no
            // request is sent.
            String aid = mArray.getJSONObject(mCurrentIndex).getString("aid");
            mForumBusiness.forumPicOperation(aid, type, new DataResponseCallBack() {

                @Override
                public void onSuccess(JSONObject jSONObject) {
                    Utilities.showShortToast(PicViewPagerActivity.this, 
                            PicViewPagerActivity.this.getString(R.string.operation_succeed));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled; the dialog returns its chosen action as a "module_code"
        // extra, and the default 0 matches no case.
        if (RESULT_OK == resultCode) {
            int resultCode2 = data.getIntExtra("module_code", 0);
            switch (resultCode2) {
            case 47: // 赞
                sendToServer("praise");
                break;

            case 48: // 收藏
                sendToServer("collection");
                break;
                
            case 41: // 分享
                // Share passes mPicShareUrl as both image and link, with media_type 3.
                Intent tuiJian = new Intent(this, AlertShareActivity.class);
                tuiJian.putExtra("ShareImg", mPicShareUrl);
                tuiJian.putExtra("ShareUrl", mPicShareUrl);
                tuiJian.putExtra("media_type", 3);
                startActivity(tuiJian);// 进入分享页面
                break;
            case 53: // 保存图片
                saveImageFile();
                break;
            // Adds the current page's image through API.handleCollection unless the cached list
            // already holds the same address; the broad catch also covers a missing "attachment"
            // key.
            case 83:
                try {
                    JSONObject jsonObject = mArray.getJSONObject(mCurrentIndex);
                    if(jsonObject != null){
                        String attachment = jsonObject.getString("attachment");
                        if(isImageCollected(attachment)){
                            Utilities.showLongToast(mContext, "图片已收藏，无需再收藏");
                            return ;
                        }
                        
                        // Starts at 1, which stays for ENTRY_BABY_SHOW and any other entry; only
                        // ENTRY_WORK_SHOW changes it to 2.
                        int mediaType = 1;
                        if(ConstantInfo.getInstance().getmMediaShowEntry() == ConstantInfo.ENTRY_BABY_SHOW){
                            mediaType = 1;
                        }else if (ConstantInfo.getInstance().getmMediaShowEntry() == ConstantInfo.ENTRY_WORK_SHOW) {
                            mediaType = 2;
                        }
                        API.handleCollection(Utilities.getUtypeInSchool(this),
                                MediaCollectionInfo.DATA_TYPE_PIC, mediaType, "", "", 0, attachment, "", new CallBack<ResultShare>() {
    
                                    @Override
                                    public void prepare(String url, AjaxParams params) {
                                    }
    
                                    @Override
                                    public void success(ResultShare t) {
                                        Log.i(TAG, "handleCollection success");
                                        Utilities.showShortToast(PicViewPagerActivity.this, R.string.favorite);
                                        // Calls the collection list again with true after a
                                        // success, so a later isImageCollected check can see the
                                        // new entry.
                                        UIUtil.judgeAndGetMediaCollectionList(mContext, MediaCollectionInfo.DATA_TYPE_PIC, 0, true);
                                    }
    
                                    @Override
                                    public void failure(int retCode, AppException e) {
                                        Log.e(TAG, "handleCollection failure; retCode = " + retCode + " " + e.getErrorMessage());
                                        Utilities.showShortToast(PicViewPagerActivity.this, e.getErrorMessage());
                                    }
    
                                    @Override
                                    public void end() {
                                    }
                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /** 判断图片是否已经被收藏 */
    private boolean isImageCollected(String imageUrl) {
        // Scans the list cached under "cache_image_collection_list" linearly for an exact address
        // match. It returns false for a null or empty argument or a missing cache, skips null
        // entries and treats a null image_url as an empty string.
        boolean isCollected = false;
        if (!Util.isNullOrNil(imageUrl)) {
            ResultMediaCollectionList collectionList = (ResultMediaCollectionList) ApplicationHolder.getInstance()
                    .getACache().getAsObject("cache_image_collection_list");
            if (collectionList != null && collectionList.getData() != null) {
                List<ResultMediaCollectionList.MediaCollectionInfo> dataList = collectionList.getData();
                ResultMediaCollectionList.MediaCollectionInfo collectionInfo = null;
                String remoteImageUrl = "";
                for (int i = 0; i < dataList.size(); i++) {
                    collectionInfo = dataList.get(i);
                    if (collectionInfo != null) {
                        remoteImageUrl = Util.nullAsNil(collectionInfo.getImage_url());
                        if (imageUrl.equals(remoteImageUrl)) {
                            isCollected = true;
                            break;
                        }
                    }
                }
            }
        }
        return isCollected;
    }

    /**
     * Pager adapter that builds one PhotoView per array element. Views are added to the container
     * on instantiation and removed on destroy, and the view itself serves as the page key.
     */
    class SamplePagerAdapter extends PagerAdapter {

        private JSONArray array;

        SamplePagerAdapter(JSONArray images) {
            array = images;
        }

        @Override
        public int getCount() {
            return array.length();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            String imageUrl = null;
            try {
                // If the element lacks "attachment", imageUrl stays null and is still passed to
                // the loader or decoder.
                imageUrl = array.getJSONObject(position).getString("attachment");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final PhotoView photoView = new PhotoView(container.getContext());
            photoView.setTag(imageUrl);
            DisplayImageOptions options = Utilities.getViewpagerOptions();
            if (mIsHightQuality) { //采用班级相册的设置
                options = Utilities.getClassAlbumOptions();
            }

            // For remote images, the tap and long-press listeners are attached only in
            // onLoadingComplete. A failed load keeps the loading drawable set in onLoadingStarted
            // and responds to neither gesture.
            if (!mIsLocalFile) {
                ImageLoader.getInstance().displayImage(imageUrl, photoView, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        photoView.setImageResource(R.drawable.iv_loading);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        photoView.setTag(imageUri);
                        photoView.setOnViewTapListener(mOnViewTapListener);
                        photoView.setOnLongClickListener(mOnLongClickListener);
                    }
                });
            } else {
                // Local files get only the tap listener, so a long press does not open the option
                // dialog.
                photoView.setImageBitmap(Utilities.getLoacalBitmap(imageUrl));
                photoView.setOnViewTapListener(mOnViewTapListener);
            }
            // The returned view is the key object that isViewFromObject compares by identity and
            // destroyItem removes.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**保存图片*/
    private void saveImageFile() {
		// Writes the current page's image to Utils.DOWNLOAD_IMAGE_DIR, with a toast instead when
		// external storage is not mounted.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Utilities.showLongToast(mContext, R.string.no_sdcard);
		} else {
			try {
				if (mArray != null) {
					JSONObject json = mArray.getJSONObject(mCurrentIndex);
					if (json != null) {
						String remoteImageUrl = json.getString("attachment");
						Environment.getExternalStorageDirectory();
						// Same file name rule as saveRemoteFileToLoacl: the text after the last
						// slash, or the whole address if there is no slash.
						String fileName = remoteImageUrl.substring(remoteImageUrl.lastIndexOf("/") + 1, remoteImageUrl.length());
						File fileDir = new File(Utils.DOWNLOAD_IMAGE_DIR);
						if (!fileDir.exists()) {
							fileDir.mkdir();
						}
						final File file = new File(fileDir, fileName);

						// loadImage returns at once, and the file is written later in the callback
						// by re-encoding the decoded bitmap as JPEG at quality 100, whatever the
						// source format was.
						Utilities.imageLoader.loadImage(remoteImageUrl, Utilities.getOptions(), new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								String picPath = file.getAbsolutePath();
								Log.e(TAG, "picPath:" + picPath);
								FileOutputStream fOut = null;
								try {
									// createNewFile returns false for an existing file, and the
									// FileOutputStream then overwrites it; if opening fails, the
									// method returns without a toast.
									file.createNewFile();
									fOut = new FileOutputStream(file);
								} catch (IOException e) {
									e.printStackTrace();
									return;
								}
								loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
								if (fOut != null) {
									try {
										fOut.flush();
										fOut.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}

                                // The toast shows the absolute path after the stream is flushed
                                // and closed.
                                Toast.makeText(PicViewPagerActivity.this,
                                        "图片已保存到" + picPath, Toast.LENGTH_LONG).show();
							}
						});

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
