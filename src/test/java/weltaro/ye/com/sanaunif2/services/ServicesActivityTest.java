/*
 * Taps each ServicesActivity tile and checks what it starts. The two website tiles start
 * ACTION_VIEW on URLs from string resources. The results search tile starts SearchResultsActivity.
 * The class tile starts nothing and shows a toast instead.
 */
package weltaro.ye.com.sanaunif2.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static weltaro.ye.com.sanaunif2.Screens.open;
import static weltaro.ye.com.sanaunif2.Screens.tap;
import static weltaro.ye.com.sanaunif2.Screens.texts;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import weltaro.ye.com.sanaunif2.R;
import weltaro.ye.com.sanaunif2.coordinations.SearchResultsActivity;

@RunWith(RobolectricTestRunner.class)
public class ServicesActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theTilesOpenTheSitesTheResultsSearchOrSayTheGuideIsMissing() {
        ServicesActivity services = open(ServicesActivity.class, new Intent(app, ServicesActivity.class));
        assertEquals("خدمات الطلاب", texts(services, R.id.toolbar_title));
        Intent site = tap(services.findViewById(R.id.frl_coordination_website));
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(app.getString(R.string.univ_url_coordination), site.getDataString());
        assertEquals(app.getString(R.string.univ_url_results), tap(services.findViewById(R.id.frl_results_website)).getDataString());
        // The search tile is matched by the explicit component's class name, not by an action.
        assertEquals(SearchResultsActivity.class.getName(),
                tap(services.findViewById(R.id.frl_coordination_results)).getComponent().getClassName());
        // tap gives null when no activity is started; the toast then says this section's data is
        // not defined.
        assertNull(tap(services.findViewById(R.id.frl_coordination_class)));
        assertEquals("لم يتم تعريف بيانات هذا القسم", ShadowToast.getTextOfLatestToast());
    }
}
