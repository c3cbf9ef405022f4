/*
 * Drives PlansActivity under Robolectric through its three levels: faculty cards, a faculty's
 * majors, then a major's subjects. The first test reaches each level by tapping and passes the
 * resulting Intent back into open. The subjects level is filled from a reply that is stored in the
 * my_plans_subjects table. The second test shows stored rows being reused once the network is
 * gone. The third test feeds error replies straight into PlanSubjectsCallback.
 */
package weltaro.ye.com.sanaunif2.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static weltaro.ye.com.sanaunif2.Screens.row;
import static weltaro.ye.com.sanaunif2.Screens.tap;
import static weltaro.ye.com.sanaunif2.Screens.texts;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.sync.SyncManager;
import database.DatabaseQueries;
import plans.ui.PlanSubjectsCallback;
import weltaro.ye.com.sanaunif2.Host;
import weltaro.ye.com.sanaunif2.R;
import weltaro.ye.com.sanaunif2.Screens;

@RunWith(RobolectricTestRunner.class)
public class PlansActivityTest {
    /**
     * Robolectric's application is the context for every Intent, database query, system service
     * and string the tests use.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theTileListsFacultiesThenAFacultysMajorsThenAMajorsSubjectsFetchedAndStored() {
        // tap returns the Intent that the tapped view started, so each level opens with whatever
        // extras the previous screen put in it.
        PlansActivity faculties = open(tap(Screens.started().findViewById(R.id.frl_main_plans)));
        assertEquals(2, faculties.plansList.getAdapter().getItemCount());
        View card = row(faculties.plansList, 0);
        // texts runs all of a card's texts together with no separator, so counts and names appear
        // back to back in the expected string.
        assertEquals("1كلية الهندسة1تقنية المعلومات4617", texts(card));
        // a card recycled from the other faculty shows this faculty's majors alone
        assertEquals(texts(card), texts(row(faculties.plansList, 1, 0)));

        PlansActivity majors = open(tap(card));
        assertEquals("كلية الهندسة", texts(majors, R.id.plans_subtitle));
        assertEquals("1تقنية المعلومات4الأول1521الثاني1521", texts(row(majors.plansList, 0)));
        assertEquals("1تقنية المعلومات4الأول1521الثاني1521", texts(row(majors.plansList, 0, 0)));

        // Subjects arrive asynchronously, so the adapter is polled until it is set before the
        // stored rows and the list are checked.
        PlansActivity subjects = open(tap(row(majors.plansList, 0)));
        assertEquals("كلية الهندسة: تقنية المعلومات", texts(subjects, R.id.plans_subtitle));
        assertTrue(Host.waitFor(() -> subjects.plansList.getAdapter() != null));
        // the inactive subject of the reply is not stored
        assertEquals("5", DatabaseQueries.queryScalar(app, "my_plans_subjects", "count(s_id)", "p_id=1"));
        RecyclerView list = subjects.plansList;
        // Nine rows against five stored subjects: the list mixes level and term header rows, like
        // row 0, with subject rows.
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals("المستوى الأول - الترم الأول", texts(row(list, 0)));
        // A subject row holds the name, the code with the English name, and the theory, practical
        // and total hours. Row 4 adds a prerequisite line.
        assertEquals("1برمجة 1IT101 - Programming 1\nنظري: 3  عملي: 2  المجموع: 0", texts(row(list, 1)));
        assertEquals("3برمجة 2IT103 - Programming 2\nنظري: 3  عملي: 2  المجموع: 0\nالمتطلب: IT101", texts(row(list, 4)));
    }

    @Test
    public void storedSubjectsShowAtOnceAndWithoutThemOfflineSaysSo() {
        // The initial sync runs first because these screens are opened directly by Intent, not
        // through the main screen's tiles.
        new SyncManager(app).loadInitialData();
        PlansActivity online = open(new Intent(app, PlansActivity.class).putExtra("major_id", 1));
        // Waiting for the adapter ensures the online fetch has stored major 1's subjects before
        // the network is removed.
        assertTrue(Host.waitFor(() -> online.plansList.getAdapter() != null));
        // A null active network makes every later open see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // the major's id as text, as a major's page sends it
        PlansActivity stored = open(new Intent(app, PlansActivity.class).putExtra("major_id", "1"));
        // No wait is needed here: with the network gone, the nine rows come straight from what was
        // stored for major 1.
        assertEquals(9, stored.plansList.getAdapter().getItemCount());
        // Major 3 has nothing stored, so offline it gets no adapter and only the no-connection
        // toast.
        PlansActivity none = open(new Intent(app, PlansActivity.class).putExtra("major_id", 3));
        assertNull(none.plansList.getAdapter());
        assertEquals(app.getString(R.string.not_connect_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anErrorReplyIsShownUnless142AndTheListIsReloadedEmpty() {
        new SyncManager(app).loadInitialData();
        PlansActivity plans = open(new Intent(app, PlansActivity.class).putExtra("faculty_id", 1));
        for (String reply : new String[]{"{\"error\":\"الخطة غير متاحة\"}", "{\"error\":\"142\"}"}) {
            ProgressDialog dialog = new ProgressDialog(plans);
            dialog.show();
            // A nonzero loadState before each reply lets the following assertion show that the
            // callback resets it to 0.
            plans.loadState = 5;
            new PlanSubjectsCallback(plans, 1, dialog).onResponse(reply);
            assertEquals(0, plans.loadState);
            assertFalse(dialog.isShowing());
            assertEquals(0, plans.plansList.getAdapter().getItemCount());
        }
        // One toast over two replies: the first error's text is shown and the "142" error shows
        // none, yet both still close the dialog and empty the list.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("الخطة غير متاحة", ShadowToast.getTextOfLatestToast());
    }

    private static PlansActivity open(Intent intent) {
        return Screens.open(PlansActivity.class, intent);
    }
}
