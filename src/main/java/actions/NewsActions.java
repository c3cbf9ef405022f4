/*
 * Reads and changes the n_allow flag of my_news rows. Each call opens its own writable AppDatabase
 * and closes it in a finally block, so no connection is held between calls. Flag values are sent
 * as text arguments built from the NewsItem constants.
 */
package actions;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.sync.AppDatabase;
import newsui.NewsItem;

public final class NewsActions {
    /**
     * Sets n_allow of one message; true when a row was changed.
     */
    public static boolean setAllow(Context context, int nId, Byte allow) {
        SQLiteDatabase db = new AppDatabase(context).getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("n_allow", allow);
            // update returns the count of matched rows, so an n_id with no row gives 0 and the
            // method returns false.
            return db.update("my_news", values, "n_id=?", new String[]{String.valueOf(nId)}) > 0;
        } finally {
            db.close();
        }
    }

    /**
     * Marks the group's new (ALLOW_VISIBLE) messages as read (ALLOW_NO).
     */
    public static void markGroupRead(Context context, int gId) {
        SQLiteDatabase db = new AppDatabase(context).getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("n_allow", NewsItem.ALLOW_NO);
            // Only rows still at ALLOW_VISIBLE change, so messages of the group that hold any
            // other n_allow value keep it.
            db.update("my_news", values, "g_id=? and n_allow=?",
                    new String[]{String.valueOf(gId), String.valueOf(NewsItem.ALLOW_VISIBLE)});
        } finally {
            db.close();
        }
    }

    /**
     * The count of new (ALLOW_VISIBLE) messages of a group, or of all groups for -1.
     */
    public static int getNewMessageCount(Context context, int gId) {
        SQLiteDatabase db = new AppDatabase(context).getWritableDatabase();
        String allow = String.valueOf(NewsItem.ALLOW_VISIBLE);
        // Any negative gId, not only -1, takes the query without a group filter; gId 3 counts the
        // visible rows whose g_id is 3.
        try (Cursor cursor = gId < 0
                ? db.rawQuery("SELECT count(n_id) FROM my_news WHERE n_allow=?", new String[]{allow})
                : db.rawQuery("SELECT count(n_id) FROM my_news WHERE n_allow=? and g_id=?", new String[]{allow, String.valueOf(gId)})) {
            // A count query yields one row, so the 0 fallback only covers an empty cursor.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            // try-with-resources closes the cursor before this finally closes the database.
            db.close();
        }
    }
}
