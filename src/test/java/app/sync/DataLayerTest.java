/*
 * Exercises AppDatabase and the option helpers against a fresh Robolectric database. It covers
 * table creation and seed rows, an upgrade from a hand-built version 3 file, the round trip of
 * options through AppHelper, and SyncSettings reading back a stored start check.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.library.AppHelper;
import database.DatabaseQueries;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void openingCreatesTablesAndSeedsOptionsAndGroupZero() {
        SQLiteDatabase db = new AppDatabase(context).getWritableDatabase();
        // In LIKE, '_' matches any single character, so this counts tables named "my" plus any
        // character, not only "my_".
        try (Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name LIKE 'my_%'", null)) {
            c.moveToFirst();
            assertEquals(21, c.getInt(0));
        }
        assertEquals("4", DatabaseQueries.getField(db, "my_options", "o_value", "o_key='db_version'"));
        // buildBaseUrl below is expected to return this seeded api_url.
        assertEquals("https://localhost:8443/api/", DatabaseQueries.getField(db, "my_options", "o_value", "o_key='api_url'"));
        assertEquals("اخبار عامة", DatabaseQueries.getField(db, "my_groups", "g_title", "g_id=0"));
        db.close();
        assertEquals(AppHelper.buildBaseUrl(context), "https://localhost:8443/api/");
    }

    @Test
    public void upgradingAVersion3DatabaseKeepsItsNewsInTheNewLayout() {
        // no db_version row, and calendars: detected as version 3
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("starsanaunif4"), null);
        // The old layout still stores the news image in n_image.
        old.execSQL("CREATE TABLE my_news(n_id INTEGER NOT NULL, g_id INTEGER NOT NULL, n_title VARCHAR(255) NOT NULL, n_details TEXT NOT NULL, n_date VARCHAR(20), n_url VARCHAR(255), n_image VARCHAR(255), n_allow INTEGER NOT NULL, n_creator VARCHAR(100), PRIMARY KEY(n_id))");
        old.execSQL("INSERT INTO my_news VALUES (5, 0, 't', 'd', '', '', 'a.png', 1, '')");
        old.execSQL("CREATE TABLE my_calendars(c_id INTEGER NOT NULL, y_id INTEGER NOT NULL, c_name VARCHAR(255) NOT NULL, c_info TEXT, PRIMARY KEY(c_id))");
        old.execSQL("INSERT INTO my_calendars VALUES (1, 1, 'c', '')");
        // Setting user_version to 3 makes AppDatabase run its upgrade when it opens this same
        // file.
        old.setVersion(3);
        old.close();
        SQLiteDatabase db = new AppDatabase(context).getWritableDatabase();
        // After the upgrade, the image value is read from n_file, so it survived the move to the
        // new column.
        assertEquals("a.png", DatabaseQueries.getField(db, "my_news", "n_file", "n_id=5"));
        // count(n_format) is 1 only if the new column exists and is not null for the migrated row.
        assertEquals("1", DatabaseQueries.getField(db, "my_news", "count(n_format)", "n_id=5"));
        db.close();
    }

    @Test
    public void optionsRoundTripAndAMissingKeyReadsEmpty() {
        AppHelper.setOption(context, "api_lastall", "1700000000000");
        assertEquals("1700000000000", AppHelper.getOption(context, "api_lastall"));
        // A key with no row reads as "", not null.
        assertEquals("", AppHelper.getOption(context, "no_such_key"));
        // setOption only updates: an unknown key stays absent
        AppHelper.setOption(context, "no_such_key", "x");
        assertEquals("", AppHelper.getOption(context, "no_such_key"));
    }

    @Test
    public void syncSettingsReadsBackTheStoredStartCheck() {
        // The value is persisted, and a new SyncSettings instance reads it back. success stays
        // false when it was never set.
        new SyncSettings(context).setStartCheck(9);
        SyncSettings settings = new SyncSettings(context);
        assertEquals(9, settings.startCheck);
        assertTrue(!settings.success);
    }
}
