/*
 * Feeds snapstart reply bodies straight to SyncResponseHandler.onResponse, with a SyncManager
 * forced into sync state 5. It then checks the tables, the media files and the api_lastall and
 * api_start_check options that the reply leaves behind. A valid reply applies every change and
 * records the start check as 1. A reply that does not parse, or an empty one, writes nothing and
 * records 9.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.download.MediaFileManager;
import app.library.AppHelper;
import database.DatabaseQueries;

/** The snapstart reply as SyncManager.fetchAll's request hands it on. */
@RunWith(RobolectricTestRunner.class)
public class SyncResponseHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void itemsAreInsertedUpdatedOrDeletedByActiveAndReplacedMediaFilesRemoved() throws Exception {
        SQLiteDatabase db = new AppDatabase(context).getWritableDatabase();
        // Both rows name image URLs whose file names are then created in the faculties folder.
        db.execSQL("INSERT INTO my_faculties(f_id, f_order, f_name, f_image) VALUES (1, 0, 'old', 'https://h/one.png'), (2, 0, 'two', 'https://h/two.png')");
        db.close();
        String folder = new MediaFileManager(context, "faculties").getDirectory();
        File one = new File(folder, "one.png"), two = new File(folder, "two.png");
        assertTrue(one.createNewFile() && two.createNewFile());

        // Faculty 1 changes its name and image, 2 turns inactive, 3 is new and active, and 4 is
        // new and inactive.
        reply("{\"faculties\":[{\"id\":1,\"name\":\"new\",\"image\":\"https://h/new.png\",\"active\":1},"
                + "{\"id\":2,\"name\":\"two\",\"image\":\"https://h/two.png\",\"active\":0},"
                + "{\"id\":3,\"name\":\"three\",\"active\":1},{\"id\":4,\"name\":\"four\",\"active\":0}],"
                + "\"catalogs\":{\"000\":\"general\"},\"lastget\":1735948800000}");
        assertEquals("new", value("my_faculties", "f_name", "f_id=1"));
        assertEquals("https://h/new.png", value("my_faculties", "f_image", "f_id=1"));
        // The where clause "1" selects every row. Only 1 and 3 remain, because the inactive
        // faculties were deleted or never inserted.
        assertEquals("1,3", value("my_faculties", "group_concat(f_id)", "1"));
        assertEquals("general", value("my_catalogs", "c_name", "c_key='000'"));
        // one.png goes because its URL was replaced, and two.png goes because its row was deleted.
        assertFalse(one.exists() || two.exists());
        assertEquals("1735948800000", AppHelper.getOption(context, "api_lastall"));
        assertEquals("1", AppHelper.getOption(context, "api_start_check"));
    }

    @Test
    public void aReplyThatDoesNotParseSetsStartCheck9AndWritesNothing() {
        AppHelper.setOption(context, "api_lastall", "x");
        // The non-numeric lastget rejects the whole reply, so even the valid year is not stored
        // and api_lastall keeps "x".
        reply("{\"years\":[{\"id\":7,\"name\":\"2030\",\"active\":1}],\"lastget\":\"soon\"}");
        assertEquals("", value("my_years", "y_name", "y_id=7"));
        assertEquals("x", AppHelper.getOption(context, "api_lastall"));
        assertEquals("9", AppHelper.getOption(context, "api_start_check"));

        // An empty body ends the sync as failed too, so startCheck 5 blocks no later sync.
        AppHelper.setOption(context, "api_start_check", "5");
        reply("");
        assertEquals("9", AppHelper.getOption(context, "api_start_check"));
    }

    /**
     * Each call builds its own SyncManager and database connection. The false and null arguments
     * are passed as they are.
     */
    private void reply(String body) {
        SyncManager syncer = new SyncManager(context);
        syncer.syncState = 5;
        new SyncResponseHandler(syncer, new AppDatabase(context).getWritableDatabase(), false, null).onResponse(body);
    }

    /**
     * Returns "" when no row matches, as the rejected-year check relies on.
     */
    private String value(String table, String column, String where) {
        return DatabaseQueries.queryScalar(context, table, column, where);
    }
}
