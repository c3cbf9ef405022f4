package weltaro.ye.com.sanaunif2.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.widget.TextView;

import androidx.work.WorkInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sync.AppDatabase;
import database.DatabaseQueries;
import weltaro.ye.com.sanaunif2.Host;
import weltaro.ye.com.sanaunif2.MainActivity;
import weltaro.ye.com.sanaunif2.R;
import weltaro.ye.com.sanaunif2.news.NewsActivity;

@RunWith(RobolectricTestRunner.class)
public class NewsNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    static {
        Host.idle(0); // starts the stand-in server
    }

    @After
    public void forgetLibraries() throws Exception {
        // WorkManager is a static of the sandbox: no other test may find this one
        Host.forgetLibraries();
    }

    /**
     * MainActivity's broadcast enqueues the news work once, in the WorkManager that the manifest's
     * provider starts; it waits for charging and a validated network, then its worker fetches the
     * news, and tapping a notification opens that group's news.
     */
    @Test
    public void theStartBroadcastEnqueuesTheWorkerWhichFetchesAndNotifies() throws Exception {
        Host.startAsPhone();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(WorkInfo.State.ENQUEUED, Host.newsWork().get(0).getState());
        assertTrue(Host.waitFor(() -> "1".equals(DatabaseQueries.queryScalar(app, "my_news", "count(n_id)", "n_id=102"))));
        main.sendBroadcast(new Intent(main, NotificationStartReceiver.class));
        Host.idle(100);
        assertEquals(1, Host.newsWork().size());

        // a group subscribed meanwhile: the worker's snapnews brings its messages, no other group's
        SQLiteDatabase db = new AppDatabase(app).getWritableDatabase();
        db.execSQL("INSERT INTO my_groups(g_id, g_title, g_allow) VALUES (3, 'أخبار كلية الطب', 1)");
        db.close();
        app.sendBroadcast(new Intent(BatteryManager.ACTION_CHARGING));
        assertTrue(Host.waitFor(() -> "2".equals(DatabaseQueries.queryScalar(app, "my_news", "count(n_id)", "g_id=3"))));
        assertTrue(Host.waitFor(() -> Host.newsWork().get(0).getState() == WorkInfo.State.SUCCEEDED));
        assertEquals("", DatabaseQueries.queryScalar(app, "my_news", "n_id", "g_id=1"));
        // one notification a group (its id), the newest message on top
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(notifications).size());
        assertEquals("زيارة المستشفى", shadowOf(shadowOf(notifications).getNotification(3)).getContentTitle());
        shadowOf(notifications).getNotification(3).contentIntent.send();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("أخبار كلية الطب", ((TextView) news.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(2, news.adapter.getItemCount());
    }
}
