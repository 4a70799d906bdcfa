/*
 * Generic insert, delete, update and query wrapper over SQLite files chosen by name on every call.
 * Each method opens a fresh MyDatabaseHelper for that file, which creates or upgrades the schema,
 * performs one operation, and then closes both the database and the helper. The helper and db
 * fields hold these handles only for the length of one call. Query methods convert each column to
 * a Java object by its SQLite storage type.
 */
package com.brilemex.child.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brilemex.child.sdk.Util;

import java.util.ArrayList;
import java.util.List;

public class MyDatabaseDao {
    private static final String TAG = "childedu.MyDatabaseDao";

    private Context mContext;
    /**
     * Set at the start of each operation and set back to null before it returns.
     */
    private MyDatabaseHelper mMyDatabaseHelper;
    private SQLiteDatabase db;

    public MyDatabaseDao(Context context) {
        // Keeps the application context so the DAO does not hold on to an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * 插入一条记录, 参数无效时返回0
     */
    public long insert(String dbName, String tableName, ContentValues values) {
        // Invalid arguments return 0, while SQLiteDatabase.insert itself returns -1 when the
        // insert fails.
        if (Util.isNullOrNil(dbName) || Util.isNullOrNil(tableName) || values == null) {
            return 0;
        } else {
            // Opening by file name runs MyDatabaseHelper's onCreate or onUpgrade, and these build
            // tables only for the two known file names.
            mMyDatabaseHelper = new MyDatabaseHelper(mContext, dbName, null);
            db = mMyDatabaseHelper.getWritableDatabase();
            long insertRowId = db.insert(tableName, null, values);
            db.close();
            db = null;
            mMyDatabaseHelper.close();
            mMyDatabaseHelper = null;
            return insertRowId;
        }
    }

    /**
     * 删除记录, 返回删除的行数
     */
    public int delete(String dbName, String tableName, String whereClause, String[] whereArgs) {
        // A null whereClause makes SQLiteDatabase.delete remove every row in the table.
        if (Util.isNullOrNil(dbName) || Util.isNullOrNil(tableName)) {
            return 0;
        } else {
            mMyDatabaseHelper = new MyDatabaseHelper(mContext, dbName, null);
            db = mMyDatabaseHelper.getWritableDatabase();
            int deleteRownNum = db.delete(tableName, whereClause, whereArgs);
            db.close();
            db = null;
            mMyDatabaseHelper.close();
            mMyDatabaseHelper = null;
            return deleteRownNum;
        }
    }

    /**
     * 更新记录, 返回更新的行数
     */
    public int update(String dbName, String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        // Returns 0 both for invalid arguments and when no row matches.
        if (Util.isNullOrNil(dbName) || Util.isNullOrNil(tableName) || values == null) {
            return 0;
        } else {
            mMyDatabaseHelper = new MyDatabaseHelper(mContext, dbName, null);
            db = mMyDatabaseHelper.getWritableDatabase();
            int updateLine = db.update(tableName, values, whereClause, whereArgs);
            db.close();
            db = null;
            mMyDatabaseHelper.close();
            mMyDatabaseHelper = null;
            return updateLine;
        }
    }

    /**
     * 查询第一条记录的各列值, 参数无效时返回null
     */
    public List<Object> queryRecord(String dbName, String tableName, String[] colums,
                                    String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        // Returns null for invalid arguments, and an empty list when no row matches.
        if (Util.isNullOrNil(dbName) || Util.isNullOrNil(tableName) || colums == null) {
            return null;
        } else {
            mMyDatabaseHelper = new MyDatabaseHelper(mContext, dbName, null);
            db = mMyDatabaseHelper.getReadableDatabase();
            List<Object> recordLine = new ArrayList<Object>();
            Cursor cursor = db.query(tableName, colums, selection, selectionArgs, groupBy, having, orderBy);
            // Only the first row is read, so orderBy decides which record is returned.
            if (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                        long value = cursor.getLong(i);
                        // Values that fit in 32 bits become Integer and larger ones become Long.
                        // For example, 5 becomes Integer 5, while 3000000000 stays Long.
                        recordLine.add(value == (int) value ? (Object) (int) value : (Object) value);
                    } else if (cursor.getType(i) == Cursor.FIELD_TYPE_STRING) {
                        recordLine.add(cursor.getString(i));
                    } else if (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
                        // REAL values are read with getFloat, so they come back as Float.
                        recordLine.add(cursor.getFloat(i));
                    } else if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                        recordLine.add(cursor.getBlob(i));
                    } else if (cursor.getType(i) == Cursor.FIELD_TYPE_NULL) {
                        // A null is added so list positions stay aligned with the requested
                        // columns.
                        recordLine.add(null);
                    }
                }
            }
            cursor.close();
            db.close();
            db = null;
            mMyDatabaseHelper.close();
            mMyDatabaseHelper = null;
            return recordLine;
        }
    }

    /**
     * 查询所有符合条件的记录, 每条记录为一个列值列表, 参数无效时返回null
     */
    public List<List<Object>> queryRecords(String dbName, String tableName, String[] colums,
                                           String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        // Only the table name and column array are checked here; dbName goes straight to the
        // helper.
        if (Util.isNullOrNil(tableName) || colums == null) {
            return null;
        } else {
            mMyDatabaseHelper = new MyDatabaseHelper(mContext, dbName, null);
            db = mMyDatabaseHelper.getReadableDatabase();
            List<List<Object>> records = new ArrayList<List<Object>>();
            List<Object> recordLine;
            Cursor cursor = db.query(tableName, colums, selection, selectionArgs, groupBy, having, orderBy);
            // Each row gets its own list, and rows keep the cursor's order.
            while (cursor.moveToNext()) {
                recordLine = new ArrayList<Object>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                        long value = cursor.getLong(i);
                        recordLine.add(value == (int) value ? (Object) (int) value : (Object) value);
                    } else if (cursor.getType(i) == Cursor.FIELD_TYPE_STRING) {
                        recordLine.add(cursor.getString(i));
                    } else if (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
                        recordLine.add(cursor.getFloat(i));
                    } else if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                        recordLine.add(cursor.getBlob(i));
                    } else if (cursor.getType(i) == Cursor.FIELD_TYPE_NULL) {
                        recordLine.add(null);
                    }
                }
                records.add(recordLine);
            }
            cursor.close();
            db.close();
            db = null;
            mMyDatabaseHelper.close();
            mMyDatabaseHelper = null;
            return records;
        }
    }
}
