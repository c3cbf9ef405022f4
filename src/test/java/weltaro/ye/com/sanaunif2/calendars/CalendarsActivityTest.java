/*
 * Checks the calendars screens. Opened from the main tile, the list shows two calendars, and
 * tapping a row opens that calendar's table. When only the initial data is loaded and the list is
 * opened directly, the list finishes at once and starts the calendar page itself with id 1.
 */
package weltaro.ye.com.sanaunif2.calendars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static weltaro.ye.com.sanaunif2.Screens.count;
import static weltaro.ye.com.sanaunif2.Screens.open;
import static weltaro.ye.com.sanaunif2.Screens.row;
import static weltaro.ye.com.sanaunif2.Screens.tap;
import static weltaro.ye.com.sanaunif2.Screens.texts;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sync.SyncManager;
import weltaro.ye.com.sanaunif2.R;
import weltaro.ye.com.sanaunif2.Screens;

@RunWith(RobolectricTestRunner.class)
public class CalendarsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theCalendarsListOpensACalendarsPage() {
        CalendarsActivity list = open(CalendarsActivity.class, tap(Screens.started().findViewById(R.id.frl_main_calendar)));
        assertEquals("التقويم الجامعي", texts(list, R.id.toolbar_title));
        assertEquals(2, count(list));
        assertEquals("التقويم الجامعي 2024-2025", texts(row(list, 0)));
        Activity calendar = open(CalendarViewActivity.class, tap(row(list, 0)));
        assertEquals("التقويم الجامعي", texts(calendar, R.id.toolbar_title));
        // The table's cells are joined with no separators: the term heading, then the column
        // headings, then each event name followed by its date.
        assertEquals("الفصل الأولالحدثالتاريخبدء الدراسة2024-09-15الاختبارات النهائية2025-01-05", texts(calendar, R.id.faculty_linear));
    }

    @Test
    public void aSingleCalendarOpensAtOnce() {
        // Here the list is started straight from an intent after the initial data load, without
        // passing through the main screen.
        new SyncManager(app).loadInitialData();
        CalendarsActivity list = open(CalendarsActivity.class, new Intent(app, CalendarsActivity.class));
        assertTrue(list.isFinishing());
        // This takes the intent the finishing list started. The extra defaults to 0 when absent,
        // so the check for 1 also proves the extra was set.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CalendarViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("id", 0));
    }
}
