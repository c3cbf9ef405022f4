/*
 * Checks the majors and systems screens and the links between them, building every screen from the
 * data that SyncManager.loadInitialData stores and reading views through the Screens helpers. A
 * tap returns the intent it started, and open builds that intent into the next activity, so a test
 * walks from a list row to a detail page and from a page's links on to further pages.
 */
package weltaro.ye.com.sanaunif2.majors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static weltaro.ye.com.sanaunif2.Screens.count;
import static weltaro.ye.com.sanaunif2.Screens.open;
import static weltaro.ye.com.sanaunif2.Screens.row;
import static weltaro.ye.com.sanaunif2.Screens.tap;
import static weltaro.ye.com.sanaunif2.Screens.texts;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sync.SyncManager;
import weltaro.ye.com.sanaunif2.R;
import weltaro.ye.com.sanaunif2.faculties.FacultyViewActivity;
import weltaro.ye.com.sanaunif2.plans.PlansActivity;
import weltaro.ye.com.sanaunif2.systems.SystemViewActivity;
import weltaro.ye.com.sanaunif2.systems.SystemsActivity;

@RunWith(RobolectricTestRunner.class)
public class MajorsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aFacultysMajorsOpenAMajorsPageThatOffersItsPlan() {
        new SyncManager(app).loadInitialData();
        // Without a faculty extra the list shows all three majors; with faculty 1 it narrows to
        // that faculty's two.
        assertEquals(3, count(open(MajorsActivity.class, new Intent(app, MajorsActivity.class))));
        MajorsActivity majors = open(MajorsActivity.class, new Intent(app, MajorsActivity.class).putExtra("faculty", 1));
        assertEquals("تخصصات: كلية الحاسوب", texts(majors, R.id.toolbar_title));
        assertEquals(2, count(majors));
        // texts on a row joins its texts with no separator, here the name followed by the year.
        assertEquals("علوم الحاسوب1995", texts(row(majors, 0)));

        Activity major = open(MajorViewActivity.class, tap(row(majors, 0)));
        // The page shows the major's name, its systems, and last a link to the study plan.
        assertEquals("علوم الحاسوبالنظام العامالنظام الموازياستعراض الخطة الدراسية", texts(major, R.id.faculty_linear));
        // The plan link is the last child of the content, and last finds it there.
        Intent plans = tap(last(major));
        assertEquals(PlansActivity.class.getName(), plans.getComponent().getClassName());
        // The major id is passed as a string extra.
        assertEquals("1", plans.getStringExtra("major_id"));

        Activity noPlan = open(MajorViewActivity.class, tap(row(majors, 1)));
        // The second major has no systems and no plan, so its page holds only its name.
        assertEquals("تقنية المعلومات", texts(noPlan, R.id.faculty_linear));
    }

    @Test
    public void aMajorsSystemsOpenASystemsPage() {
        new SyncManager(app).loadInitialData();
        // As with majors, no major extra lists every system, and major 3 narrows the list to one.
        assertEquals(3, count(open(SystemsActivity.class, new Intent(app, SystemsActivity.class))));
        SystemsActivity systems = open(SystemsActivity.class, new Intent(app, SystemsActivity.class).putExtra("major", 3));
        assertEquals("انواع الأنظمة: الهندسة المدنية", texts(systems, R.id.toolbar_title));
        assertEquals(1, count(systems));
        assertEquals("النظام العام", texts(row(systems, 0)));
        Activity system = open(SystemViewActivity.class, tap(row(systems, 0)));
        assertEquals("القبول حسب المعدل.", texts(system, R.id.faculty_linear));
    }

    @Test
    public void majorAndSystemLinksOfAPageOpenTheirPagesOncePerSecond() {
        new SyncManager(app).loadInitialData();
        Activity faculty = open(FacultyViewActivity.class, new Intent(app, FacultyViewActivity.class).putExtra("type", "faculties").putExtra("id", 1));
        ViewGroup content = faculty.findViewById(R.id.faculty_linear);
        // Child 3 of faculty 1's page is a major link.
        View link = content.getChildAt(3);
        Activity major = open(MajorViewActivity.class, tap(link));
        assertEquals("تقنية المعلومات", texts(major, R.id.faculty_linear));
        // the link is hidden for a second after a tap
        link.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        Activity major1 = open(MajorViewActivity.class, tap(content.getChildAt(2)));
        // On the first major's page, child 2 is a system link, which opens a page titled without a
        // major name.
        Activity system = open(SystemViewActivity.class, tap(((ViewGroup) major1.findViewById(R.id.faculty_linear)).getChildAt(2)));
        assertEquals("انواع الأنظمة", texts(system, R.id.toolbar_title));
        assertEquals("القبول برسوم دراسية.", texts(system, R.id.faculty_linear));
    }

    private static View last(Activity page) {
        ViewGroup content = page.findViewById(R.id.faculty_linear);
        // The last child of the content, where the plan link is placed.
        return content.getChildAt(content.getChildCount() - 1);
    }
}
