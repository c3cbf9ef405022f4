/*
 * Robolectric tests of MainActivity, the dashboard: the offline first run and its retry prompt,
 * syncing on resume, ReaderService on later starts, the status icon for SSL and battery, the
 * tiles' targets and the close dialog. Syncs go to the server that Host starts in the static
 * block, and its answers reach the app only while the main looper runs, so tests wait with
 * Host.waitFor until the option api_start_check reads "1". The helper synced gives a dashboard
 * after its first sync, tap debounces taps and returns the started intent, and click presses a
 * dialog button and runs its effects; option and value read one stored setting or one database
 * value.
 */
package weltaro.ye.com.sanaunif2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.android.volley.VolleyError;

import java.time.Duration;

import javax.net.ssl.SSLHandshakeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import app.library.AppHelper;
import app.sync.AppDatabase;
import app.sync.RecentsSync;
import app.sync.SyncErrorHandler;
import app.sync.SyncManager;
import database.DatabaseQueries;
import weltaro.ye.com.sanaunif2.activities.ActivitiesActivity;
import weltaro.ye.com.sanaunif2.calendars.CalendarsActivity;
import weltaro.ye.com.sanaunif2.configs.ReaderService;
import weltaro.ye.com.sanaunif2.coordinations.CoordinationActivity;
import weltaro.ye.com.sanaunif2.faculties.FacultiesActivity;
import weltaro.ye.com.sanaunif2.faculties.FacultyViewActivity;
import weltaro.ye.com.sanaunif2.groups.GroupsActivity;
import weltaro.ye.com.sanaunif2.libraries.LibrariesActivity;
import weltaro.ye.com.sanaunif2.news.NewsActivity;
import weltaro.ye.com.sanaunif2.plans.PlansActivity;
import weltaro.ye.com.sanaunif2.rules.RulesActivity;

/** The dashboard: first run, sync, ReaderService, status, tiles and closing. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application of the running test, whose options, database and system services
     * the screens use.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    static {
        Host.idle(0); // starts the stand-in server
    }

    @Test
    public void firstRunOfflineLoadsTheBundledDataShowsNoConnectionAndTheConnectPromptRetries() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, kept ready to be switched on later in the test.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // With no active network the start can only load the bundled data.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Bundled data only: api_lastall stays "x", faculty 1 has its bundled name and there is
        // one center.
        assertEquals("x", option("api_lastall"));
        assertEquals("كلية الحاسوب", value("my_faculties", "f_name", "f_id=1"));
        assertEquals("1", value("my_centers", "count(*)", "1"));
        // WIF is the status code this test expects while offline, shown by the alert icon and the
        // connect prompt.
        assertEquals("WIF", main.connectionState.alertError);
        assertEquals(View.VISIBLE, main.alertImage.getVisibility());
        assertEquals(View.VISIBLE, main.needConnectLayout.getVisibility());

        // Back online, tapping the prompt starts a sync that records its success as
        // api_start_check "1".
        shadowOf(connectivity).setActiveNetworkInfo(network);
        main.needConnectLayout.performClick();
        assertTrue(Host.waitFor(() -> option("api_start_check").equals("1")));
        // api_lastall now holds a number, no smaller than 1735948800000, in place of "x", and the
        // center count grows from 1 to 2.
        assertTrue(Long.parseLong(option("api_lastall")) >= 1735948800000L);
        assertEquals("2", value("my_centers", "count(*)", "1"));

        // A full sync is recorded: offline, only the status shows.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // refreshConnectionState reads the network again; because a full sync has been recorded,
        // the connect prompt stays hidden even offline.
        main.refreshConnectionState();
        assertEquals(View.GONE, main.needConnectLayout.getVisibility());
    }

    @Test
    public void syncOnResumeWritesTheSectionsSendsTheRecentsAndRefreshSendsLast() {
        // One recent item is saved before the screen opens, so the sync on resume has something to
        // send.
        SQLiteDatabase db = new AppDatabase(app).getWritableDatabase();
        RecentsSync.saveRecent(db, "مجموعة", 3, "groups");
        db.close();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // Both conditions must hold together: the sync has finished and the saved recent item has
        // been sent and removed.
        assertTrue(Host.waitFor(() -> option("api_start_check").equals("1") && value("my_recents", "count(*)", "1").equals("0")));
        assertTrue(Long.parseLong(option("api_lastall")) >= 1735948800000L);
        // Server values replace the bundled ones, e.g. faculty 1's name differs from the bundled
        // name checked in the first test.
        assertEquals("كلية الهندسة", value("my_faculties", "f_name", "f_id=1"));
        assertEquals("2", value("my_centers", "count(*)", "1"));
        assertEquals("3", value("my_activities", "count(*)", "1"));
        assertEquals("العلوم الطبية", value("my_catalogs", "c_name", "c_key='610'"));
        assertEquals("2", value("my_plans", "count(*)", "1"));
        assertEquals("2", value("my_news", "count(*)", "n_id in (101, 102)"));
        assertEquals("0", value("my_news", "count(*)", "g_id=1"));
        // The badge counts the unread messages of all groups.
        db = new AppDatabase(app).getWritableDatabase();
        // One unread message of group 3 is added; with the two unread general messages 101 and 102
        // the badge shows 3 once pause and resume count again.
        db.execSQL("INSERT INTO my_news(n_id, g_id, n_title, n_details, n_allow) VALUES (?, ?, ?, ?, ?)", new Object[]{900, 3, "t", "d", 1});
        screen.pause().resume();
        assertEquals("3", ((TextView) main.findViewById(R.id.main_txv_newmessage)).getText().toString());

        // A later sync sends `last` and gets only what changed after it.
        db.execSQL("UPDATE my_activities SET a_name='local' WHERE a_id IN (2, 3)");
        db.close();
        // An older last time is stored, so the refresh sends it and gets only what changed after
        // it: activity 3 is rewritten, while activity 2 keeps the local name set above.
        AppHelper.setOption(app, "api_lastall", "1735776000000");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        main.findViewById(R.id.main_refresh).performClick();
        // The change of api_lastall marks the end of the refresh sync.
        assertTrue(Host.waitFor(() -> !option("api_lastall").equals("1735776000000")));
        assertEquals("معرض المشاريع", value("my_activities", "a_name", "a_id=3"));
        assertEquals("local", value("my_activities", "a_name", "a_id=2"));
    }

    @Test
    public void aLaterStartAfterAFullSyncStartsReaderServiceWhichSyncsAgain() {
        // synced() records a full sync first; a start after that starts ReaderService, checked
        // just below.
        synced();
        SQLiteDatabase db = new AppDatabase(app).getWritableDatabase();
        RecentsSync.saveRecent(db, "مجموعة", 3, "groups");
        db.close();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ReaderService.class.getName(), intent.getComponent().getClassName());
        // Half a second on, the recent item is still stored, so opening the screen did not send
        // the recents itself.
        Host.idle(500);
        assertEquals("1", value("my_recents", "count(*)", "1"));
        // The service's work is run directly on this thread with the intent the screen started.
        Robolectric.buildIntentService(ReaderService.class, intent).create().get().onHandleIntent(intent);
        // The service's sync records success and sends the saved recent item.
        assertTrue(Host.waitFor(() -> option("api_start_check").equals("1") && value("my_recents", "count(*)", "1").equals("0")));
    }

    @Test
    public void anSslFailureShowsTheSslStatusAndItsMessage() {
        MainActivity main = synced();
        SQLiteDatabase db = new AppDatabase(app).getWritableDatabase();
        // What Volley hands the snapstart request's error listener when the TLS handshake fails.
        new SyncErrorHandler(new SyncManager(main), db, false, null)
                .onErrorResponse(new VolleyError(new SSLHandshakeException("SSL handshake aborted")));
        // The handler stores the SSL failure as api_start_check "9".
        assertEquals("9", option("api_start_check"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The refresh tap with status 9 toasts the service-error message and shows the alert icon
        // tinted yellow; right after the tap the status still reads 9.
        main.findViewById(R.id.main_refresh).performClick();
        assertEquals("خطأ في الإتصال بالخدمة يرجى مراجعة الدعم الفني", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.alertImage.getVisibility());
        assertEquals(ColorStateList.valueOf(Color.YELLOW), ImageViewCompat.getImageTintList(main.alertImage));
        assertEquals("9", option("api_start_check"));
    }

    @Test
    public void theBatteryStatusDialogOpensTheBatterySettingsThroughTheLauncher() {
        MainActivity main = synced();
        // BAT is the status this test expects while the app is not exempt from battery
        // optimizations; making it exempt at the end hides the icon.
        assertEquals("BAT", main.connectionState.alertError);
        assertEquals(View.VISIBLE, main.alertImage.getVisibility());
        main.alertImage.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("موفر البطارية", shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent settings;
        // The button may start several activities for result; the loop skips them until the
        // battery-optimization request.
        do settings = shadowOf(main).getNextStartedActivityForResult().intent;
        while (!Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(settings.getAction()));
        // The request names this app as a package: URI.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // Once the app is exempt, delivering the settings result makes the screen check again and
        // hide the icon.
        shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(View.GONE, main.alertImage.getVisibility());
    }

    @Test
    public void eachTileOpensItsScreenOrLink() {
        MainActivity main = synced();
        // Each pair is a tile's view id and the activity it should start; faculties and centers
        // both open FacultiesActivity and differ by the type extra checked below.
        Object[][] screens = {
                {R.id.frl_main_about, FacultyViewActivity.class}, {R.id.frl_main_rules, RulesActivity.class},
                {R.id.frl_main_news, GroupsActivity.class}, {R.id.frl_main_coordination, CoordinationActivity.class},
                {R.id.frl_main_libraries, LibrariesActivity.class}, {R.id.frl_main_plans, PlansActivity.class},
                {R.id.frl_main_faculties, FacultiesActivity.class}, {R.id.frl_main_centers, FacultiesActivity.class},
                {R.id.frl_main_activites, ActivitiesActivity.class}, {R.id.frl_main_calendar, CalendarsActivity.class},
                {R.id.main_info, CopyRight.class}};
        for (Object[] tile : screens) {
            // tap fails with the view's resource name when a tile starts nothing.
            Intent intent = tap(main, (int) tile[0]);
            assertEquals(((Class<?>) tile[1]).getName(), intent.getComponent().getClassName());
        }
        assertEquals("about", tap(main, R.id.frl_main_about).getStringExtra("type"));
        assertEquals("centers", tap(main, R.id.frl_main_centers).getStringExtra("type"));
        // With no unread message the news tile opens the news list.
        new AppDatabase(app).getWritableDatabase().execSQL("UPDATE my_news SET n_allow=0");
        assertEquals(NewsActivity.class.getName(), tap(main, R.id.frl_main_news).getComponent().getClassName());

        // A stored URL option wins when set; an empty one falls back to the string resource of the
        // same name, as the four taps below check in both orders.
        AppHelper.setOption(app, "univ_url_website", "https://localhost:8443/site");
        assertEquals("https://localhost:8443/site", tap(main, R.id.main_website).getDataString());
        AppHelper.setOption(app, "univ_url_website", "");
        assertEquals(app.getString(R.string.univ_url_website), tap(main, R.id.main_website).getDataString());
        AppHelper.setOption(app, "univ_url_services", "");
        assertEquals(app.getString(R.string.univ_url_services), tap(main, R.id.frl_main_service).getDataString());
        AppHelper.setOption(app, "univ_url_services", "https://localhost:8443/srv");
        assertEquals("https://localhost:8443/srv", tap(main, R.id.frl_main_service).getDataString());

        // Rating opens the store page of this package through a market: URI.
        assertEquals("market://details?id=" + app.getPackageName(), tap(main, R.id.main_rating).getDataString());
        // Share starts a chooser wrapping an ACTION_SEND intent whose text ends with this
        // package's store path.
        Intent chooser = tap(main, R.id.main_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
    }

    @Test
    public void backAsksBeforeClosingAndClosingSetsStartCheck99() {
        MainActivity main = synced();
        // Back asks first; the negative button keeps the screen open and api_start_check at 1.
        main.onBackPressed();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        assertEquals("1", option("api_start_check"));
        // The top bar's icon asks the same question, and confirming it finishes the screen and
        // stores 99.
        main.findViewById(R.id.action_other_img).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertEquals("99", option("api_start_check"));
    }

    /** The dashboard after a first sync through the stand-in server. */
    private MainActivity synced() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the first sync has recorded success, so callers start from server data.
        assertTrue(Host.waitFor(() -> option("api_start_check").equals("1")));
        return main;
    }

    /** Taps a view after the one-second debounce and returns the started intent. */
    private Intent tap(MainActivity main, int id) {
        // 1100 ms passes the one-second guard since the previous tap, so taps in a loop are not
        // dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        main.findViewById(id).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The view's resource name is the failure message when a tap starts no activity.
        assertNotNull(app.getResources().getResourceEntryName(id), intent);
        return intent;
    }

    /** Dialog buttons answer through the main looper. */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // idle() runs every task now due, so what the button's listener posted is done before
        // click returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String option(String key) {
        // Reads one stored option of the app by key.
        return AppHelper.getOption(app, key);
    }

    private String value(String table, String column, String where) {
        // Reads one value, e.g. a column or a count, from the first matching row of a table.
        return DatabaseQueries.queryScalar(app, table, column, where);
    }
}
