/*
 * Maps DownloadTask objects to rows of the download_file table in the shared user database, using
 * MyDatabaseDao. The readers turn each row, a list of values in the order of the columns array,
 * into a DownloadTask by position and parse the numeric columns from their text form. Rows are
 * found either by the integer id or by the download URL. An insert leaves the id to the database
 * and then looks it up again by URL. The methods return null, -1 or false when the context is
 * null, the key is empty or negative, or no row matches.
 */
package com.brilemex.child.download;

import android.content.ContentValues;
import android.content.Context;

import com.brilemex.child.dao.DBConstants;
import com.brilemex.child.dao.MyDatabaseDao;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;
import java.util.List;

public class DownloadDBHelper {
    private static final String TAG = "childedu.DownloadDBHelper";

    private static String tableName = "download_file";
    private static String databaseName = DBConstants.DB_USER_COMMON;
    /**
     * Order matters here: the readers fetch values by index into this array, so id is 0,
     * download_url is 1, and so on through is_from_media_show at 12. Inserting or moving a column
     * shifts every tmplist.get index below.
     */
    private static String[] columns = {
        "id",
        "download_url",
        "file_dir",
        "file_name",
        "show_name",
        "file_type",
        "temp_name", // 下载中临时的文件名。
        "media_id",
        "thumb_img",
        "finished_size",
        "total_size",
        "download_state",
        "is_from_media_show",
    };

    /**************************** get start **************************************/

    public static List<DownloadTask> getAllDownloadTask(Context mContext){
        // Returns null rather than an empty list, both for a null context and for an empty table.
        // Any row that comes back null or empty is skipped.
        if(mContext != null){
            MyDatabaseDao dao = new MyDatabaseDao(mContext);
            List<List<Object>> resultList = dao.queryRecords(databaseName, tableName, columns, null, null, null, null, null);
            List<DownloadTask> resultIntegerList = null;
            if(resultList != null && resultList.size() != 0){
                resultIntegerList = new ArrayList<DownloadTask>();
                for(int i = 0; i < resultList.size(); i++){
                    List<Object> tmplist = resultList.get(i);
                    if(tmplist == null || tmplist.size() == 0){
                        continue;
                    }
                    DownloadTask downloadInfo = new DownloadTask();
                    // Each value is read through its text form, and numeric columns are parsed
                    // with valueOf. Index n here always means columns[n].
                    downloadInfo.setId(Integer.valueOf(Util.nullAsNil(tmplist.get(0))));
                    downloadInfo.setDownloadUrl(Util.nullAsNil(tmplist.get(1)));
                    downloadInfo.setFileDir(Util.nullAsNil(tmplist.get(2)));
                    downloadInfo.setFileName(Util.nullAsNil(tmplist.get(3)));
                    downloadInfo.setShowName(Util.nullAsNil(tmplist.get(4)));
                    downloadInfo.setFileType(Integer.valueOf(Util.nullAsNil(tmplist.get(5))));
                    downloadInfo.setTempName(Util.nullAsNil(tmplist.get(6)));
                    downloadInfo.setMediaId(Integer.valueOf(Util.nullAsNil(tmplist.get(7))));
                    downloadInfo.setThumbImg(Util.nullAsNil(tmplist.get(8)));
                    downloadInfo.setFinishedSize(Long.valueOf(Util.nullAsNil(tmplist.get(9))));
                    downloadInfo.setTotalSize(Long.valueOf(Util.nullAsNil(tmplist.get(10))));
                    downloadInfo.setDownloadState(Integer.valueOf(Util.nullAsNil(tmplist.get(11))));
                    downloadInfo.setIsFromMediaShow(Integer.valueOf(Util.nullAsNil(tmplist.get(12))));

                    resultIntegerList.add(downloadInfo);
                }
            }

            return resultIntegerList;
        }
        return null;
    }

    public static DownloadTask getDownloadInfo(Context mContext, int id){
        // Negative ids are rejected without a query. For a matched row, the id is taken from the
        // argument rather than from column 0.
        if(mContext != null && id >= 0){
            MyDatabaseDao dao = new MyDatabaseDao(mContext);
            String selection = "id = ?";
            String[] selectionArgs  = {id + ""};
            // A null or empty result means no row had this id, so null is returned.
            List<Object> tmplist = dao.queryRecord(databaseName, tableName, columns, selection, selectionArgs, null, null, null);
            DownloadTask downloadInfo = null;
            if(tmplist != null && tmplist.size() != 0){
                downloadInfo = new DownloadTask();
                downloadInfo.setId(id);
                downloadInfo.setDownloadUrl(Util.nullAsNil(tmplist.get(1)));
                downloadInfo.setFileDir(Util.nullAsNil(tmplist.get(2)));
                downloadInfo.setFileName(Util.nullAsNil(tmplist.get(3)));
                downloadInfo.setShowName(Util.nullAsNil(tmplist.get(4)));
                downloadInfo.setFileType(Integer.valueOf(Util.nullAsNil(tmplist.get(5))));
                downloadInfo.setTempName(Util.nullAsNil(tmplist.get(6)));
                downloadInfo.setMediaId(Integer.valueOf(Util.nullAsNil(tmplist.get(7))));
                downloadInfo.setThumbImg(Util.nullAsNil(tmplist.get(8)));
                downloadInfo.setFinishedSize(Long.valueOf(Util.nullAsNil(tmplist.get(9))));
                downloadInfo.setTotalSize(Long.valueOf(Util.nullAsNil(tmplist.get(10))));
                downloadInfo.setDownloadState(Integer.valueOf(Util.nullAsNil(tmplist.get(11))));
            }
            return downloadInfo;
        }
        return null;
    }

    public static DownloadTask getDownloadInfoByURL(Context mContext, String url){
        // An empty URL is rejected without a query.
        if(mContext != null && !Util.isNullOrNil(url)){
            MyDatabaseDao dao = new MyDatabaseDao(mContext);
            String selection = "download_url = ?";
            String[] selectionArgs  = {url};
            List<Object> tmplist = dao.queryRecord(databaseName, tableName, columns, selection, selectionArgs, null, null, null);
            DownloadTask downloadInfo = null;
            if(tmplist != null && tmplist.size() != 0){
                downloadInfo = new DownloadTask();
                downloadInfo.setId(Integer.valueOf(Util.nullAsNil(tmplist.get(0))));
                // The URL argument is copied into the result instead of reading column 1, since
                // the query matched on it.
                downloadInfo.setDownloadUrl(url);
                downloadInfo.setFileDir(Util.nullAsNil(tmplist.get(2)));
                downloadInfo.setFileName(Util.nullAsNil(tmplist.get(3)));
                downloadInfo.setShowName(Util.nullAsNil(tmplist.get(4)));
                downloadInfo.setFileType(Integer.valueOf(Util.nullAsNil(tmplist.get(5))));
                downloadInfo.setTempName(Util.nullAsNil(tmplist.get(6)));
                downloadInfo.setMediaId(Integer.valueOf(Util.nullAsNil(tmplist.get(7))));
                downloadInfo.setThumbImg(Util.nullAsNil(tmplist.get(8)));
                downloadInfo.setFinishedSize(Long.valueOf(Util.nullAsNil(tmplist.get(9))));
                downloadInfo.setTotalSize(Long.valueOf(Util.nullAsNil(tmplist.get(10))));
                downloadInfo.setDownloadState(Integer.valueOf(Util.nullAsNil(tmplist.get(11))));
                downloadInfo.setIsFromMediaShow(Integer.valueOf(Util.nullAsNil(tmplist.get(12))));
            }
            return downloadInfo;
        }
        return null;
    }
    /**************************** get end **************************************/

    /**************************** add start **************************************/
    public static int addDownloadInfo(Context mContext, DownloadTask downloadInfo){
        // The id column is left out of the values so that the database assigns it.
        if(mContext != null && downloadInfo != null){
            MyDatabaseDao dao = new MyDatabaseDao(mContext);
            ContentValues values = new ContentValues();
            values.put("download_url", Util.nullAsNil(downloadInfo.getDownloadUrl()));
            values.put("file_dir", Util.nullAsNil(downloadInfo.getFileDir()));
            values.put("file_name", Util.nullAsNil(downloadInfo.getFileName()));
            values.put("show_name", Util.nullAsNil(downloadInfo.getShowName()));
            values.put("file_type", downloadInfo.getFileType());
            values.put("download_state", downloadInfo.getDownloadState());
            values.put("temp_name", Util.nullAsNil(downloadInfo.getTempName()));
            values.put("media_id", downloadInfo.getMediaId());
            values.put("thumb_img", Util.nullAsNil(downloadInfo.getThumbImg()));
            values.put("finished_size", downloadInfo.getFinishedSize());
            values.put("total_size", downloadInfo.getTotalSize());
            values.put("is_from_media_show", downloadInfo.getIsFromMediaShow());
            // An insert result of -1 means failure. On success, the new id is read back by
            // querying the row whose download_url matches the task's URL.
            if(dao.insert(databaseName, tableName, values) != -1L){
                String[] col = {"id"};
                String selection = "download_url = ?";
                String[] selectionArgs = {Util.nullAsNil(downloadInfo.getDownloadUrl())};
                List<Object> list = dao.queryRecord(databaseName, tableName, col, selection, selectionArgs, null, null, null);
                if(list != null){
                    // The id comes back as the first value of a one-column result and is parsed
                    // from its text.
                    return Integer.valueOf(Util.nullAsNil(list.get(0).toString()));
                }
            }
            return -1;
        }
        return -1;
    }

    /**************************** add end **************************************/

    /**************************** update start **************************************/
    public static int updateDownloadInfo(Context mContext, DownloadTask downloadInfo){
        // Only the state and the two size columns are written; the URL, path, name and type
        // columns keep their inserted values. Returns the task's id when a row with that id
        // changed, otherwise -1.
        if(mContext != null && downloadInfo != null){
            MyDatabaseDao dao = new MyDatabaseDao(mContext);
            ContentValues values = new ContentValues();
            values.put("download_state", downloadInfo.getDownloadState());
            values.put("total_size", downloadInfo.getTotalSize());
            values.put("finished_size", downloadInfo.getFinishedSize());
            String whereClause = "id = ?";
            String[] whereArgs = {downloadInfo.getId() + ""};
            int count = dao.update(databaseName, tableName, values, whereClause, whereArgs);
            if(count != 0)
                return downloadInfo.getId();
            else
                return -1;
        }
        return -1;
    }

    public static int updateDownloadInfo(Context mContext, String url, int state) {
        // Sets the state of the rows matching the URL. It then reads back the id with the same
        // where clause and returns it, or -1 when no row was updated.
        if(mContext != null && !Util.isNullOrNil(url)){
            MyDatabaseDao dao = new MyDatabaseDao(mContext);
            ContentValues values = new ContentValues();
            values.put("download_state", state);
            String whereClause = "download_url = ?";
            String[] whereArgs = {url};
            int count = dao.update(databaseName, tableName, values, whereClause, whereArgs);
            if(count != 0){
                String[] column = {"id"};
                List<Object> list = dao.queryRecord(databaseName, tableName, column, whereClause, whereArgs, null, null, null);
                if(list != null){
                    return Integer.valueOf(Util.nullAsNil(list.get(0)));
                }
            }
            return -1;
        }
        return -1;
    }

    /**************************** update end **************************************/
    /**************************** remove start **************************************/
    public static boolean removeDownloadInfoByURL(Context mContext, String url){
        if(mContext != null && !Util.isNullOrNil(url)){
            MyDatabaseDao dao = new MyDatabaseDao(mContext);
            String whereClause = "download_url = ?";
            String[] whereArgs = {url};
            int ret = dao.delete(databaseName, tableName, whereClause, whereArgs);
            // True when at least one row was deleted.
            return ret == 0 ? false : true;
        }
        return false;
    }

    public static boolean removeDownloadInfo(Context mContext, long id){
        // Negative ids are refused before touching the database.
        if(mContext != null && id >= 0 ){
            MyDatabaseDao dao = new MyDatabaseDao(mContext);
            String whereClause = "id = ?";
            String[] whereArgs = {id + ""};
            int ret = dao.delete(databaseName, tableName, whereClause, whereArgs);
            return ret == 0 ? false : true;
        }
        return false;    
    }

    public static void removeAllDownloadTask(Context context) {
        if(context!= null){
            MyDatabaseDao dao = new MyDatabaseDao(context);
            // A null where clause with null arguments deletes every row in the table.
            dao.delete(databaseName, tableName, null, null);
        }
    }

    /**************************** remove end **************************************/

}
