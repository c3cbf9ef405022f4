package repository;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;

import app.sync.AppDatabase;

import facultylist.FacultyInfo;

/**
 * Reads one faculty or centre from the local database, as AppHelper.loadLibrary reads a library.
 */
public final class FacultyRepository
{
    /**
     * The my_faculties (isFaculty) or my_centers row id, with its info as items. A missing row
     * keeps the name "" and items null. Faculty 0 is the About page.
     */
    public static FacultyInfo loadFaculty(Context context, Integer id, boolean isFaculty)
    {
        SQLiteDatabase db = new AppDatabase(context).getWritableDatabase();
        FacultyInfo faculty = new FacultyInfo();
        String sql = isFaculty
                ? "SELECT f_id, f_name, f_date, f_image, f_info FROM my_faculties WHERE f_id=?"
                : "SELECT c_id, c_name, c_date, c_image, c_info FROM my_centers WHERE c_id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst())
        {
            faculty.id = cursor.getInt(0);
            faculty.name = cursor.getString(1);
            faculty.date = cursor.getString(2);
            faculty.image = cursor.getString(3);
            String info = cursor.getString(4);
            if (info != null && !info.equals(""))
            {
                // Unparseable JSON leaves items null instead of failing the load.
                try
                {
                    faculty.items = new JSONArray(info);
                }
                catch (Exception ignored)
                {
                }
            }
        }
        cursor.close();
        db.close();
        return faculty;
    }
}
