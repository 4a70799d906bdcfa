/*
 * Names the two SQLite files and every table and column used by MyDatabaseHelper's schema SQL and
 * by callers of MyDatabaseDao. The per-user file name is fixed once, in the static initializer,
 * from the uid stored in shared preferences. For example, uid 42 gives "user_42.db", while the
 * shared file is always "user_common.db".
 */
package com.brilemex.child.dao;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.RegInfo;

public class DBConstants {
    public static String DB_PREFIX = "user_";
    public static String DB_SUFFIX = ".db";
    /**
     * Both file names are assigned only in the static block below.
     */
    public static String DB_USER_COMMON;
    public static String DB_USER_SEPERATE;
    static {
        // Runs once, the first time the class is used, so the application context must already be
        // available. A later change of the stored uid does not rename DB_USER_SEPERATE within the
        // same process.
        RegInfo bean = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        String user_id = bean.uid;
        DB_USER_SEPERATE = DB_PREFIX + user_id + DB_SUFFIX;
        DB_USER_COMMON = DB_PREFIX + "common" + DB_SUFFIX;
    }

    /**
     * Table names, used both in the CREATE and ALTER statements and in MyDatabaseHelper's column
     * checks.
     */
    public static final String DOWNLOAD_FILE_TABLE_NAME = "download_file";
    public static final String PLAY_RECORD_TABLE_NAME = "play_record";
    public static final String UNREAD_MSG_TABLE_NAME = "unread_msg";
    public static final String MEDIA_COMMENT_PRAISE_TABLE_NAME = "media_comment_praise";
    public static final String LEARN_RECORD_TABLE_NAME = "learn_record";

    //在多个表中共用的字段
    public static final String COL_ID = "id";
    /**
     * Column names shared by more than one table.
     */
    public static final String COL_PATH = "path";
    public static final String COL_UID = "uid";
    public static final String COL_MEDIA_ID = "media_id";
    public static final String COL_MEDIA_NAME = "media_name";
    public static final String COL_TYPE_ID = "type_id";
    public static final String COL_PARENT_TYPE_ID = "parent_type_id";
    public static final String COL_FINISHED_SIZE = "finished_size";
    public static final String COL_DOWNLOAD_STATE = "download_state";
    public static final String COL_THUMB_IMG = "thumb_img";
    public static final String COL_IS_AUDIO = "is_audio";
    public static final String COL_IS_FAVORITE = "is_favorite";
    public static final String COL_SECONDS = "seconds";
    public static final String COL_LAST_PLAY_TIME = "last_play_time";
    public static final String COL_IS_FROM_MEDIA_SHOW = "is_from_media_show";//是否是从汇报集中查看看

    //DOWNLOAD_FILE_TABLE
    public static final String COL_DOWNLOAD_URL = "download_url";
    /**
     * Columns of download_file.
     */
    public static final String COL_FILE_DIR = "file_dir";
    public static final String COL_FILE_NAME = "file_name";
    public static final String COL_SHOW_NAME = "show_name";
    public static final String COL_FILE_TYPE = "file_type";
    public static final String COL_TEMP_NAME = "temp_name";
    public static final String COL_TOTAL_SIZE = "total_size";

    //PLAY_RECORD_TABLE
    public static final String COL_PLAY_POSITION = "play_position";

    //UNREAD_MSG_TABLE
    public static final String COL_UNREAD_MSG_TYPE = "unread_msg_type";
    /**
     * Columns of unread_msg.
     */
    public static final String COL_NETWORK_UPDATE_TIME = "network_update_time";
    public static final String COL_LOCAL_UPDATE_TIME = "local_update_time";

    //MEDIA_COMMENT_PRAISE_TABLE
    public static final String COL_COMMENT_ID = "comment_id";
    /**
     * Column of media_comment_praise.
     */
    public static final String COL_PATH_MD5 = "path_md5";

    //LEARN_RECORD_TABLE
    public static final String COL_DATE = "date";
    /**
     * Columns of learn_record.
     */
    public static final String COL_PLAY_TIME = "play_time";
}
