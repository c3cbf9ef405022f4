/*
 * Checks the faculty and centre lists and the page screen they share. Both main tiles open
 * FacultiesActivity with their own title and rows. Tapping a row opens FacultyViewActivity, whose
 * title follows the list it came from, and the about tile opens the same page screen for the
 * university. A second test starts as a phone and waits for a page image with no local copy to
 * arrive from the server and become tappable. Host.forgetLibraries runs after every test.
 */
package weltaro.ye.com.sanaunif2.faculties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static weltaro.ye.com.sanaunif2.Screens.count;
import static weltaro.ye.com.sanaunif2.Screens.open;
import static weltaro.ye.com.sanaunif2.Screens.row;
import static weltaro.ye.com.sanaunif2.Screens.tap;
import static weltaro.ye.com.sanaunif2.Screens.texts;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import weltaro.ye.com.sanaunif2.Host;
import weltaro.ye.com.sanaunif2.MainActivity;
import weltaro.ye.com.sanaunif2.R;
import weltaro.ye.com.sanaunif2.Screens;

@RunWith(RobolectricTestRunner.class)
public class FacultiesActivityTest {

    @Test
    public void facultiesAndCentresListOpenTheirPagesAndAboutOpensTheUniversitysPage() {
        MainActivity main = Screens.started();
        FacultiesActivity faculties = open(FacultiesActivity.class, tap(main.findViewById(R.id.frl_main_faculties)));
        assertEquals("الكليات", texts(faculties, R.id.toolbar_title));
        assertEquals(2, count(faculties));
        assertEquals("كلية الهندسة1996", texts(row(faculties, 0)));
        Activity faculty = open(FacultyViewActivity.class, tap(row(faculties, 0)));
        assertEquals("الكليات", texts(faculty, R.id.toolbar_title));
        // The page content is read as one joined string: the heading, then the description, then
        // each major's name.
        assertEquals("نبذة عن الكليةتقدم الكلية برامج البكالوريوس في الهندسة وتقنية المعلومات.تقنية المعلوماتالهندسة المدنية",
                texts(faculty, R.id.faculty_linear));

        FacultiesActivity centres = open(FacultiesActivity.class, tap(main.findViewById(R.id.frl_main_centers)));
        assertEquals("المراكز", texts(centres, R.id.toolbar_title));
        // Row 1 of the centres list. Its page holds a heading, a bullet point and an image, and
        // the second test relies on that order.
        assertEquals("مركز اللغات1995", texts(row(centres, 1)));
        Activity centre = open(FacultyViewActivity.class, tap(row(centres, 1)));
        assertEquals("المراكز", texts(centre, R.id.toolbar_title));
        assertEquals("خدمات المركز \u2022 دورات في اللغة الإنجليزية والفرنسية", texts(centre, R.id.faculty_linear));

        Activity about = open(FacultyViewActivity.class, tap(main.findViewById(R.id.frl_main_about)));
        assertEquals("عن الجامعة", texts(about, R.id.toolbar_title));
        // Only the first 11 characters are compared, which covers the university name at the start
        // of the longer text.
        assertEquals("جامعة صنعاء", texts(about, R.id.faculty_linear).substring(0, 11));
    }

    @After
    public void forgetLibraries() throws Exception {
        Host.forgetLibraries();
    }

    /** A page's image with no local copy comes through Picasso from the server (24 px wide), and a tap opens it. */
    @Test
    public void aPagesImageWithNoLocalCopyIsLoadedFromTheServer() throws Exception {
        // Phone mode is set before the main screen starts, so every screen after it is created in
        // that mode.
        Host.startAsPhone();
        MainActivity main = Screens.started();
        FacultiesActivity centres = open(FacultiesActivity.class, tap(main.findViewById(R.id.frl_main_centers)));
        LinearLayout page = open(FacultyViewActivity.class, tap(row(centres, 1))).findViewById(R.id.faculty_linear);
        ImageView image = (ImageView) page.getChildAt(2); // after the heading and the point
        // Waiting for a BitmapDrawable exactly 24 px wide shows that the downloaded bitmap has
        // been set, not merely some drawable.
        assertTrue(Host.waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 24));
        assertTrue(image.hasOnClickListeners());
    }
}
