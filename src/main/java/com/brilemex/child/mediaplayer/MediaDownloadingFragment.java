/*
 * Shows the unfinished downloads as a list of rows and lets the user pause, resume or delete each
 * one or all at once, keeping the rows in step with progress broadcasts. init builds the shared
 * row listeners first. getData then merges the download manager's queue with the unfinished tasks
 * stored in the database into mTaskList and inflates one row per task. Finally addListener wires
 * the top buttons and registers the receiver that onDestroy unregisters. Row i in mDownloadLL is
 * built from mTaskList element i, so click handlers find tasks by the index kept in view tags,
 * while broadcasts look up rows by task id. Most actions end with getData rebuilding every row
 * from scratch.
 */
package com.brilemex.child.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilemex.child.download.DownloadDBHelper;
import com.brilemex.child.download.DownloadManager;
import com.brilemex.child.download.DownloadState;
import com.brilemex.child.download.DownloadTask;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaDownloadingFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "childedu." + MediaDownloadingFragment.class.getSimpleName();

    /**
     * Tasks shown as rows, replaced by a new list on each getData call. Element i backs child i of
     * mDownloadLL, which the position tags and updateItemOnDownloadLL rely on.
     */
    private List<DownloadTask> mTaskList;

    private LinearLayout mDownloadLL = null;            // 下载列表
    private LinearLayout mTopLL = null;               // 下载列表上方按钮大布局

    private TextView mAllBeginTv = null;            // 全部开始
    private TextView mAllPauseTv = null;            // 全部暂停
    private TextView mAllDeleteTv = null;           // 全部删除
    private TextView mTipsTv = null;                // 暂无内容文本

    private DownloadReceiver mDownloadReceiver;

    /**
     * One listener instance is shared by every row; the row it acts on is read from the tags
     * getData sets on the clicked or dragged view.
     */
    private View.OnClickListener mDeleteClickListener;
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;
    private View.OnClickListener mSwitchClickListener;

    private boolean mIsFromKindergarten;


    @Override
    public int getLayoutID() {
        return R.layout.fragment_downloading_info;
    }

    public MediaDownloadingFragment() {

    }

    /**
     * The flag passed here is overwritten in init whenever an argument bundle is set, because
     * getBoolean yields false for a missing key.
     */
    public MediaDownloadingFragment(boolean is_from_kindergarten) {
        mIsFromKindergarten = is_from_kindergarten;
    }

    @Override
    public void init() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            mIsFromKindergarten = bundle.getBoolean("is_from_kindergarten");
        }

        // Order matters: getData toggles mTipsTv and mTopLL and attaches the listeners built in
        // initView, so both must exist first. The receiver is registered last, once the rows it
        // updates are in place.
        initView();
        getData();
        addListener();
    }

    private void initView() {
        mTipsTv = (TextView) b.findViewById(R.id.fragment_downloading_info_tip_tv);
        mAllBeginTv = (TextView) b.findViewById(R.id.media_downloading_start_all_tv);
        mAllPauseTv = (TextView) b.findViewById(R.id.media_downloading_pause_all_tv);
        mAllDeleteTv = (TextView) b.findViewById(R.id.media_downloading_delete_all_tv);
        mDownloadLL = (LinearLayout) b.findViewById(R.id.media_downloading_main_ll);
        mTopLL = (LinearLayout) b.findViewById(R.id.fragment_downloading_info_top_ll);

        // Only created here; registration happens in addListener and removal in onDestroy.
        mDownloadReceiver = new DownloadReceiver();

        // 删除条目
        mDeleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the row index set in getData, so it refers to mTaskList as it was
                // when the rows were last built.
                final int position = (int) view.getTag();

                if (mTaskList == null || position < 0 || position >= mTaskList.size()) return;

                final DownloadTask task = mTaskList.get(position);

                if (task == null) return;

                // Any state other than PAUSE asks for confirmation first; a paused task is deleted
                // at once.
                if (task.getDownloadState() != DownloadState.PAUSE) {// 正在下载或者等待下载
                    CustomDialog.Builder builder = new CustomDialog.Builder(b);
                    builder.setMessage("文件正在下载或者待下载中，确认要删除该文件吗？");
                    builder.setTitle("");
                    builder.setPositiveButton(R.string.delete,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The task is looked up again by id rather than reusing
                                    // position, because a broadcast may have rebuilt mTaskList
                                    // while the dialog was open. If the task is gone, the lookup
                                    // gives -1 and deleteDownloadInfo does nothing.
                                    dialog.dismiss();
                                    // 暂停文件
                                    DownloadManager.getInstance(b).pauseDownload(task);

                                    //删除文件
                                    deleteDownloadInfo(getPostionFromList(task));

                                    // The empty-state tip and the top buttons are set from the
                                    // list size here, whichever way deleteDownloadInfo returned.
                                    if (mTaskList.size() == 0) {
                                        mTipsTv.setVisibility(View.VISIBLE);
                                        mTopLL.setVisibility(View.GONE);
                                    } else {
                                        mTipsTv.setVisibility(View.GONE);
                                        mTopLL.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                    builder.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    CustomDialog cd = builder.create();
                    // Touches outside do not dismiss it, so only the two buttons close the dialog.
                    cd.setCanceledOnTouchOutside(false);
                    cd.show();
                } else {//已经暂停，直接删除
                    deleteDownloadInfo(position);
                }
            }
        };

        /*
         * 用户拖动进度条时恢复为实际下载进度
		 */
        mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The tag is the DownloadTask object bound when the row was built, not a position.
                DownloadTask task = (DownloadTask) seekBar.getTag();
                if (task != null) {
                    // Only user drags are undone, and the setProgress call below reports fromUser
                    // as false, so it does not re-enter this branch. Example: with 30 of 120
                    // finished, the bar snaps back to 30*100/120 = 25.
                    if (fromUser) {
                        if (task.getTotalSize() != 0) {
                            seekBar.setProgress((int) (task.getFinishedSize() * 100 / task
                                    .getTotalSize()));
                        } else {
                            seekBar.setProgress(0);
                        }
                    }
                }

            }
        };

        // 暂停或者开始下载切换
        mSwitchClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();
                // The second tag holds the row's status TextView, which getData sets next to the
                // index.
                TextView downloadProgressTv = (TextView) view.getTag(R.id.tag_item);

                if (mTaskList == null || downloadProgressTv == null || position < 0
                        || position >= mTaskList.size()) return;

                DownloadTask task = mTaskList.get(position);

                if (task == null) return;

                // DOWNLOADING or INITIALIZE means the task is running or queued, so the click
                // pauses it, while PAUSE resumes it. Any other state changes nothing here, though
                // the stored info is still updated below.
                if (task.getDownloadState() == DownloadState.DOWNLOADING
                        || task.getDownloadState() == DownloadState.INITIALIZE) {
                    task.setDownloadState(DownloadState.PAUSE);
                    downloadProgressTv.setText(R.string.pause);
                    DownloadManager.getInstance(b).pauseDownload(task);// 暂停下载
                } else if (task.getDownloadState() == DownloadState.PAUSE) {//处于暂停状态，点击则改成下载状态

                    // Resuming shows the current percentage straight away instead of the pause
                    // label. A zero total would divide by zero, so it falls back to 0%.
                    if (task.getTotalSize() != 0) {
                        downloadProgressTv.setText(task.getFinishedSize() * 100 / task.getTotalSize()
                                + "%");
                    } else {
                        downloadProgressTv.setText("0%");
                    }

                    // The task is put back in the manager queue before its download starts.
                    task.setDownloadState(DownloadState.INITIALIZE);
                    DownloadManager.getInstance(b).addTask(task);
                    DownloadManager.getInstance(b).startDownload(task);
                }

                // Persists the new state for whichever branch ran.
                DownloadManager.getInstance(b).updateDownloadInfo(task);
            }
        };

    }

    private void getData() {
        // 从数据库读取task
        List<DownloadTask> list = DownloadDBHelper.getAllDownloadTask(b);
        // Tasks already held by the download manager come first, in its order.
        mTaskList = new ArrayList<DownloadTask>();

        //先加载出来未完成的
        mTaskList.addAll(DownloadManager.getInstance(b).getmTaskList());
        // 初始化下载列表
        if (list != null && list.size() != 0) {
            // Appends stored tasks that are not FINISHED and whose id the manager does not hold,
            // and queues them with the manager as well. Example: the manager holds ids 3 and 5 and
            // the database has 3, 5 and an unfinished 7, so the list becomes 3, 5, 7 and 7 joins
            // the queue.
            for (int i = 0; i < list.size(); i++) {
                DownloadTask task = list.get(i);
                if (task != null && task.getDownloadState() != DownloadState.FINISHED) {
                    boolean isContains = false;
                    for (int j = 0; j < DownloadManager.getInstance(b).getmTaskList().size(); j++) {
                        // Matching is by id alone, and the scan continues after a hit.
                        if (task.getId() == DownloadManager.getInstance(b).getmTaskList().get(j).getId()) {
                            isContains = true;
                        }
                    }
                    if (!isContains) {
                        mTaskList.add(task);
                        //加入下载队列
                        DownloadManager.getInstance(b).addTask(task);
                    }
                }
            }
        }

        // An empty list shows the tip text and hides the start, pause and delete-all bar.
        if (mTaskList.size() == 0) {
            mTipsTv.setVisibility(View.VISIBLE);
            mTopLL.setVisibility(View.GONE);
        } else {
            mTipsTv.setVisibility(View.GONE);
            mTopLL.setVisibility(View.VISIBLE);
        }

        // All rows are discarded and re-inflated, so each row's views are rebuilt from the task
        // data.
        mDownloadLL.removeAllViews();
        for (int i = 0; i < mTaskList.size(); i++) {
            View chatItemView = LayoutInflater.from(b).inflate(R.layout.item_media_downloading,
                    mDownloadLL, false);
            ImageView thumbNailIv = (ImageView) chatItemView
                    .findViewById(R.id.item_media_downloading_thumb_iv);
            TextView nameTv = (TextView) chatItemView
                    .findViewById(R.id.item_media_downloading_name_tv);
            SeekBar seekBar = (SeekBar) chatItemView.findViewById(R.id.item_media_downloading_seekbar);
            TextView downloadProgressTv = (TextView) chatItemView
                    .findViewById(R.id.item_media_downloading_state_tv);
            Button deleteBtn = (Button) chatItemView
                    .findViewById(R.id.item_media_downloading_delete_btn);
            LinearLayout mainLL = (LinearLayout) chatItemView
                    .findViewById(R.id.item_media_downloading_ll);

            DownloadTask item = mTaskList.get(i);

            // A thumbnail URL wins. Without one, document tasks leave an INVISIBLE slot that still
            // takes layout space, and other tasks show a placeholder image.
            if (!Util.isNullOrNil(item.getThumbImg())) {
                thumbNailIv.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(item.getThumbImg(),
                        thumbNailIv, Utilities.getOptions());
            } else {
                if (item.isDocumentType()) {
                    thumbNailIv.setVisibility(View.INVISIBLE);
                } else {
                    thumbNailIv.setVisibility(View.VISIBLE);
                    thumbNailIv.setImageResource(R.drawable.iv_loading);
                }
            }
            nameTv.setText(Util.nullAsNil(item.getShowName()));
            // The percent is finished*100/total with integer division, for example 512 of 2048
            // gives 25. A zero total is shown as 0 to avoid dividing by zero.
            if (item.getTotalSize() != 0) {
                seekBar.setProgress((int) (item.getFinishedSize() * 100 / item.getTotalSize()));
            } else {
                seekBar.setProgress(0);
            }
            // Running or queued tasks show the percentage; every other state shows the pause
            // label.
            if (item.getDownloadState() == DownloadState.DOWNLOADING
                    || item.getDownloadState() == DownloadState.INITIALIZE) {
                if (item.getTotalSize() != 0) {
                    downloadProgressTv
                            .setText(item.getFinishedSize() * 100 / item.getTotalSize() + "%");
                } else {
                    downloadProgressTv.setText("0%");
                }
            } else {
                downloadProgressTv.setText(R.string.pause);
            }

            // 删除按钮添加监听
            deleteBtn.setTag(i);
            // Delete buttons carry the row index, since the delete listener works from the
            // position in mTaskList.
            deleteBtn.setOnClickListener(mDeleteClickListener);
            // 进度条添加监听
            seekBar.setTag(item);
            // The seek bar carries the task itself for the listener that resets drags to real
            // progress.
            seekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
            // Clicking the row body toggles pause and resume; that listener needs both the index
            // and the status text to update.
            mainLL.setTag(i);
            mainLL.setTag(R.id.tag_item,downloadProgressTv);
            mainLL.setOnClickListener(mSwitchClickListener);
            // 设置一些tag
            chatItemView.setTag(R.id.tag_item, seekBar);
            // These root-view tags let updateItemOnDownloadLL reach the seek bar and status text
            // of row i without finding the views again.
            chatItemView.setTag(R.id.tag_item_1, downloadProgressTv);
            // 把View添加进mDownloadLL
            mDownloadLL.addView(chatItemView);
        }
    }

    private void addListener() {
        mAllBeginTv.setOnClickListener(this);
        mAllPauseTv.setOnClickListener(this);
        mAllDeleteTv.setOnClickListener(this);

        // 注册广播接收者
        IntentFilter filter = new IntentFilter();
        // Each action registered here is handled by a branch in DownloadReceiver.
        filter.addAction("childedu.action.ACTION_DOWNLOAD_UPDATE");
        filter.addAction("childedu.action.ACTION_DOWNLOAD_FINISH");
        filter.addAction("childedu.action.ACTION_NETWORK_ERROR");
        // Registered on each init and removed in onDestroy.
        b.registerReceiver(mDownloadReceiver, filter);
    }

    /*
     * 删除下载任务
     */
    private void deleteDownloadInfo(int position) {

        // An out-of-range position, such as the -1 from a failed id lookup, returns without
        // touching anything.
        if (mTaskList == null || position < 0
                || position >= mTaskList.size()) return;

        DownloadTask task = mTaskList.get(position);
        if (task.getDownloadState() != DownloadState.PAUSE) {
            task.setDownloadState(DownloadState.PAUSE);
        }

        // 从下载队列中删除
        DownloadManager.getInstance(b).removeTask(task);
        // 从数据库中删除
        DownloadManager.getInstance(b).removeDownloadInfo(task);

        // Only the temporary file named by fileDir and tempName is deleted. If either is empty,
        // the method returns here, before the toast and before getData rebuilds the rows.
        if (Util.isNullOrNil(task.getFileDir()) || Util.isNullOrNil(task.getTempName())) {
            return;
        }
        File delFile = new File(task.getFileDir(), task.getTempName());
        if (delFile.exists()) {
            delFile.delete();
        }

        Utilities.showShortToast(b, R.string.delete_success);
        // Rebuilding assigns fresh position tags from the new list, so indexes held by the old
        // rows no longer apply.
        getData();
    }

    /*
     * 点击监听，响应点击事件
     */
    @Override
    public void onClick(View view) {
        // Dispatch is by view id; only the three top-bar buttons are registered with this
        // listener.
        if (view.getId() == R.id.media_downloading_start_all_tv) {// 全部开始
            startAllDownloadTask();
        } else if (view.getId() == R.id.media_downloading_pause_all_tv) {// 全部暂停
            pauseAllDownloadTask();
        } else if (view.getId() == R.id.media_downloading_delete_all_tv) {// 全部删除
            deleteAllDownloadTask();
        }
    }

    /*
     * 开始全部下载
     */
    private void startAllDownloadTask() {
        // Tasks not in DOWNLOADING are reset to INITIALIZE, then each task is started, queued and
        // persisted. An already downloading task keeps its state but still goes through the same
        // calls.
        for (int i = 0; i < mTaskList.size(); i++) {
            DownloadTask task = mTaskList.get(i);
            if(task != null) {
                if(task.getDownloadState() != DownloadState.DOWNLOADING) {
                    task.setDownloadState(DownloadState.INITIALIZE);
                }
                DownloadManager.getInstance(b).startDownload(task);
                DownloadManager.getInstance(b).addTask(task);
                DownloadManager.getInstance(b).updateDownloadInfo(task);
            }
        }

        // do update UI
        MyHandlerThread.postToMainThread(new Runnable() {
            // getData is posted to the main thread instead of run inline, so the rows are rebuilt
            // after the state changes above, on the thread that owns the views.
            @Override
            public void run() {
                getData();
            }
        });
    }

    /*
     * 暂停全部下载
     */
    private void pauseAllDownloadTask() {
        // Every task is paused and persisted regardless of its current state, including ones
        // already paused.
        for(int i = 0; i < mTaskList.size();i++) {
            DownloadTask task = mTaskList.get(i);
            if(task != null) {
                task.setDownloadState(DownloadState.PAUSE);
                DownloadManager.getInstance(b).updateDownloadInfo(task);
                DownloadManager.getInstance(b).pauseDownload(task);
            }
        }

        // do update UI
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        });
    }

    /*
     * 删除全部下载
     */
    private void deleteAllDownloadTask() {
        // With nothing listed, no dialog is shown.
        if(mTaskList.size() == 0) return;

        CustomDialog.Builder builder = new CustomDialog.Builder(b);
        builder.setMessage(b.getString(R.string.delete_all_tips));
        builder.setTitle("");
        builder.setPositiveButton(R.string.delete,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Each task is stopped, dropped from the manager queue and the database,
                        // and then its temporary file is deleted when both fileDir and tempName
                        // are set. A task missing either skips only the file step.
                        for (int i = 0; i < mTaskList.size(); i++) {
                            DownloadTask task = mTaskList.get(i);
                            if(task != null) {
                                if (task.getDownloadState() != DownloadState.PAUSE) {
                                    task.setDownloadState(DownloadState.PAUSE);
                                }

                                // 先停止下载
                                DownloadManager.getInstance(b).pauseDownload(task);
                                // 从list中删除
                                DownloadManager.getInstance(b).removeTask(task);
								// 从db中删除
								DownloadManager.getInstance(b).removeDownloadInfo(task);

								if (Util.isNullOrNil(task.getFileDir()) || Util.isNullOrNil(task.getTempName())) {
									continue;
								}

								File delFile = new File(task.getFileDir(), task.getTempName());
								if (delFile.exists()) {
									delFile.delete();
								}
							}
						}

                        // 删除UI上的items
						mDownloadLL.removeAllViews();
                        // The rows are cleared directly instead of calling getData, and the tip
                        // and top bar are switched to the empty state.
                        mTipsTv.setVisibility(View.VISIBLE);
                        mTopLL.setVisibility(View.GONE);
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        CustomDialog cd = builder.create();
        cd.setCanceledOnTouchOutside(false);
        cd.show();
    }

    /*
     * 广播接收器
     */
    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Progress updates carry the task in the serializable extra named item. It is matched
            // to a row by id, and updates for tasks not in mTaskList are ignored.
            if (intent.getAction().equals("childedu.action.ACTION_DOWNLOAD_UPDATE")) {//下载进度更新
                DownloadTask task = (DownloadTask) intent.getSerializableExtra("item");
                if (task != null) {
                    int index = getPostionFromList(task);
                    if (index != -1) {
                        updateItemOnDownloadLL(index, task, true);
                    }
                }
            } else if (intent.getAction().equals("childedu.action.ACTION_DOWNLOAD_FINISH")) {//下载完成
                //不判断是哪个任务完成，直接重新读取一次当前的未完成的下载任务
                MyHandlerThread.postToMainThread(new Runnable() {
                    // A finished task drops out of the unfinished list, so the whole list is
                    // re-read rather than patched. The rebuild is posted to the main thread.
                    @Override
                    public void run() {
                        getData();
                    }
                });
            } else if (intent.getAction().equals("childedu.action.ACTION_NETWORK_ERROR")) {
                // On a network error the row keeps the latest progress on its seek bar, but its
                // text switches to the pause label because isUpdateData is false.
                Utilities.showShortToast(b, "网络异常，下载失败");
                DownloadTask task = (DownloadTask) intent.getSerializableExtra("item");
                if (task != null) {
                    int index = getPostionFromList(task);
                    if (index != -1) {
                        updateItemOnDownloadLL(index, task, false);//网络异常的情况下，是暂停下载
                    }
                }
            }
        }
    }

    /*
     * 页面销毁
     */
    @Override
    public void onDestroy() {
        // Unregisters the receiver that addListener registered; the null check covers destruction
        // before initView ran.
        if (mDownloadReceiver != null) {
            b.unregisterReceiver(mDownloadReceiver);
        }
        super.onDestroy();
    }

    /*
     * 更新某一个Item的进度条
     */
    private void updateItemOnDownloadLL(int position, DownloadTask task, boolean isUpdateData) {
        // The position is checked against the child views rather than mTaskList, since the views
        // are what get updated. An empty container, as after delete-all, makes every update return
        // here.
        if (task == null || position < 0 || position >= mDownloadLL.getChildCount()) return;

        View itemView = mDownloadLL.getChildAt(position);

        // These tags are set on each row root in getData; a row without them is left unchanged.
        SeekBar seekBar = (SeekBar) itemView.getTag(R.id.tag_item);
        TextView downloadTv = (TextView) itemView.getTag(R.id.tag_item_1);
        if (seekBar != null && downloadTv != null) {
            if (task.getTotalSize() != 0) {
                seekBar.setProgress((int) (task.getFinishedSize() * 100 / task.getTotalSize()));
                downloadTv.setText(task.getFinishedSize() * 100 / task.getTotalSize() + "%");
            } else {
                seekBar.setProgress(0);
                downloadTv.setText("0%");
            }

            // When false, the percentage just written is replaced by the pause label, while the
            // seek bar keeps its progress.
            if (!isUpdateData) {
                downloadTv.setText(R.string.pause);
            }
        }
    }


    /**
     * 通过DownloadTask ID判断位置
     */
    private int getPostionFromList(DownloadTask downloadTask){
        // Scans the whole list and keeps the last index whose id matches. It returns -1 when
        // nothing matches or the argument is null, and skips null entries.
        int index = -1;
        if(downloadTask == null) return index;

        for (int i = 0; i < mTaskList.size(); i++) {
            DownloadTask task = mTaskList.get(i);
            if(task == null) continue;
            if (task.getId() == downloadTask.getId()) {
                index = i;
            }
        }
        return index;
    }
}
