/*
 * Checks RulesActivity's download-then-open flow under Robolectric's DownloadManager shadow. The
 * first tap asks for storage permission and enqueues a download of the rules PDF into the app's
 * external "rules" folder. A progress dialog holds the download id. The test then writes the file
 * itself and sends the completion broadcast. After that the dialog closes and the PDF opens
 * through a FileProvider. A second tap opens the local copy without a new request.
 */
package weltaro.ye.com.sanaunif2.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static weltaro.ye.com.sanaunif2.Screens.open;
import static weltaro.ye.com.sanaunif2.Screens.row;
import static weltaro.ye.com.sanaunif2.Screens.tap;
import static weltaro.ye.com.sanaunif2.Screens.texts;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import app.download.DownloadDialog;
import app.sync.SyncManager;
import weltaro.ye.com.sanaunif2.R;
import weltaro.ye.com.sanaunif2.Screens;

@RunWith(RobolectricTestRunner.class)
public class RulesActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aRulesDocumentIsDownloadedThenOpenedFromItsLocalCopy() throws Exception {
        Screens.forgetFileRoots();
        // The sync fills the rules list whose first row is the student affairs rules document.
        new SyncManager(app).loadInitialData();
        RulesActivity rules = open(RulesActivity.class, new Intent(app, RulesActivity.class));
        assertEquals("الأدلة واللوائح", texts(rules, R.id.toolbar_title));
        assertEquals("لائحة شؤون الطلاب", texts(row(rules, 0)));

        // The shadow records each enqueued request, so the test can read it back by the dialog's
        // download id.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // the app asks for the storage permission and downloads at once
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", tap(row(rules, 0)).getAction());
        DownloadDialog dialog = (DownloadDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's downloadId must match the id the download manager gave the request, or
        // getRequest finds nothing.
        DownloadManager.Request request = downloads.getRequest(dialog.downloadId);
        assertEquals("https://localhost:8443/files/rules_1.pdf", shadowOf(request).getUri().toString());
        File local = new File(shadowOf(request).getDestination().getPath());
        assertEquals(new File(app.getExternalFilesDir("rules"), "rules_1.pdf"), local);

        // the download manager writes the file and tells that it is complete
        Files.write(local.toPath(), "%PDF-1.4".getBytes());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, dialog.downloadId));
        // Idling the main looper runs the completion receiver, which dismisses the dialog and
        // starts the viewer.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
        assertOpened(shadowOf(app).getNextStartedActivity());

        // with the local copy, a tap opens it at once
        assertOpened(tap(row(rules, 0)));
        // Still one request after the second tap, because the existing local file was opened
        // instead of being downloaded again.
        assertEquals(1, downloads.getRequestCount());
    }

    /**
     * The PDF is handed to the viewer as a FileProvider content URI under files/rules with the PDF
     * type, not as a raw file path.
     */
    private static void assertOpened(Intent view) {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://weltaro.ye.com.sanaunif2.fileprovider/files/rules/rules_1.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());
    }
}
