/*
 * Exercises MyDatabaseDao on the per-user and shared database files named in DBConstants. A play
 * record is inserted, updated by media id, read back and deleted. A long time value and an
 * unwritten column keep their places in the returned row. A table of one file cannot be written in
 * the other, and invalid arguments are turned away.
 */
package com.brilemex.child.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyDatabaseDaoTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final MyDatabaseDao dao = new MyDatabaseDao(context);

    @Test
    public void storesUpdatesAndDeletesRecordsOfTheUserFile() {
        ContentValues values = new ContentValues();
        values.put(DBConstants.COL_MEDIA_ID, 7);
        values.put(DBConstants.COL_PLAY_POSITION, 1200);
        values.put(DBConstants.COL_MEDIA_NAME, "小星星");
        // insert returns the row id, which here equals the media id 7 given in the values.
        assertEquals(7, dao.insert(DBConstants.DB_USER_SEPERATE, DBConstants.PLAY_RECORD_TABLE_NAME, values));

        ContentValues position = new ContentValues();
        position.put(DBConstants.COL_PLAY_POSITION, 3400);
        assertEquals(1, dao.update(DBConstants.DB_USER_SEPERATE, DBConstants.PLAY_RECORD_TABLE_NAME, position,
                DBConstants.COL_MEDIA_ID + " = ?", new String[] {"7"}));

        String[] columns = {DBConstants.COL_MEDIA_NAME, DBConstants.COL_PLAY_POSITION, DBConstants.COL_IS_FROM_MEDIA_SHOW};
        // queryRecord returns the first matching row as a list in the order of the columns asked
        // for; the position comes back as an Integer, so it equals the boxed 3400.
        List<Object> row = dao.queryRecord(DBConstants.DB_USER_SEPERATE, DBConstants.PLAY_RECORD_TABLE_NAME, columns,
                DBConstants.COL_MEDIA_ID + " = ?", new String[] {"7"}, null, null, null);
        assertEquals("小星星", row.get(0));
        assertEquals(3400, row.get(1));
        // the column's default
        assertEquals(0, row.get(2));

        // A null selection and null arguments delete every row; the count of 1 shows the file held
        // only this record at that point.
        assertEquals(1, dao.delete(DBConstants.DB_USER_SEPERATE, DBConstants.PLAY_RECORD_TABLE_NAME, null, null));
        assertTrue(dao.queryRecords(DBConstants.DB_USER_SEPERATE, DBConstants.PLAY_RECORD_TABLE_NAME, columns,
                null, null, null, null, null).isEmpty());
    }

    @Test
    public void aPlayTimeAndAnEmptyColumnComeBackInTheirPlaces() {
        ContentValues values = new ContentValues();
        values.put(DBConstants.COL_MEDIA_ID, 8);
        values.put(DBConstants.COL_PLAY_POSITION, 1200);
        // The time is a long and must come back as a Long at index 2, not narrowed to an int.
        values.put(DBConstants.COL_LAST_PLAY_TIME, 1765000000000L);
        dao.insert(DBConstants.DB_USER_SEPERATE, DBConstants.PLAY_RECORD_TABLE_NAME, values);

        String[] columns = {DBConstants.COL_MEDIA_NAME, DBConstants.COL_PLAY_POSITION, DBConstants.COL_LAST_PLAY_TIME};
        List<Object> row = dao.queryRecord(DBConstants.DB_USER_SEPERATE, DBConstants.PLAY_RECORD_TABLE_NAME, columns,
                DBConstants.COL_MEDIA_ID + " = ?", new String[] {"8"}, null, null, null);
        assertEquals(3, row.size());
        // The name was never written, yet it keeps its slot as null, so the row is still three
        // long.
        assertEquals(null, row.get(0));
        assertEquals(1765000000000L, row.get(2));
    }

    @Test
    public void eachFileHoldsOnlyItsOwnTables() {
        ContentValues values = new ContentValues();
        values.put(DBConstants.COL_UID, 5);
        assertTrue(dao.insert(DBConstants.DB_USER_COMMON, DBConstants.UNREAD_MSG_TABLE_NAME, values) > 0);
        // unread_msg lives in the common file only
        assertEquals(-1, dao.insert(DBConstants.DB_USER_SEPERATE, DBConstants.UNREAD_MSG_TABLE_NAME, values));
    }

    @Test
    public void invalidArgumentsTouchNoFile() {
        // An empty file name gives 0 rather than -1, and a null column list gives null instead of
        // a row.
        assertEquals(0, dao.insert("", DBConstants.PLAY_RECORD_TABLE_NAME, new ContentValues()));
        assertEquals(null, dao.queryRecord(DBConstants.DB_USER_SEPERATE, DBConstants.PLAY_RECORD_TABLE_NAME, null,
                null, null, null, null, null));
    }
}
