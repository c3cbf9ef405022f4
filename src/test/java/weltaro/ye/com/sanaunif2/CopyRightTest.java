package weltaro.ye.com.sanaunif2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.library.AppHelper;
import app.sync.AppDatabase;
import app.sync.RecentsSync;
import database.DatabaseQueries;

/** About: version, copyright and the hidden operations of the held info icon. */
@RunWith(RobolectricTestRunner.class)
public class CopyRightTest {
    /**
     * The Robolectric application of the running test, whose options and database the screen
     * reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aboutShowsVersionAndCopyrightAndHoldingStepOneShowsTheLastSyncTime() {
        // A known last-sync value is stored before the screen opens, so step 1 has something
        // definite to show.
        AppHelper.setOption(app, "api_lastall", "1735948800000");
        ActivityController<CopyRight> screen = Robolectric.buildActivity(CopyRight.class).setup();
        CopyRight about = screen.get();
        // The version label and the version name, joined by a newline.
        assertEquals("الإصدار\n8.0", ((TextView) about.findViewById(R.id.copy_version_id)).getText().toString());
        String year = new SimpleDateFormat("yyyy", Locale.US).format(new Date());
        assertTrue(((TextView) about.findViewById(R.id.app_copyright_info)).getText().toString().endsWith("© " + year));

        AlertDialog dialog = hold(about, 1);
        assertEquals("هل تريد بالتأكيد متابعة عملية جلب تاريخ اخر تحديث", shadowOf(dialog).getMessage().toString());
        MainActivityTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Step 1 toasts the stored api_lastall value exactly as it was saved.
        assertEquals("1735948800000", ShadowToast.getTextOfLatestToast());

        // Back on the screen after leaving it, holding works again.
        screen.pause().stop().restart().resume();
        assertEquals("هل تريد بالتأكيد متابعة عملية جلب تاريخ اخر تحديث", shadowOf(hold(about, 1)).getMessage().toString());
    }

    @Test
    public void stepsTwoAndThreeRestoreDeletedMessagesThenActivitiesAndSendTheRecents() {
        // Rows are inserted with n_allow and a_allow 9, not the 1 the restores write, plus one
        // recent item that step 2 should send and remove.
        SQLiteDatabase db = new AppDatabase(app).getWritableDatabase();
        db.execSQL("INSERT INTO my_news(n_id, g_id, n_title, n_details, n_allow) VALUES (?, ?, ?, ?, ?)", new Object[]{500, 0, "t", "d", 9});
        db.execSQL("INSERT INTO my_activities(a_id, f_id, a_name, a_allow) VALUES (?, ?, ?, ?)", new Object[]{50, 1, "a", 9});
        RecentsSync.saveRecent(db, "مجموعة", 3, "groups");
        db.close();
        CopyRight about = Robolectric.buildActivity(CopyRight.class).setup().get();

        // Confirming step 2 starts work off the main thread; waitFor runs the main looper and
        // polls until the message's n_allow turns to 1.
        MainActivityTest.click(hold(about, 2), DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.waitFor(() -> value("my_news", "n_allow", "n_id=500").equals("1")));
        assertTrue(ShadowToast.showedToast("تمت العملية بنجاح"));
        // Step 2 leaves the activity row at 9; only step 3 sets it to 1.
        assertEquals("9", value("my_activities", "a_allow", "a_id=50"));
        // The recents table is empty once the saved item has been sent.
        assertTrue(Host.waitFor(() -> value("my_recents", "count(*)", "1").equals("0")));

        // The first restore has ended, so a second one runs on the same screen.
        MainActivityTest.click(hold(about, 3), DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.waitFor(() -> value("my_activities", "a_allow", "a_id=50").equals("1")));
        assertTrue(ShadowToast.showedToast("تمت العملية بنجاح"));
    }

    /** Holds the info icon (moving a little) until the given step, releases it and returns the dialog. */
    private AlertDialog hold(CopyRight about, int step) {
        View info = about.findViewById(R.id.action_other_img);
        touch(info, MotionEvent.ACTION_DOWN);
        touch(info, MotionEvent.ACTION_MOVE);
        // 3000 ms per step plus a 100 ms margin, e.g. step 2 idles 6100 ms, and the assertion then
        // checks that the screen counted exactly that step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000L * step + 100));
        assertEquals(step, about.step);
        // Earlier toasts are cleared, so the toast checks after the dialog see only what its
        // button caused.
        ShadowToast.reset();
        touch(info, MotionEvent.ACTION_UP);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void touch(View view, int action) {
        // Down time, event time and coordinates are all 0; only the action differs between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private String value(String table, String column, String where) {
        return DatabaseQueries.queryScalar(app, table, column, where);
    }
}
