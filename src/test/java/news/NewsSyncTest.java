/*
 * Stores news batches through NewsSync.storeNews and checks what each item leaves in my_news.
 * Inactive or invalid items are not kept, user-deleted items are untouched, and updates keep the
 * user's allow state. Both batches record their timestamp in api_last_news. The second test checks
 * that storing a batch also triggers sending the saved recents once the stored send stamp is due.
 */
package news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import actions.NewsActions;
import app.library.AppHelper;
import app.sync.AppDatabase;
import app.sync.RecentsSync;
import database.DatabaseQueries;
import newsui.NewsItem;
import weltaro.ye.com.sanaunif2.Host;

@RunWith(RobolectricTestRunner.class)
public class NewsSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String news(String column, int id) {
        return DatabaseQueries.queryScalar(app, "my_news", column, "n_id=" + id);
    }

    /**
     * The url and file fields are the literal string "null", which is stored as "", as the first
     * check shows.
     */
    private static String item(int id, int active, String title) {
        return "{\"id\":" + id + ",\"group\":1,\"title\":\"" + title + "\",\"message\":\"m" + id
                + "\",\"date\":1735689600000,\"url\":\"null\",\"file\":\"null\",\"creator\":\"c\",\"active\":" + active + "}";
    }

    @Test
    public void storeNewsInsertsUpdatesAndDeletesByActiveAndLeavesDeletedMessagesDeleted() {
        SQLiteDatabase db = new AppDatabase(app).getWritableDatabase();
        // A batch timestamp of 0 is still recorded, and api_last_news reads "0".
        NewsSync.storeNews(app, db, "[" + item(201, 1, "a") + "," + item(202, 1, "b") + "," + item(203, 1, "c") + "]", 0);
        assertEquals("", news("n_url", 201));
        assertEquals("0", AppHelper.getOption(app, "api_last_news"));
        NewsActions.setAllow(app, 201, NewsItem.ALLOW_YES);
        NewsActions.setAllow(app, 202, NewsItem.ALLOW_DELETED);

        // The second batch updates 201 and 202, deactivates 203, and adds an inactive 204, an item
        // with id 0 and an item with an empty title.
        NewsSync.storeNews(app, db, "[" + item(201, 1, "a2") + "," + item(202, 1, "b2") + "," + item(203, 0, "c")
                + "," + item(204, 0, "d") + "," + item(0, 1, "no id") + "," + item(205, 1, "") + "]", 1735689600000L);
        db.close();
        // updated, its star kept
        assertEquals("a2", news("n_title", 201));
        assertEquals(String.valueOf(NewsItem.ALLOW_YES), news("n_allow", 201));
        // deleted by the user: left as it was
        assertEquals("b", news("n_title", 202));
        assertEquals(String.valueOf(NewsItem.ALLOW_DELETED), news("n_allow", 202));
        // inactive: gone; new and inactive, without an id or a title: never stored
        assertEquals("0", DatabaseQueries.queryScalar(app, "my_news", "count(n_id)", "n_id not in (201, 202)"));
        assertEquals("1735689600000", AppHelper.getOption(app, "api_last_news"));
    }

    @Test
    public void aBatchSendsTheRecentsAfterALastSendLateInAMonth() {
        SQLiteDatabase db = new AppDatabase(app).getWritableDatabase();
        // One recent row is saved, so an empty my_recents table can only mean it was sent and
        // cleared.
        RecentsSync.saveRecent(db, "مجموعة", 3, "groups");
        // ddhhmm of the 31st at 12:59, past any stamp of the days and hours that follow
        AppHelper.setNeedSendRecent(db, "311259");
        NewsSync.storeNews(app, db, "[" + item(206, 1, "e") + "]", 0);
        db.close();
        // The sending runs off the test thread, so the check polls until the table is empty.
        assertTrue(Host.waitFor(() -> DatabaseQueries.queryScalar(app, "my_recents", "count(*)", "1").equals("0")));
    }
}
