/*
 * Renders one JSON page that holds an item of each kind into a LinearLayout. It then checks the
 * joined text, the child count and types, the HTML given to the WebView, and the downloads for
 * both images. It also checks that the phone, url, location and location-image views start the
 * expected intents, and that a long press on the phone copies it to the clipboard and shows a
 * toast.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static weltaro.ye.com.sanaunif2.Screens.texts;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import app.download.MediaFileManager;

@RunWith(RobolectricTestRunner.class)
public class ContentRendererTest {
    /**
     * The quotes and the percent sign check that the HTML reaches the WebView unchanged, with no
     * escaping or formatting applied.
     */
    private static final String HTML = "<p style=\"color:#800\">صفحة 100%</p>";
    /**
     * The JSON uses single quotes, which org.json's lenient parser accepts.
     */
    private static final String PAGE = "[{'type':'h1','data':'جامعة صنعاء'},{'type':'h2','data':'نبذة'},"
            + "{'type':'text','data':'نص <b>عريض</b>'},{'type':'li','data':'1- التعليم'},"
            + "{'type':'points','data':['البحث','خدمة المجتمع']},{'type':'date','data':'1735732800000'},"
            + "{'type':'table','data':[['الحدث','التاريخ'],['بدء الدراسة','2024-09-15']]},"
            + "{'type':'html','data':'" + HTML + "'},{'type':'image','data':'https://localhost:8443/files/about.png'},"
            + "{'type':'location','data':'15.3,44.2'},{'type':'location_image','data':'https://localhost:8443/files/map.png'},"
            + "{'type':'phone','data':['01-250553']},{'type':'url','data':'https://localhost:8443/'},"
            + "{'type':'location','data':'15.36,44.19'}]";

    @Test
    public void aPageShowsEachKindOfItemAndItsLinksDialOpenMapAndCopy() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Application app = screen.getApplication();
        LinearLayout page = new LinearLayout(screen);
        new ContentRenderer(screen).renderItems(new JSONArray(PAGE), page, new MediaFileManager(screen, "faculties"), null);

        // Markup is stripped from the text item, and each point is prefixed with a bullet. The
        // location item that comes before the map image adds no text of its own here.
        assertEquals("جامعة صنعاءنبذةنص عريض 1- التعليم \u2022 البحث \u2022 خدمة المجتمع2025-01-01الحدثالتاريخبدء الدراسة2024-09-15"
                + "01-250553https://localhost:8443/15.36,44.19", texts(page));
        // Fourteen items give fifteen children. The indexes used below (the table at 7, the HTML
        // WebView at 8, the links at 10 to 13) all depend on this layout.
        assertEquals(15, page.getChildCount());
        assertTrue(page.getChildAt(7) instanceof TableLayout);
        assertEquals(HTML, shadowOf((WebView) page.getChildAt(8)).getLastLoadDataWithBaseURL().data);
        // both images are fetched into the page's folder
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The image and the location image each queue a download, and the request order follows
        // the page order.
        assertEquals(2, downloads.getRequestCount());
        assertEquals(new File(app.getExternalFilesDir("faculties"), "map.png").getPath(), shadowOf(downloads.getRequest(1)).getDestination().getPath());

        // The number shown as 01-250553 is dialed as 250553, without the part before the dash.
        assertEquals("tel:250553", opened(app, page.getChildAt(11), Intent.ACTION_DIAL));
        assertEquals("https://localhost:8443/", opened(app, page.getChildAt(12), Intent.ACTION_VIEW));
        assertEquals("https://www.google.com/maps/@15.36,44.19,16z", opened(app, page.getChildAt(13), Intent.ACTION_VIEW));
        // the map image opens the location given before it
        assertEquals("https://www.google.com/maps/@15.3,44.2,16z", opened(app, page.getChildAt(10), Intent.ACTION_VIEW));

        // A long press copies the text exactly as shown, with the prefix kept.
        page.getChildAt(11).performLongClick();
        assertEquals("01-250553", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("تم النسخ الى الذاكرة!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the view, takes the next started intent, checks its action and returns its data. If
     * nothing was started, the intent is null and the call throws.
     */
    private static String opened(Application app, View link, String action) {
        link.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent.getDataString();
    }
}
