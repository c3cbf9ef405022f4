package weltaro.ye.com.sanaunif2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static weltaro.ye.com.sanaunif2.Screens.open;
import static weltaro.ye.com.sanaunif2.Screens.row;
import static weltaro.ye.com.sanaunif2.Screens.tap;
import static weltaro.ye.com.sanaunif2.Screens.texts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.sync.AppDatabase;
import weltaro.ye.com.sanaunif2.CopyRight;
import weltaro.ye.com.sanaunif2.Host;
import weltaro.ye.com.sanaunif2.R;
import weltaro.ye.com.sanaunif2.Screens;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newestFirstEndedOnesMarkedAndADeletedOneLeavesTheListUntilRestored() {
        Intent tile = tap(Screens.started().findViewById(R.id.frl_main_activites));
        // activity 3 has not ended yet
        ContentValues future = new ContentValues();
        // This is a millisecond end date later than the run, so activity 3 counts as not ended.
        // The update comes before the list is opened so that the first load already sees it.
        future.put("a_date_to", 4102444800000L);
        new AppDatabase(app).getWritableDatabase().update("my_activities", future, "a_id=3", null);
        ActivitiesActivity list = open(ActivitiesActivity.class, tile);
        assertEquals("الأنشطة والفعاليات", texts(list, R.id.toolbar_title));
        assertEquals(3, list.adapter.getItemCount());
        // Row 0 is the not-yet-ended activity: its text shows a from/to range and its card is
        // white. Row 1 has already ended, so it shows a single date and is yellow.
        assertEquals("معرض المشاريعكلية الهندسة: طلاب (09:00) من: 2025-01-20 - إلى: 2100-01-01", texts(row(list, 0)));
        assertEquals(0xFFFFFFFF, background(row(list, 0)));
        assertEquals("يوم صحي مفتوحكلية الطب والعلوم الصحية: عام (08:00) بتاريخ: 2025-01-13", texts(row(list, 1)));
        assertEquals(app.getColor(R.color.yellow), background(row(list, 1)));
        // the card of an ended activity, recycled for one that has not ended
        assertEquals(0xFFFFFFFF, background(row(list.recyclerView, 1, 0)));

        Intent opened = tap(row(list, 1));
        Activity page = open(ActivityViewActivity.class, opened);
        assertEquals("فحوصات مجانية وتوعية صحية.", texts(page, R.id.activity_linear));
        tap(page.findViewById(R.id.activity_delete_fab));
        // This confirms the delete. Idling the main looper lets the click handler and the finish
        // it triggers run before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        // Results are not routed between activities here, so the page's result code is handed to
        // the list by hand. That drops the deleted row, leaving 2 items with the third activity
        // moved up to index 1.
        shadowOf(list).receiveResult(opened, shadowOf(page).getResultCode(), null);
        assertEquals(2, list.adapter.getItemCount());
        assertEquals("ندوة الأمن السيبراني", list.adapter.items.get(1).title);

        CopyRight about = open(CopyRight.class, new Intent(app, CopyRight.class));
        about.restoreData("restore_deleted_activities");
        // The wait ends once state is no longer 5 or the latest dialog has closed. After that,
        // loadActivities is called directly to read the restored row back.
        assertTrue(Host.waitFor(() -> about.state != 5 || !ShadowAlertDialog.getLatestDialog().isShowing()));
        list.loadActivities();
        assertEquals(3, list.adapter.getItemCount());
    }

    /**
     * Reads the flat colour of a card's faculty part. The cast needs a ColorDrawable background;
     * any other drawable fails the test with a ClassCastException.
     */
    private static int background(View card) {
        return ((ColorDrawable) card.findViewById(R.id.cvd_faculty_frml_part).getBackground()).getColor();
    }
}
