/*
 * Tests the coordination menu and the exam-results search under Robolectric against the synced
 * data. The menu test checks that website tiles fire a view intent for the configured link,
 * falling back to the string resource when the option is empty. It also checks that an undefined
 * section only shows a toast and that the results tile starts the search screen. The search tests
 * set the spinners and seat number, send with the button or the Enter key, and read the first
 * result card's visible title/value rows into an ordered map. On the results, the first back tap
 * returns to the form and only the second closes the screen.
 */
package weltaro.ye.com.sanaunif2.coordinations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static weltaro.ye.com.sanaunif2.Host.tap;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.library.AppHelper;
import app.results.ResultCardAdapter;
import weltaro.ye.com.sanaunif2.Host;
import weltaro.ye.com.sanaunif2.R;

@RunWith(RobolectricTestRunner.class)
public class CoordinationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SearchResultsActivity> controller;
    private SearchResultsActivity screen;

    /** The synced data of the stand-in server fills the spinners with the names its results use. */
    @Before
    public void sync() {
        Host.sync();
    }

    @Test
    public void coordinationTilesOpenTheirLinksTheUndefinedClassAndTheResults() {
        // With the results option set empty, the results tile falls back to the string resource,
        // which the check after the second tap compares against.
        AppHelper.setOption(app, "univ_url_coordination", "https://localhost:8443/other");
        AppHelper.setOption(app, "univ_url_results", "");
        CoordinationActivity coordination = Robolectric.buildActivity(CoordinationActivity.class).setup().get();
        tap(coordination.findViewById(R.id.frl_coordination_website));
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://localhost:8443/other", link.getDataString());
        tap(coordination.findViewById(R.id.frl_results_website));
        assertEquals(app.getString(R.string.univ_url_results), shadowOf(app).getNextStartedActivity().getDataString());
        tap(coordination.findViewById(R.id.frl_coordination_class));
        assertEquals("لم يتم تعريف بيانات هذا القسم", ShadowToast.getTextOfLatestToast());
        // A null here means the undefined section started no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
        tap(coordination.findViewById(R.id.frl_coordination_results));
        assertEquals(SearchResultsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSendButtonPostsTheChosenIdsAndEachResultBecomesACardThenBackReturnsToTheForm() {
        open();
        // These are the selections right after the sync. The major spinner lists two entries and
        // starts on the first.
        assertEquals(List.of("2024-2025", "كلية الهندسة", "تقنية المعلومات", "عام"), List.of(chosen(screen.spinnerYears),
                chosen(screen.spinnerFaculties), chosen(screen.spinnerMajor), chosen(screen.spinnerSystem)));
        assertEquals(List.of("تقنية المعلومات", "الهندسة المدنية"), items(screen.spinnerMajor));
        screen.edtExamid.setText("5001");
        tap(screen.imgSendSearch);
        Map<String, String> card = card();
        // card() keeps insertion order, so subList(0, 5) checks the order of the first five
        // titles. This record fills 19 of the 20 row slots.
        assertEquals(List.of("العام الجامعي", "الكلية", "التخصص", "نوع النظام", "اسم المتقدم"), new ArrayList<>(card.keySet()).subList(0, 5));
        assertEquals(19, card.size());
        assertEquals("تقنية المعلومات", card.get("التخصص"));
        assertEquals("علي محمد أحمد", card.get("اسم المتقدم"));
        assertEquals("75", card.get("درجات الامتحان"));
        assertEquals("مقبول", card.get("حالة القبول"));
        assertEquals(View.VISIBLE, view(R.id.txt_result_true).getVisibility());
        assertEquals(View.GONE, view(R.id.txt_multi).getVisibility());
        // the card rebound to a record of fewer rows shows only those
        ResultCardAdapter adapter = (ResultCardAdapter) screen.resultRecyclerview.getAdapter();
        // Cutting entries 5 to 18 leaves five. Rebinding the same card must hide the rows it no
        // longer needs; otherwise card() would still find 19 visible rows.
        adapter.results.get(0).entries.subList(5, 19).clear();
        adapter.notifyDataSetChanged();
        idle();
        assertEquals(5, card().size());

        // The first back tap swaps the results panel for the search tools; only the second one
        // finishes the activity.
        tap(screen.findViewById(R.id.toolbar_back_img));
        assertEquals(View.VISIBLE, screen.lnrSearchTools.getVisibility());
        assertEquals(View.GONE, screen.lnrShowResults.getVisibility());
        tap(screen.findViewById(R.id.toolbar_back_img));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theEnterKeySearchesWithOtherChoicesAlsoAfterReturningToTheScreen() {
        open();
        // Pausing, stopping, restarting and resuming before searching checks that the spinners and
        // the Enter handling survive a return to the screen.
        controller.pause().stop();
        controller.restart().resume();
        // Position 0 of the years spinner is 2023-2024, not the default 2024-2025. Idling after
        // each selection lets its callback run before the next change.
        screen.spinnerYears.setSelection(0);
        idle();
        screen.spinnerSystem.setSelection(1);
        idle();
        screen.edtExamid.setText("7001");
        // dispatchKeyEvent returns true only when the key is consumed, so this asserts that Enter
        // is handled and starts the search.
        assertTrue(screen.edtExamid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        Map<String, String> card = card();
        assertEquals("2023-2024", card.get("العام الجامعي"));
        assertEquals("موازي", card.get("نوع النظام"));
        assertEquals("غياب", card.get("حالة القبول"));
        // a field of no known title is left off, and a text may speak of an error
        assertEquals("غائب", card.get("حضور الامتحان"));
        assertEquals("Seat number error corrected", card.get("remarks"));
        assertEquals(View.VISIBLE, view(R.id.txt_result_false).getVisibility());
    }

    @Test
    public void noMatchSaysSoOnceAndAnEmptySeatNumberIsRefused() {
        open();
        screen.edtExamid.setText("9999");
        // Clears toasts left from opening the screen, so the count below covers only this search.
        ShadowToast.reset();
        tap(screen.imgSendSearch);
        // The test waits for searchState to go back to IDLE, then for 300 ms more so that any
        // second toast would be shown and counted.
        assertTrue(await(() -> screen.searchState == SearchResultsActivity.IDLE));
        Host.idle(300);
        assertEquals("عفواً لا توجد اية بيانات مطابقة للبحث", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(View.VISIBLE, screen.imgSendSearch.getVisibility());

        // An empty seat number is refused with a toast and searchState stays IDLE.
        screen.edtExamid.setText("");
        tap(screen.imgSendSearch);
        assertEquals("يجب ادخال رقم دخول الاختبار", ShadowToast.getTextOfLatestToast());
        assertEquals(SearchResultsActivity.IDLE, screen.searchState);
    }

    /** Host.waitFor with room for a busy machine: 30 s. */
    private static boolean await(BooleanSupplier condition) {
        // If the first Host.waitFor gives up, it is called a second time, doubling the limit. The
        // result is true as soon as either call sees the condition.
        return Host.waitFor(condition) || Host.waitFor(condition);
    }

    private void open() {
        // setup() runs create, start and resume. The short idle then lets work posted during
        // start-up run before the spinners are read.
        controller = Robolectric.buildActivity(SearchResultsActivity.class).setup();
        screen = controller.get();
        idle();
    }

    /** The title/value rows of the first result card, once the results show. */
    private Map<String, String> card() {
        assertTrue(await(() -> screen.lnrShowResults.getVisibility() == View.VISIBLE
                && screen.resultRecyclerview.getChildCount() > 0));
        Map<String, String> rows = new LinkedHashMap<>();
        // Slots are looked up by name, lnr_d_1 to lnr_d_20, each holding txt_c_ and txt_v_ views
        // of the same number. Only visible slots enter the map, so the hidden slots of a shorter
        // record are skipped.
        for (int i = 1; i <= 20; i++) {
            View row = view(app.getResources().getIdentifier("lnr_d_" + i, "id", app.getPackageName()));
            if (row.getVisibility() == View.VISIBLE)
                rows.put(text(row, "txt_c_" + i), text(row, "txt_v_" + i));
        }
        return rows;
    }

    private View view(int id) {
        // Always reads the first card of the results list. Callers must already have waited for a
        // child to exist, as card() does, because getChildAt returns null otherwise.
        return screen.resultRecyclerview.getChildAt(0).findViewById(id);
    }

    private String text(View row, String id) {
        return ((TextView) row.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()))).getText().toString();
    }

    private static String chosen(Spinner spinner) {
        return (String) spinner.getSelectedItem();
    }

    private static List<String> items(Spinner spinner) {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) found.add((String) spinner.getItemAtPosition(i));
        return found;
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms, running every task that falls due in that
        // window, not only those already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

}
