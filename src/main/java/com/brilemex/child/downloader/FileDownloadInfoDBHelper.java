/*
 * Maps FileDownloadInfo objects to rows of the FileDownloadInfo table in the common user database
 * through MyDatabaseDao. Every method is static and uses the Context stored by the constructor, so
 * an instance must be created before any call; FileDownloadManager does this in its constructor.
 * Rows are found by id or by downloadUrl. Lookups read the query result as a single row in the
 * order of columns, inserts write every column, and updates change only status. Writes that fail
 * or touch no row return -1 or false.
 */
package com.brilemex.child.downloader;

import android.content.ContentValues;
import android.content.Context;

import com.brilemex.child.dao.DBConstants;
import com.brilemex.child.dao.MyDatabaseDao;
import com.brilemex.child.sdk.Util;

import java.util.List;

class FileDownloadInfoDBHelper {

	private static String tableName = "FileDownloadInfo";
	private static String databaseName = DBConstants.DB_USER_COMMON;
	/**
	 * This order fixes the indexes the lookups read: 0 id, 1 downloadUrl, through 10 totalSize;
	 * reordering it shifts every field read.
	 */
	private static String[] columns = { "id", "downloadUrl", "fileName",
			"filePath", "fileType", "status", "md5", "mediaId", "thumbImg",
			"finishedSize", "totalSize" };

	/**
	 * Static, so the most recently constructed instance sets the context for all the static
	 * methods.
	 */
	private static Context mContext;

	public FileDownloadInfoDBHelper(Context context) {
		mContext = context;
	}

	/**
	 * Returns null when no row matches. Otherwise the result is read as one row, with column i at
	 * index i.
	 */
	public static FileDownloadInfo getDownloadInfo(long id) {
		FileDownloadInfo result = null;
		// A new dao is created on each call; no connection is held between calls.
		MyDatabaseDao dao = new MyDatabaseDao(mContext);
		String selection = "id = ?";
		String[] selectionArgs = { "" + id };
		List<Object> dbResult = dao.queryRecord(databaseName, tableName,
				columns, selection, selectionArgs, null, null, null);
		if (dbResult != null && dbResult.size() != 0) {
			result = new FileDownloadInfo();
			result.setId(id);
			// Index 0 is not read here; the id comes from the argument.
			result.setUrl(Util.nullAsNil(dbResult.get(1)));
			result.setFileName(Util.nullAsNil(dbResult.get(2)));
			result.setFilePath(Util.nullAsNil(dbResult.get(3)));
			result.setFileType(Integer.valueOf(Util.nullAsNil(dbResult.get(4))));
			result.setStatus(Integer.valueOf(Util.nullAsNil(dbResult.get(5))));
			result.setMd5(Util.nullAsNil(dbResult.get(6)));
			result.setMediaId(Integer.valueOf(Util.nullAsNil(dbResult.get(7))));
			result.setThumbImg(Util.nullAsNil(dbResult.get(8)));
			result.setFinishedSize(Integer.valueOf(Util.nullAsNil(dbResult.get(9))));
			result.setTotalSize(Integer.valueOf(Util.nullAsNil(dbResult.get(10))));
		}
		return result;
	}

	public static FileDownloadInfo getDownloadInfoByURL(String url) {
		FileDownloadInfo result = null;
		if (!Util.isNullOrNil(url)) {
			MyDatabaseDao dao = new MyDatabaseDao(mContext);
			String selection = "downloadUrl = ?";
			String[] selectionArgs = { url };
			List<Object> dbResult = dao.queryRecord(databaseName, tableName,
					columns, selection, selectionArgs, null, null, null);
			if (dbResult != null && dbResult.size() != 0) {
				result = new FileDownloadInfo();
				// Here the id is parsed from column 0 through its string form, while the url is
				// taken from the argument instead of column 1.
				result.setId(Integer.valueOf(Util.nullAsNil(dbResult.get(0)
						.toString())).intValue());
				result.setUrl(url);
				result.setFileName(Util.nullAsNil(dbResult.get(2)));
				result.setFilePath(Util.nullAsNil(dbResult.get(3)));
				result.setFileType(Integer.valueOf(Util.nullAsNil(dbResult.get(4))));
				result.setStatus(Integer.valueOf(Util.nullAsNil(dbResult.get(5))));
				result.setMd5(Util.nullAsNil(dbResult.get(6)));
				result.setMediaId(Integer.valueOf(Util.nullAsNil(dbResult.get(7))));
				result.setThumbImg(Util.nullAsNil(dbResult.get(8)));
				result.setFinishedSize(Integer.valueOf(Util.nullAsNil(dbResult
						.get(9))));
				result.setTotalSize(Integer.valueOf(Util.nullAsNil(dbResult.get(10))));
			}
		}
		return result;
	}

	/**
	 * Stores the caller's own id and returns it when the insert succeeds; otherwise returns -1.
	 */
	public static long addDownloadInfo(FileDownloadInfo req) {
		long result = -1;
		if (req != null) {
			MyDatabaseDao dao = new MyDatabaseDao(mContext);
			ContentValues contentValues = new ContentValues();
			contentValues.put("id", req.getId());
			contentValues.put("downloadUrl", Util.nullAsNil(req.getUrl()));
			contentValues.put("fileName", Util.nullAsNil(req.getFileName()));
			contentValues.put("filePath", Util.nullAsNil(req.getFilePath()));
			contentValues.put("fileType", req.getFileType());
			contentValues.put("status", req.getStatus());
			contentValues.put("md5", Util.nullAsNil(req.getMd5()));
			contentValues.put("mediaId", req.getMediaId());
			contentValues.put("thumbImg", Util.nullAsNil(req.getThumbImg()));
			contentValues.put("finishedSize", req.getFinishedSize());
			contentValues.put("totalSize", req.getTotalSize());

			if (dao.insert(databaseName, tableName, contentValues) != -1)
				result = req.getId();
		}
		return result;
	}

	public static long updateDownloadInfo(FileDownloadInfo req) {
		long result = -1;
		if (req != null) {
			MyDatabaseDao dao = new MyDatabaseDao(mContext);
			ContentValues contentValues = new ContentValues();
			// Only status is written; the other fields of req are ignored, and the id is returned
			// only when at least one row changed.
			contentValues.put("status", Long.valueOf(req.getStatus()));
			String selection = "id = ?";
			String[] selectionArgs = { req.getId() + "" };
			if (dao.update(databaseName, tableName, contentValues, selection,
					selectionArgs) != 0) {
				result = req.getId();
			}
		}
		return result;
	}

	public static long updateDownloadInfo(String url, int status) {
		long result = -1;
		if (!Util.isNullOrNil(url)) {
			MyDatabaseDao dao = new MyDatabaseDao(mContext);
			ContentValues contentValues = new ContentValues();
			contentValues.put("status", Long.valueOf(status));
			String selection = "downloadUrl = ?";
			String[] selectionArgs = { url };
			// After at least one row matched, the id is re-read by the same url and the first
			// value returned is given back.
			if (dao.update(databaseName, tableName, contentValues, selection,
					selectionArgs) != 0) {
				String[] column = { "id" };
				List<Object> dbResult = dao.queryRecord(databaseName, tableName, column, selection,
						selectionArgs, null, null, null);
				if (dbResult != null) {
					result = Integer.valueOf(Util.nullAsNil(dbResult.get(0))).intValue();
				}
			}
		}
		return result;
	}

	public static boolean removeDownloadInfoByURL(String url) {
		boolean result = false;
		if (!Util.isNullOrNil(url)) {
			MyDatabaseDao dao = new MyDatabaseDao(mContext);
			String selection = "downloadUrl = ?";
			String[] selectionArgs = { url };
			// True only when the delete reports at least one removed row.
			if (dao.delete(databaseName, tableName, selection, selectionArgs) != 0) {
				result = true;
			}
		}
		return result;
	}

	public static boolean removeDownloadInfo(long id) {
		boolean result = false;
		// Negative ids return false without touching the database.
		if (id >= 0) {
			MyDatabaseDao dao = new MyDatabaseDao(mContext);
			String selection = "id = ?";
			String[] selectionArgs = { "" + id };

			if (dao.delete(databaseName, tableName, selection, selectionArgs) != 0) {
				result = true;
			}
		}
		return result;
	}
}
