/*
 * SQLiteOpenHelper whose schema depends on the file name it is opened with. The per-user file gets
 * play_record and learn_record, the common file gets download_file, unread_msg,
 * media_comment_praise and FileDownloadInfo, and any other name gets no tables. The version comes
 * from the static DATABASE_VERSION when each helper is built, so changeDBVersionByVersion must run
 * before helpers are created for the client version to apply. onUpgrade reruns the
 * create-if-not-exists statements, then adds columns that older tables lack, detected by reading
 * the stored CREATE SQL.
 */
package com.brilemex.child.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brilemex.child.sdk.Util;

public class MyDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "childedu.MyDatabaseHelper";

    /**
     * 数据库版本 (数据库改变时可以修改此版本号)
     */
    public static int DATABASE_VERSION = 1;
    /**
     * Set to true only by changeDBVersionByVersion.
     */
    public static boolean HAVE_ALREAD_CHANGE_VERSION = false;

    /**
     * 根据Client版本号改变数据库的版本号
     */
    public static void changeDBVersionByVersion() {
        // For example, with client version 23, helpers built afterwards open at version 23, and a
        // file stored at a lower version goes through onUpgrade.
        DATABASE_VERSION = Util.getClientVersion();
        HAVE_ALREAD_CHANGE_VERSION = true;
    }

    private String mDBName;

    public MyDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        // DATABASE_VERSION is read here, at construction, so changing it later does not affect
        // helpers that already exist.
        super(context, name, factory, DATABASE_VERSION);
        this.mDBName = name;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Names are compared with DBConstants, so DBConstants' static initializer, and its
        // preference read, runs here if it has not run yet.
        if (!Util.isNullOrNil(mDBName)) {
            if (mDBName.equals(DBConstants.DB_USER_SEPERATE)) {
                db.execSQL(CREATE_PLAY_RECORD_TABLE);
                db.execSQL(CREATE_LEARN_RECORD_TABLE);
            } else if (mDBName.equals(DBConstants.DB_USER_COMMON)) {
                db.execSQL(CREATE_DOWNLOAD_FILE_TABLE);
                db.execSQL(CREATE_UNREAD_MSG_TABLE);
                db.execSQL(CREATE_MEDIA_COMMENT_PRAISE_TABLE);
                db.execSQL(CREATE_FILE_DOWNLOAD_INFO_TABLE);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!Util.isNullOrNil(mDBName)) {
            // The create statements use "if not exists", so they leave existing tables untouched
            // and only create tables missing from an older file.
            if (mDBName.equals(DBConstants.DB_USER_SEPERATE)) {
                db.execSQL(CREATE_PLAY_RECORD_TABLE);
                db.execSQL(CREATE_LEARN_RECORD_TABLE);
                // A table created by an older schema keeps its old columns even after
                // create-if-not-exists, so missing columns are added with ALTER. The check
                // prevents a duplicate-column error on a table that was created fresh just above.
                if (!checkColumnExists(db, DBConstants.PLAY_RECORD_TABLE_NAME, DBConstants.COL_PARENT_TYPE_ID)) {
                    db.execSQL(ADD_COLUMN_PARENT_TYPE_ID);
                }
                if (!checkColumnExists(db, DBConstants.PLAY_RECORD_TABLE_NAME, DBConstants.COL_IS_FROM_MEDIA_SHOW)) {
                    db.execSQL(ADD_COLUMN_IS_FROM_MEDIA_SHOW_1);
                }
            } else if (mDBName.equals(DBConstants.DB_USER_COMMON)) {
                db.execSQL(CREATE_DOWNLOAD_FILE_TABLE);
                db.execSQL(CREATE_UNREAD_MSG_TABLE);
                db.execSQL(CREATE_MEDIA_COMMENT_PRAISE_TABLE);
                db.execSQL(CREATE_FILE_DOWNLOAD_INFO_TABLE);

                if (!checkColumnExists(db, DBConstants.DOWNLOAD_FILE_TABLE_NAME, DBConstants.COL_IS_FROM_MEDIA_SHOW)) {
                    db.execSQL(ADD_COLUMN_IS_FROM_MEDIA_SHOW);
                }
            }
        }
    }

    /**
     * The default of 0 means rows inserted without is_from_media_show read back 0.
     */
    public static final String CREATE_DOWNLOAD_FILE_TABLE = "create table if not exists " + DBConstants.DOWNLOAD_FILE_TABLE_NAME +
                            "(" + DBConstants.COL_ID + " integer primary key autoincrement, "
                            + DBConstants.COL_DOWNLOAD_URL + " text, "
                            + DBConstants.COL_FILE_DIR + " text, " + DBConstants.COL_FILE_NAME + " text, "
                            + DBConstants.COL_SHOW_NAME + " text, " + DBConstants.COL_FILE_TYPE + " integer, "
                            + DBConstants.COL_TEMP_NAME + " text, " + DBConstants.COL_MEDIA_ID + " integer, "
                            + DBConstants.COL_THUMB_IMG + " text, " + DBConstants.COL_FINISHED_SIZE + " integer, "
                            + DBConstants.COL_TOTAL_SIZE + " integer, " + DBConstants.COL_DOWNLOAD_STATE+ " integer, "
                            + DBConstants.COL_IS_FROM_MEDIA_SHOW + " integer default 0)";//有默认值

    /**
     * media_id is the primary key without autoincrement, so a second insert with the same media_id
     * violates the constraint. The declared type "uinteger" contains "INT", so SQLite gives the
     * column integer affinity.
     */
    public static final String CREATE_PLAY_RECORD_TABLE = "create table if not exists " + DBConstants.PLAY_RECORD_TABLE_NAME +
                            "(" + DBConstants.COL_MEDIA_ID + " integer primary key, " + DBConstants.COL_PLAY_POSITION + " integer, "
                            + DBConstants.COL_TYPE_ID + " integer, " + DBConstants.COL_LAST_PLAY_TIME + " uinteger, "
                            + DBConstants.COL_IS_AUDIO + " integer, " + DBConstants.COL_MEDIA_NAME + " text, "
                            + DBConstants.COL_THUMB_IMG + " text, " + DBConstants.COL_SECONDS + " integer, "
                            + DBConstants.COL_IS_FAVORITE + " integer, " + DBConstants.COL_PARENT_TYPE_ID + " integer, "
                            + DBConstants.COL_PATH + " text, " + DBConstants.COL_IS_FROM_MEDIA_SHOW + " integer default 0)";//有默认值

    public static final String CREATE_UNREAD_MSG_TABLE = "create table if not exists " + DBConstants.UNREAD_MSG_TABLE_NAME +
                            "(" + DBConstants.COL_ID + " integer primary key autoincrement, " + DBConstants.COL_UID + " integer, "
                            + DBConstants.COL_UNREAD_MSG_TYPE +" integer, " + DBConstants.COL_NETWORK_UPDATE_TIME + " text, "
                            + DBConstants.COL_LOCAL_UPDATE_TIME + " text)";

    public static final String CREATE_MEDIA_COMMENT_PRAISE_TABLE = "create table if not exists " + DBConstants.MEDIA_COMMENT_PRAISE_TABLE_NAME +
                            "(" + DBConstants.COL_ID + " integer primary key autoincrement, " + DBConstants.COL_UID + " integer, "
                            + DBConstants.COL_MEDIA_ID + " integer, " + DBConstants.COL_COMMENT_ID + " integer)";

    public static final String CREATE_LEARN_RECORD_TABLE = "create table if not exists " + DBConstants.LEARN_RECORD_TABLE_NAME +
                            "(" + DBConstants.COL_ID + " integer primary key autoincrement, " + DBConstants.COL_PARENT_TYPE_ID + " integer, "
                            + DBConstants.COL_PLAY_TIME + " integer, " + DBConstants.COL_DATE +" text)";

    /**
     * The table of downloader.FileDownloadInfoDBHelper, in the common file; the caller gives the id.
     */
    public static final String CREATE_FILE_DOWNLOAD_INFO_TABLE = "create table if not exists FileDownloadInfo"
                            + "(id integer primary key, downloadUrl text, fileName text, filePath text, fileType integer, "
                            + "status integer, md5 text, mediaId integer, thumbImg text, finishedSize integer, totalSize integer)";

    /**
     * These ALTER statements run only from onUpgrade, after checkColumnExists reports the column
     * missing.
     */
    public static final String ADD_COLUMN_PARENT_TYPE_ID = "alter table " + DBConstants.PLAY_RECORD_TABLE_NAME
                        + " add column " + DBConstants.COL_PARENT_TYPE_ID + " integer";
    public static final String ADD_COLUMN_IS_FROM_MEDIA_SHOW_1 = "alter table " + DBConstants.PLAY_RECORD_TABLE_NAME
                        + " add column " + DBConstants.COL_IS_FROM_MEDIA_SHOW + " integer default 0";
    public static final String ADD_COLUMN_IS_FROM_MEDIA_SHOW = "alter table " + DBConstants.DOWNLOAD_FILE_TABLE_NAME
                        + " add column " + DBConstants.COL_IS_FROM_MEDIA_SHOW + " integer default 0";

    /**
     * 判断表中是否有某字段
     */
    private boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;

        if (db == null || Util.isNullOrNil(tableName) || Util.isNullOrNil(columnName)) {
            return result;
        }

        Cursor c = null;
        String tableCreateSql = null;
        // The table name is formatted straight into the SQL; every caller here passes a constant
        // from DBConstants.
        String querySql = "select sql from sqlite_master where type = 'table' and name = '%s'";
        querySql = String.format(querySql, tableName);

        try {
            c = db.rawQuery(querySql, null);
            if (c != null && c.moveToFirst()) {
                // sqlite_master keeps each table's CREATE statement text, including any columns
                // added later with ALTER.
                tableCreateSql = c.getString(c.getColumnIndex("sql"));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // This is a plain substring test on the whole statement, so it returns true if the name
        // appears anywhere in it; "path", for example, matches a table containing "path_md5". A
        // missing table leaves tableCreateSql null and returns false.
        if (tableCreateSql != null && tableCreateSql.contains(columnName)) {
            result = true;
        }

        return result;
    }
}
