/*
 * Base adapter that owns one in-memory list for its subclasses. Each mutator changes the list and
 * then calls notifyDataSetChanged. It also keeps a single loading dialog in one field, and
 * cancelling that dialog cancels HTTP requests tied to the given context through
 * AsyncHttpClientUsage.
 */
package com.brilemex.child.adapter2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.BaseAdapter;

import com.brilemex.child.http.AsyncHttpClientUsage;
import com.brilemex.child.sdk.Log;
import com.zennotra.kindergarten.ui.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class OneDataSourceAdapter<T> extends BaseAdapter {
    private static final String TAG = "childedu.OneDataSourceAdapter";
    /**
     * Created empty in the constructor and never replaced. Changes made through getDataSource skip
     * notifyDataSetChanged, so callers must notify themselves.
     */
    private List<T> dataSource;
    private LoadingDialog mLoadingDlg;

    public OneDataSourceAdapter() {
        this.dataSource = new ArrayList<T>();
    }

    public void addData(T data){
        this.dataSource.add(data);
        this.notifyDataSetChanged();
    }

    public void addData(List<T> data){
        this.dataSource.addAll(data);
        this.notifyDataSetChanged();
    }

    /**
     * location must lie between 0 and size inclusive, or List.add throws
     * IndexOutOfBoundsException.
     */
    public void addData(int location, T data){
        this.dataSource.add(location, data);
        this.notifyDataSetChanged();
    }

    public void addData(int location, List<T> data){
        this.dataSource.addAll(location, data);
        this.notifyDataSetChanged();
    }

    public void remove(int location){
        this.dataSource.remove(location);
        this.notifyDataSetChanged();
    }

    public void clear(){
        this.dataSource.clear();
        this.notifyDataSetChanged();
    }

    public List<T> getDataSource(){
        return dataSource;
    }

    protected void showLoadingDialog(Context context, String message, boolean cancelable, DialogInterface.OnCancelListener onCalcelListener) {
        // The context is cast to Activity, so any other Context throws ClassCastException. A
        // finishing activity gets no dialog.
        if(null != context && !((Activity) context).isFinishing()) {
            // Dismissing the old dialog before replacing the field keeps this adapter from leaving
            // a dialog on screen that it no longer references.
            if (null != mLoadingDlg && mLoadingDlg.isShowing()) {
                mLoadingDlg.dismiss();
            }
            mLoadingDlg = new LoadingDialog((Activity) context);
            // Touches outside the dialog never dismiss it; cancelling is left to the cancelable
            // flag.
            mLoadingDlg.setCanceledOnTouchOutside(false);
            mLoadingDlg.setMessage(message);
            mLoadingDlg.setCancelable(cancelable);
            mLoadingDlg.setOnCancelListener(onCalcelListener);
            mLoadingDlg.show();
        }
    }

    public void showCancelableLoadingProgress(final Context context, String message){
        if(null != context && !((Activity) context).isFinishing()) {
            Log.i(TAG, "showCancelableLoadingProgress");
            // The dialog is made cancelable, and its cancel listener passes the same context to
            // cancelRequests.
            showLoadingDialog(context, message, true, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelRequests(context);
                }
            });
        }
    }

    public void dismissLoadingProgress(Context context){
        // When the context is null or finishing, the field is only cleared, and no dismiss is
        // attempted.
        if(null != context && !((Activity) context).isFinishing()) {
            if (null != mLoadingDlg && mLoadingDlg.isShowing()) {
                mLoadingDlg.dismiss();
                mLoadingDlg = null;
            }
        }else{
            mLoadingDlg = null;
        }
    }
    
    public void cancelRequests(Context context){
        // A null context does nothing.
        if(null != context){
            AsyncHttpClientUsage.cancelRequests(context, true);
        }
    }
}
