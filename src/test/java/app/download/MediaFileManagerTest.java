/*
 * Drives MediaFileManager.loadImage for one image URL in the faculties folder through three
 * states. Offline with no copy, it shows the placeholder and queues nothing. Online with no copy,
 * it queues one silent download into the folder. With a copy present, it shows the decoded file,
 * queues nothing more and makes the image open through the file provider. Each step depends on the
 * one before it, so the download count is cumulative.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import weltaro.ye.com.sanaunif2.R;
import weltaro.ye.com.sanaunif2.Screens;

@RunWith(RobolectricTestRunner.class)
public class MediaFileManagerTest {
    private static final String URL = "https://localhost:8443/files/f1.png";

    @Test
    public void anImageIsShownFromItsLocalCopyElseFromTheNetworkAndCachedInItsFolder() throws Exception {
        Screens.forgetFileRoots();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MediaFileManager faculties = new MediaFileManager(screen, "faculties");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));

        // offline: the placeholder, nothing to fetch
        ImageView image = new ImageView(screen);
        faculties.loadImage(image, URL, false, R.drawable.univ_img, true, null);
        assertEquals(R.drawable.univ_img, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(0, downloads.getRequestCount());

        // online: loaded from the network while a silent download keeps a copy in the folder
        faculties.loadImage(image, URL, true, R.drawable.univ_img, true, null);
        // One request in total proves the offline call queued none and the online call queued
        // exactly one.
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(URL, shadowOf(request).getUri().toString());
        // The destination keeps the last path segment of the URL, f1.png, inside the folder's
        // external files directory.
        assertEquals(new File(screen.getExternalFilesDir("faculties"), "f1.png").getPath(), shadowOf(request).getDestination().getPath());
        assertEquals("تحميل صور تابعة لتطبيق المثال", shadowOf(request).getTitle());

        // with the copy: shown from it, and a tap opens it
        try (FileOutputStream out = new FileOutputStream(new File(faculties.getDirectory(), "f1.png"))) {
            // A 3-pixel-wide PNG is written, so a width of 3 below can only come from the local
            // file and not from the placeholder resource.
            Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        faculties.loadImage(image, URL, true, R.drawable.univ_img, true, null);
        assertEquals(3, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The count is still 1, so an existing local copy stops a second download.
        assertEquals(1, downloads.getRequestCount());
        image.performClick();
        Intent view = shadowOf(screen.getApplication()).getNextStartedActivity();
        // The authority is the package name plus ".fileprovider", and the path names the faculties
        // folder and the file.
        assertEquals("content://weltaro.ye.com.sanaunif2.fileprovider/files/faculties/f1.png", view.getDataString());
        assertEquals("image/png", view.getType());
    }
}
