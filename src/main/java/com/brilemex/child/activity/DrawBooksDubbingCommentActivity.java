/*
 * Shows one picture-book dubbing, lists its comments page by page with pull-to-refresh and a cache
 * for page 1, and lets the user post a text comment with up to three attached images. onCreate
 * reads two serializable extras and builds the views and listeners only when both are present, so
 * the rest of the class assumes mItem, mBookItem and the views are set. getData takes a page from
 * the cache or the network and hands it to updateUIByData, which replaces or extends the adapter
 * and keeps mHasNextPage, while mCurrentPage and mLatestId track paging and the newest id. Picked
 * images arrive through onActivityResult into handleAddOneImage, which writes a scaled file, adds
 * a thumbnail to mGL and the file to mImages. The delete listener and a successful submit remove
 * thumbnails and files together.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.adapter.DrawBooksDubbingInfoAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultDrawBooksDetail;
import com.brilemex.child.entity.ResultDrawBooksDubbingComment;
import com.brilemex.child.entity.ResultDrawBooksIndex;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.emoji.MsgFaceUtils;
import com.brilemex.child.view.emoji.SelectFaceHelper;
import com.brilemex.child.view.emoji.SelectFaceHelper.OnFaceOperateListenerImpl;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import net.tsz.afinal.http.AjaxParams;

public class DrawBooksDubbingCommentActivity extends NewBaseActivity implements OnClickListener{

    private static final String TAG = "childedu.DrawBooksDubbingCommentActivity";
    
    /**
     * Prefix of the cache key, which is completed with the dubbing id and the page; for example,
     * dubbing 42, page 1 gives "cache_key_draw_books_dubbing_info_42_1".
     */
    private static final String CACHE_KEY = "cache_key_draw_books_dubbing_info_";
    
    private Context mContext;
    private ImageView mBookIv;
    private TextView mBookTitleTv;
    private TextView mBookInfoTv;
    private TextView mTimeTv;
    private EditText mCommentEt;
    private GridLayout mGL;
    private Button mAddImageBtn;
    private PullToRefreshListView mListView;
    private DrawBooksDubbingInfoAdapter mAdapter;
    /**
     * Scaled image files waiting to be uploaded, in the order they were added. Each one has a
     * matching thumbnail in mGL, and handleAddOneImage, the delete listener and the submit success
     * handler keep the two in step.
     */
    private LinkedList<File> mImages = new LinkedList<File>();
    /**
     * Upper limit on attached images. It is passed to the picker as max_count, and the add button
     * is hidden once mImages reaches it.
     */
    private int mMaxCount = 3;
    /**
     * Next number for the output names upload_picN.jpg. It only grows, so a file added after a
     * delete or a submit never reuses an earlier name.
     */
    private int mMaxIndex = 0;
    
    private ResultDrawBooksDetail.DrawBooksDetail.DrawBooksDubbing mItem;
    private ResultDrawBooksIndex.DrawBooksData.DrawBooks mBookItem;
    private OnClickListener mImageDeleteListener;
    private View selectEmojiView;
    private SelectFaceHelper mFaceHelper;
    private ImageView mCommentFaceIv;
    private OnFaceOperateListenerImpl mOnFaceOperateListener;
    /**
     * True only between a pull-down and its response, so that success() can tell a manual refresh
     * from other page-1 loads.
     */
    private boolean mIsPullDownRefresh;
    /**
     * Dubbing id of the first item in the last non-empty page-1 network response; it starts at 0.
     */
    private int mLatestId;
    /**
     * Page number of the last non-empty response; pull-up asks for this value plus one.
     */
    private int mCurrentPage = 1;
    /**
     * Cleared when a response reports no further pages, and checked before any pull-up request is
     * made.
     */
    private boolean mHasNextPage = true;
    private TextView mTipTv;
    
    @Override
    protected int getContainerLayout() {
        return R.layout.activity_draw_books_comment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        
        getIntentValues();

        setHeaderTitle(R.string.comment);
        
        // Without both extras, no views or listeners are set up and only the header shows. Every
        // later method dereferences mItem, mBookItem and the views, so it relies on this guard.
        if(mItem != null && mBookItem != null) {
            initView();
            addListener();
        }
    }

    private void getIntentValues(){
        mItem = (ResultDrawBooksDetail.DrawBooksDetail.DrawBooksDubbing) 
                getIntent().getSerializableExtra("item");
        mBookItem = (ResultDrawBooksIndex.DrawBooksData.DrawBooks) 
                getIntent().getSerializableExtra("item_1");
    }
    
    private void initView(){
        mBookIv = (ImageView) findViewById(R.id.draw_books_comment_iv);
        mBookTitleTv = (TextView) findViewById(R.id.draw_books_comment_book_name_tv);
        mBookInfoTv = (TextView) findViewById(R.id.draw_books_comment_book_info_tv);
        mCommentEt = (EditText) findViewById(R.id.draw_books_comment_et);
        mGL = (GridLayout) findViewById(R.id.draw_books_comment_gl);
        mAddImageBtn = (Button) findViewById(R.id.draw_books_comment_btn);
        mTimeTv = (TextView) findViewById(R.id.draw_books_comment_book_time_tv);
        mTipTv = (TextView) findViewById(R.id.draw_books_comment_tip_tv);
        
        // The cover load is skipped when its URL is null or empty.
        if(!Util.isNullOrNil(mBookItem.getBook_cover())){
            ImageLoader.getInstance().displayImage(mBookItem.getBook_cover(), mBookIv, 
                    Utilities.getOptions());
        }
        mBookTitleTv.setText(Util.nullAsNil(mBookItem.getBook_name()));
        // Builds the info line "child title", with a red background on the child's name and gray
        // text after it. For example, "Amy" and "Cat" give "Amy Cat" (7 chars), with the
        // background on 0..3 and gray on 3..7, which includes the space.
        BackgroundColorSpan span = new BackgroundColorSpan(0xFFFF0000);
        SpannableString spanString = new SpannableString(
                Util.nullAsNil(mItem.getChild_name()) + " " + Util.nullAsNil(mBookItem.getTitle()));
        spanString.setSpan(span, 0, Util.nullAsNil(mItem.getChild_name()).length(), 
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span1 = new ForegroundColorSpan(
                mContext.getResources().getColor(R.color.gray));
        spanString.setSpan(span1, Util.nullAsNil(mItem.getChild_name()).length(), 
                spanString.length(), 
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBookInfoTv.setText(spanString);
        
        // The dubbing's add_time is shifted by the local time-zone offset before it is formatted.
        mTimeTv.setText(Utilities.showDateInfo(mItem.getAdd_time() + Utilities.getTimeZoneOffset()));
        
        mListView = (PullToRefreshListView) findViewById(R.id.draw_books_comment_listview);
        // BOTH turns on pull-down, which reloads page 1, and pull-up, which loads the next page.
        mListView.setMode(Mode.BOTH);
        mAdapter = new DrawBooksDubbingInfoAdapter(mContext);
        mListView.setAdapter(mAdapter);
        
        selectEmojiView = findViewById(R.id.media_show_select_emoji);
        mCommentFaceIv = (ImageView) findViewById(R.id.draw_books_comment_face_iv);
        
        // One shared handler for every thumbnail's delete icon. The plain tag holds the image's
        // output path and R.id.tag_item holds the thumbnail view. The handler matches the path
        // against mImages, then removes the view, the list entry and the file. It shows the add
        // button again because the count is now below the limit.
        mImageDeleteListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                String path = (String)v.getTag();
                View view = (View) v.getTag(R.id.tag_item);
                if(Util.isNullOrNil(path) || mImages == null || mGL == null || view == null) {
                    return;
                }

                for(int t=0; t<mImages.size(); t++) {
                    File file = mImages.get(t);
                    String imagePath = file.getAbsolutePath();

                    if (imagePath.equals(path)) {
                        mGL.removeView(view);
                        mImages.remove(t);
                        file.delete();
                        mAddImageBtn.setVisibility(View.VISIBLE);
                        mGL.invalidate();    
                        // Only the first file with the matching path is removed.
                        break;
                    }
                }
            }
        };
        
        mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // success() uses the flag to toast "no latest message" when the newest page-1 id
                // has not changed.
                mIsPullDownRefresh = true;
                mTipTv.setVisibility(View.GONE);
                getData(true, false, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsPullDownRefresh = false;
                // The pull-up runs after 50 ms. On the last page it must still call
                // onRefreshComplete, or the footer indicator keeps spinning.
                MyHandlerThread.postToMainThreadDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if(!mHasNextPage) {
                                    mListView.onRefreshComplete();
                                    Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
                                } else {
                                    getData(true, false, mCurrentPage + 1);
                                }
                            }
                        }, 50);
            }
        });
        
        // The first load is posted after setup. It may use the cache and shows a blocking loading
        // dialog.
        MyHandlerThread.postToMainThread(new Runnable() {

            @Override
            public void run() {
                getData(false, true, 1);
            }
        });
    }
    
    /**
     * Loads one page. Pull actions always pass forceRefresh and so skip the cache. The cache is
     * read for any page, but this method writes only page 1. On a cache hit the adapter is updated
     * at once and no network callbacks run.
     */
    private void getData(boolean forceRefresh, final boolean showLoadingDlg, final int dataPage){
        ResultDrawBooksDubbingComment cacheData = null;
        try {
            // A failed cache read is logged and treated as a miss.
            cacheData = (ResultDrawBooksDubbingComment) ApplicationHolder.
                    getInstance().getACache().getAsObject(CACHE_KEY + mItem.getDubbing_id() + "_" + dataPage);
        } catch(Exception e) {
            e.printStackTrace();
        }

        if(cacheData == null || cacheData.getData() == null || forceRefresh) {
            Log.v(TAG, "get data from net");

            API.getDrawBooksDubbingInfoData(Utilities.getUtypeInSchool(mContext), 
                    mItem.getDubbing_id(), dataPage, new CallBack<ResultDrawBooksDubbingComment>(){

                @Override
                public void prepare(String url, AjaxParams params) {
                    if(showLoadingDlg) {
                        showCancelableLoadingProgress();
                    }
                }

                @Override
                public void success(ResultDrawBooksDubbingComment t) {
                    if(t != null && t.getData() != null){
                        Log.i(TAG, "getDrawBooksDubbingInfoData success, page=%s, is_continue=%s", 
                                t.getPage(), t.getIs_continue());

                        // An empty page leaves mCurrentPage unchanged, so the next pull-up asks
                        // for the same page number again.
                        if (t.getData().size() > 0) {
                            mCurrentPage = t.getPage();
                        }
                        // The UI is updated before caching, so the adapter and paging flags
                        // reflect this response even if caching is skipped.
                        updateUIByData(t, dataPage);

                        if(t.getData().size() > 0) {
                            if(dataPage == 1) {
                                // Page 1 is cached for 2*60*60 = 7200 seconds, two hours, and only
                                // when it has items.
                                ApplicationHolder.getInstance().getACache().
                                    put(CACHE_KEY + mItem.getDubbing_id() + "_" + dataPage, t, 2*60*60);

                                // If a pull-down returns the same top dubbing id as the previous
                                // page-1 load, there is nothing new, so a toast says so. The first
                                // load never matches because mLatestId starts at 0.
                                if(mIsPullDownRefresh && mLatestId == t.getData().get(0).
                                        getDubbing_id()) {
                                    Utilities.showShortToast(mContext, 
                                            R.string.no_latest_message);
                                }
                                mLatestId = t.getData().get(0).getDubbing_id();
                            }
                        }
                    } else{
                        Log.v(TAG, "getDrawBooksDubbingInfoData success, but data null");
                    }
                }

                @Override
                public void failure(int retCode, AppException e) {
                    Log.e(TAG, "getDrawBooksDubbingInfoData failure, code = " + e.getCode()
                            + "; errormsg = " + e.getErrorMessage());
                    Utilities.showShortToast(mContext, e.getErrorMessage());
                }

                @Override
                public void end() {
                    // end() runs after both success and failure, so the pull indicator and the
                    // loading dialog are always closed.
                    mListView.onRefreshComplete();
                    dismissLoadingProgress();
                }
            });
        } else {
            updateUIByData(cacheData, dataPage);

            Log.v(TAG, "get data hit cache");
        }
    }
    
    /**
     * A result counts as page 1 if either the response or the request says page 1. It then
     * replaces the adapter's contents, shows the empty tip when it has no items, and sets
     * mHasNextPage to is_continue == 1. A later page is appended and clears the flag only when
     * is_continue is 0; for example, page 2 with is_continue 1 leaves it true.
     */
    private void updateUIByData(ResultDrawBooksDubbingComment t, int dataPage){
        if(t != null && t.getData() != null) {
            if(t.getPage() == 1 || dataPage == 1) {
                if(t.getData().size() == 0){
                    mTipTv.setVisibility(View.VISIBLE);
                } else{
                    mTipTv.setVisibility(View.GONE);
                }
                
                mAdapter.clear();
                
                if (t.getIs_continue() == 1) {
                    mHasNextPage = true;
                } else {
                    mHasNextPage = false;
                }
            } else {
                if (t.getIs_continue() == 0) {
                    mHasNextPage = false;
                }
            }
            mAdapter.addData(t.getData());
        }
    }
    
    private void addListener() {
        mAddImageBtn.setOnClickListener(this);
        findViewById(R.id.draw_books_comment_submit_btn).setOnClickListener(this);
        if(mCommentFaceIv != null) {
            mCommentFaceIv.setOnClickListener(this);
        }
    }
    
    /**
     * Opens the picker with the current count and the limit so that it can restrict the choice.
     * Request code 3 is the one onActivityResult handles.
     */
    private void jump2AlbumActivity() {
        int count = mImages == null ? 0 : mImages.size();
        Intent intent = new Intent(this, AlertButtonActivity.class);
        intent.putExtra("module_code", 3);
        intent.putExtra("count", count);
        intent.putExtra("max_count", mMaxCount);
        startActivityForResult(intent, 3);
    }
    
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.draw_books_comment_btn) {
            jump2AlbumActivity();
        } else if(v.getId() == R.id.draw_books_comment_submit_btn){
            if(mCommentEt != null) {
                // Text that is empty after trimming is rejected. So is text that contains an
                // underscore, which gets its own tip.
                if(mCommentEt.getText().toString().trim().length() == 0){
                    Utilities.showShortToast(mContext, R.string.please_input_comment);
                } else if(mCommentEt.getText().
                        toString().trim().contains("_")) {
                    Utilities.showShortToast(mContext, R.string.some_special_chars_tip);
                }else{
                    // Uploads the trimmed text together with the current mImages files in one
                    // request.
                    API.uploadDrawBooksComment(Utilities.getUtypeInSchool(mContext), 
                            mItem.getDubbing_id(), mCommentEt.getText().toString().
                            trim(), mImages, new CallBack<ResultBase>() {
                    
                        @Override
                        public void prepare(String url, AjaxParams params) {
                            showCancelableLoadingProgress();
                        }
                        
                        @Override
                        public void success(ResultBase resultBase) {
                            Log.v(TAG, "uploadDrawBooksComment success");
                            
                            Utilities.showShortToast(mContext, R.string.operation_succeed);
                            
                            // The reset runs on the main thread. Thumbnails are always inserted at
                            // index 0, so the first mImages.size() children of mGL are the
                            // thumbnails and any other children stay. The views must be removed
                            // before mImages.clear(), because their count comes from the list.
                            MyHandlerThread.postToMainThread(new Runnable() {
    
                                @Override
                                public void run() {
                                    mIsPullDownRefresh = false;
                                    mCommentEt.setText("");
                                    mGL.removeViews(0, mImages.size());
                                    mImages.clear();
                                    mAddImageBtn.setVisibility(View.VISIBLE);
                                    hideInputManager(mContext);
                                    selectEmojiView.setVisibility(View.GONE);
                                    
                                    // Forces a reload of page 1 with the dialog shown.
                                    // mIsPullDownRefresh was cleared above, so the "no latest
                                    // message" toast cannot fire for the user's own post.
                                    getData(true, true, 1);
                                }
                            });
                            
                            // RESULT_OK tells the calling screen that a comment was posted.
                            setResult(RESULT_OK);
                        }
                        
                        @Override
                        public void failure(int retCode, AppException e) {
                            Log.e(TAG, "uploadDrawBooksComment failure, code = " + e.getCode() 
                                    + "; errormsg = " + e.getErrorMessage());
                            
                            Utilities.showShortToast(mContext, e.getErrorMessage());
                        }
                        
                        @Override
                        public void end() {
                            dismissLoadingProgress();
                        }
                    });
                }
            }
        } else if(v.getId() == R.id.draw_books_comment_face_iv){
            // The listener and the helper are created on the first tap and reused afterwards.
            if (mOnFaceOperateListener == null)
                mOnFaceOperateListener = new OnFaceOperateListenerImpl(mCommentEt);
            if(mFaceHelper == null) {
                mFaceHelper = new SelectFaceHelper(this, selectEmojiView, 
                        MsgFaceUtils.MODE_BRIEF_FACE);
                mFaceHelper.setFaceOpreateListener(mOnFaceOperateListener);
            }
            
            // Toggles the emoji panel. Opening it also hides the soft keyboard, so the two are not
            // shown at once.
            if (selectEmojiView.getVisibility() == View.VISIBLE) {
                selectEmojiView.setVisibility(View.GONE);
            } else {
                selectEmojiView.setVisibility(View.VISIBLE);
                hideInputManager(DrawBooksDubbingCommentActivity.this);
                
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only accepted results are handled, and only request code 3 is matched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3:
                    int mode = data.getIntExtra("avatar", 0);
                    // 4: single picture, 5: several pictures from the album
                    if (4 == mode) {
                        Bundle bundle = data.getExtras();
                        final String picPath = bundle.getString("img_path");
                        final int orientation = bundle.getInt("orientation");
                        // One image takes the current mMaxIndex as its file number, and the
                        // counter then moves on.
                        handleAddOneImage(picPath, orientation, mMaxIndex);
                        ++mMaxIndex;
                        
                    } else if(5 == mode) {
                        ArrayList<String> picPaths = data.getStringArrayListExtra("img_path");
                        final ArrayList<Integer> picOrientations = data.getIntegerArrayListExtra("item_list");
                        // Paths and orientations are paired by index, and lists that are missing
                        // or differ in size are ignored. For example, with mMaxIndex 2 and three
                        // paths, the files use 2, 3 and 4 and mMaxIndex becomes 5, even if some
                        // images fail to decode.
                        if (picPaths != null && picOrientations != null && picPaths.size() == picOrientations.size()) {
                            for (int i = 0; i < picPaths.size(); ++i) {
                                handleAddOneImage(picPaths.get(i), picOrientations.get(i), mMaxIndex + i);
                            }
                            
                            mMaxIndex += picPaths.size();
                        }
                    }
                    break;
            }
        }
    }
    
    /**
     * Writes a scaled copy of the picture to upload_images/upload_picN.jpg, under the app's files
     * dir when external storage is not mounted and under the external storage root otherwise. On
     * success it adds a thumbnail with a delete icon to the grid and the file to mImages.
     */
    private void handleAddOneImage(String picPath, int orientation, int picIndex) {
        String outputPicPath = null;
        
        File mFileDir = null;
        if(!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)){
            String mPath = getFilesDir().getAbsolutePath();
            mFileDir = new File(mPath,"/61learn/upload_images");
            if(!mFileDir.exists()){
                mFileDir.mkdirs();
            }
            outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic" + picIndex + ".jpg";
        }else{
            String mSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            mFileDir = new File(mSdcardPath,"/61learn/upload_images");
            if(!mFileDir.exists()){
                mFileDir.mkdirs();
            }
            outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic" + picIndex + ".jpg";
        }
        
        // The picture is scaled within 680 by 720, rotated by orientation and saved to
        // outputPicPath. The returned bitmap is used for the thumbnail.
        final Bitmap bm = Utilities.createBitmapFile(picPath, outputPicPath, 
                680,
                720, orientation);
        
        Utilities.createNomediaFile(mFileDir.getAbsolutePath());
        
        // A null bitmap or one with zero row bytes shows a toast and adds nothing to the list or
        // the grid.
        if (bm == null) {
            Utilities.showShortToast(this, R.string.class_album_not_selected_image);
        } else if(bm.getRowBytes() == 0) {
            Utilities.showShortToast(this, R.string.class_album_upload_image_fail);
        } else {
            View v = getLayoutInflater().inflate(R.layout.item_upload_album_image, null);
            ImageView imageView = (ImageView) v.findViewById(R.id.album_image_iv);
            ImageView deleteIv = (ImageView) v.findViewById(R.id.item_upload_album_image_delete_iv);
            RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.item_upload_album_image_rl);
            deleteIv.setVisibility(View.VISIBLE);
            
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            float density = metric.density;
            // Converts 95 dp to pixels with rounding; density 1.5 gives 95*1.5+0.5 = 143.0, which
            // is 143 px.
            int width = (int) (95.0f * density + 0.5);
            int height = (int) (95.0f * density + 0.5);
            RelativeLayout.LayoutParams imgvwDimens = new RelativeLayout.LayoutParams(width, height);
            imageView.setLayoutParams(imgvwDimens);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            rl.setLayoutParams(params);
            imageView.setImageBitmap(bm);
            
            // These are the two tags that mImageDeleteListener reads to find the file and the view
            // to remove.
            deleteIv.setTag(outputPicPath);
            deleteIv.setTag(R.id.tag_item, v);
            deleteIv.setOnClickListener(mImageDeleteListener);
            
            // The newest thumbnail goes first, and the submit reset relies on this when it calls
            // removeViews(0, n).
            mGL.addView(v, 0);
            mImages.add(new File(outputPicPath));
            
            // The add button is hidden once the limit is reached, and the delete listener shows it
            // again.
            if(mImages.size() >= mMaxCount) {
                mAddImageBtn.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Hides the keyboard for the window of the view that has focus in ct, which must be an
     * Activity. If nothing has focus, the resulting exception is caught and logged.
     */
    public void hideInputManager(Context ct){
        if(ct != null){
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity)ct).getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                Log.e(TAG, "hideInputManager Catch error,skip it!", e);
            }
        }
    }
}
