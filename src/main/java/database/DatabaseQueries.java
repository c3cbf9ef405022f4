package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.sync.AppDatabase;
import app.ui.click.DisplayItem;

public final class DatabaseQueries {
    /**
     * The first cell of "SELECT column FROM table WHERE where" as text; "" when there is no row,
     * the cell is NULL or the query fails.
     */
    public static String getField(SQLiteDatabase db, String table, String column, String where) {
        try (Cursor cursor = db.rawQuery("SELECT " + column + " FROM " + table + " WHERE " + where, null)) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getString(0);
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * getField on a database of its own.
     */
    public static String queryScalar(Context context, String table, String column, String where) {
        SQLiteDatabase db = new AppDatabase(context).getWritableDatabase();
        try {
            return getField(db, table, column, where);
        } finally {
            db.close();
        }
    }

    /**
     * The ids of the subscribed groups, group 0 included.
     */
    public static ArrayList<Integer> getGroupIds(Context context) {
        ArrayList<Integer> ids = new ArrayList<>();
        SQLiteDatabase db = new AppDatabase(context).getWritableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT g_id FROM my_groups ORDER BY g_id", null)) {
            while (cursor.moveToNext()) ids.add(cursor.getInt(0));
        } finally {
            db.close();
        }
        return ids;
    }

    /**
     * The subscribed groups, without the general news group 0.
     */
    public static int getGroupsCount(Context context) {
        return Integer.parseInt("0" + queryScalar(context, "my_groups", "count(g_id)", "g_id>0"));
    }

    /**
     * The new (unread) messages of all groups.
     */
    public static int getUnreadCount(Context context) {
        return actions.NewsActions.getNewMessageCount(context, -1);
    }

    /**
     * A group of my_groups as a DisplayItem; an empty one when it is absent.
     */
    public static DisplayItem getDisplayItem(Context context, int gId) {
        DisplayItem item = new DisplayItem();
        SQLiteDatabase db = new AppDatabase(context).getWritableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT g_id, g_title, g_allow, g_desc FROM my_groups WHERE g_id=?", new String[]{String.valueOf(gId)})) {
            if (cursor.moveToFirst()) {
                item.number = cursor.getInt(0);
                item.title = cursor.getString(1);
                item.flags = (byte) cursor.getInt(2);
                item.description = cursor.isNull(3) ? "" : cursor.getString(3);
            }
        } finally {
            db.close();
        }
        return item;
    }
}
