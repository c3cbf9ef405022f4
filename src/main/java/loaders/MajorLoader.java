package loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;

import app.books.CatalogItem;
import app.sync.AppDatabase;

import major.Major;

/**
 * Reads one catalog or one major from the local database, each on its own connection.
 */
public final class MajorLoader
{
    /**
     * The my_catalogs row catalogId. key is the code the caller already holds; it stays the code
     * when no row matches, so the caller's filter is kept.
     */
    public static CatalogItem loadCatalog(Context context, int catalogId, String key)
    {
        SQLiteDatabase db = new AppDatabase(context).getWritableDatabase();
        CatalogItem catalog = new CatalogItem();
        catalog.id = catalogId;
        if (key != null) catalog.code = key;
        Cursor cursor = db.rawQuery("SELECT c_key, c_name, c_image FROM my_catalogs WHERE c_id=?", new String[]{String.valueOf(catalogId)});
        if (cursor.moveToFirst())
        {
            catalog.code = cursor.getString(0);
            catalog.name = cursor.getString(1);
            catalog.image = cursor.getString(2);
        }
        cursor.close();
        db.close();
        return catalog;
    }

    /**
     * The my_majors row majorId, with m_info as plans; a missing major keeps the name "".
     */
    public static Major loadMajor(Context context, int majorId)
    {
        SQLiteDatabase db = new AppDatabase(context).getWritableDatabase();
        Major major = new Major();
        Cursor cursor = db.rawQuery("SELECT m_id, m_name, m_date, m_info FROM my_majors WHERE m_id=?", new String[]{String.valueOf(majorId)});
        if (cursor.moveToFirst())
        {
            major.id = cursor.getInt(0);
            major.name = cursor.getString(1);
            major.date = cursor.getString(2);
            String info = cursor.getString(3);
            // Unparseable JSON leaves plans null, which the renderer shows as no content.
            if (info != null && !info.equals(""))
            {
                try
                {
                    major.plans = new JSONArray(info);
                }
                catch (Exception ignored)
                {
                }
            }
        }
        cursor.close();
        db.close();
        return major;
    }
}
