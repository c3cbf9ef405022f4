/*
 * Robolectric tests of the app's start: the splash screen's timed hand-off to MainActivity with
 * the first-run data and the welcome notification, and a pass that opens every activity the
 * manifest declares. The main looper is driven by hand, so delays the screens post run only when
 * idleFor moves its clock on. The first test takes the intent the splash started from the
 * application shadow and builds MainActivity with it, so the splash and the dashboard run in that
 * order within one test.
 */
package weltaro.ye.com.sanaunif2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.library.AppHelper;
import app.sync.SyncManager;
import database.DatabaseQueries;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The Robolectric application of the running test; the database, options and system services
     * read below all belong to it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashOpensMainAfterItsDelayWithTheWelcomeNewsAndTheFirstRunData() {
        // setup() takes the splash through create, start and resume, so its delayed start is
        // already queued on the main looper before the clock moves.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // After 200 ms nothing has started; another 150 ms, 350 ms in all, lets the delayed start
        // run, so the splash delay must lie above 200 ms and at most at 350 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The first run stores the welcome news as row n_id 1; queryScalar returns the count as
        // text, hence "1".
        assertEquals("1", DatabaseQueries.queryScalar(app, "my_news", "count(n_id)", "n_id=1"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric keeps every posted notification, and any one whose title extra equals the
        // welcome text passes.
        assertTrue(shadowOf(notifications).getAllNotifications().stream().anyMatch(
                n -> "مرحباً بك في تطبيق معهد الواحة".equals(n.extras.getString(Notification.EXTRA_TITLE))));

        // offline, so that no sync follows the first-run load
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Building MainActivity with the splash's own intent keeps whatever extras the splash
        // passed on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // api_lastall still reads "x" because the offline start only loaded the bundled data and
        // no sync stored a time.
        assertEquals("x", AppHelper.getOption(app, "api_lastall"));
        // The where clause "1" matches every row, so these are the full counts of the bundled
        // faculties and libraries.
        assertEquals("3", DatabaseQueries.queryScalar(app, "my_faculties", "count(f_id)", "1"));
        assertEquals("1", DatabaseQueries.queryScalar(app, "my_libraries", "count(l_id)", "1"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.frl_main_news).getVisibility());
    }

    /** Every screen of the manifest opens with the extras its starters give. */
    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        // loadInitialData fills the tables first, so screens that look up id 1 find a row.
        new SyncManager(app).loadInitialData();
        // Keys are class names relative to the package; each value is a flat array of alternating
        // extra name and value.
        Map<String, Object[]> extras = new HashMap<>();
        extras.put("faculties.FacultiesActivity", new Object[]{"type", "faculties"});
        extras.put("faculties.FacultyViewActivity", new Object[]{"type", "faculties", "id", 1});
        extras.put("libraries.LibraryActivity", new Object[]{"id", 1});
        extras.put("libraries.LibraryViewActivity", new Object[]{"id", 1});
        extras.put("libraries.CatalogsActivity", new Object[]{"library_id", 1});
        extras.put("libraries.BooksActivity", new Object[]{"library_id", 1, "catalog_key", "5"});
        extras.put("systems.SystemsActivity", new Object[]{"major", 1});
        // Value types matter: the loop puts an Integer as an int extra and anything else as a
        // String, so SystemViewActivity and MajorViewActivity receive their id as text while the
        // others get an int.
        extras.put("systems.SystemViewActivity", new Object[]{"id", "1"});
        extras.put("majors.MajorsActivity", new Object[]{"faculty", 1});
        extras.put("majors.MajorViewActivity", new Object[]{"id", "1"});
        extras.put("activities.ActivityViewActivity", new Object[]{"id", 1});
        extras.put("calendars.CalendarViewActivity", new Object[]{"id", 1});
        extras.put("news.NewsActivity", new Object[]{"group_id", 0});
        extras.put("groups.GroupCodeActivity", new Object[]{"id", 1});
        // GET_ACTIVITIES lists every activity of the manifest, so a newly declared screen is
        // opened here without changing the test.
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            Intent intent = new Intent().setClassName(app, info.name);
            // Cuts the package name and its dot, e.g. package.faculties.FacultiesActivity becomes
            // faculties.FacultiesActivity; a screen with no entry gets an empty array and so no
            // extras.
            Object[] given = extras.getOrDefault(info.name.substring(app.getPackageName().length() + 1), new Object[0]);
            for (int i = 0; i < given.length; i += 2) {
                // The unboxing cast picks the int overload of putExtra; each array has an even
                // length, so given[i + 1] stays in range.
                if (given[i + 1] instanceof Integer) intent.putExtra((String) given[i], (int) (Integer) given[i + 1]);
                else intent.putExtra((String) given[i], (String) given[i + 1]);
            }
            android.app.Activity screen = Robolectric.buildActivity(Class.forName(info.name).asSubclass(android.app.Activity.class), intent).setup().get();
            // The activity's name is the failure message, so a screen whose window lacks the
            // content frame after setup is named in the report.
            assertTrue(info.name, screen.getWindow().getDecorView().findViewById(android.R.id.content) != null);
        }
    }
}
