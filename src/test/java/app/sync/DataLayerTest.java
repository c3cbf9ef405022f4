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
        try (Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name LIKE 'my_%'", null)) {
            c.moveToFirst();
            assertEquals(21, c.getInt(0));
        }
        assertEquals("4", DatabaseQueries.getField(db, "my_options", "o_value", "o_key='db_version'"));
        assertEquals("https://localhost:8443/api/", DatabaseQueries.getField(db, "my_options", "o_value", "o_key='api_url'"));
        assertEquals("اخبار عامة", DatabaseQueries.getField(db, "my_groups", "g_title", "g_id=0"));
        db.close();
        assertEquals(AppHelper.buildBaseUrl(context), "https://localhost:8443/api/");
    }

    @Test
    public void optionsRoundTripAndAMissingKeyReadsEmpty() {
        AppHelper.setOption(context, "api_lastall", "1700000000000");
        assertEquals("1700000000000", AppHelper.getOption(context, "api_lastall"));
        assertEquals("", AppHelper.getOption(context, "no_such_key"));
        // setOption only updates: an unknown key stays absent
        AppHelper.setOption(context, "no_such_key", "x");
        assertEquals("", AppHelper.getOption(context, "no_such_key"));
    }

    @Test
    public void syncSettingsReadsBackTheStoredStartCheck() {
        new SyncSettings(context).setStartCheck(9);
        SyncSettings settings = new SyncSettings(context);
        assertEquals(9, settings.startCheck);
        assertTrue(!settings.success);
    }
}
