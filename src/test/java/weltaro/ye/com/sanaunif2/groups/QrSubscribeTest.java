/*
 * Tests subscribing to a group by scanning a QR code. scanAndHandBack draws a 240 by 240 frame
 * into a temporary PNG and points the stub.camera.frame property at it. It then taps the QR button
 * with the camera permission granted, runs the started BarcodeScanningActivity and hands its
 * result to the subscribe screen. A frame holding a code leads to the group being stored and the
 * code returned; a blank frame keeps the scanner open until the test finishes it, and nothing is
 * subscribed. A third test checks the permission request and that granting it starts the scanner,
 * and the property is cleared after each test.
 */
package weltaro.ye.com.sanaunif2.groups;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import database.DatabaseQueries;
import weltaro.ye.com.sanaunif2.BarcodeScanningActivity;
import weltaro.ye.com.sanaunif2.Host;
import weltaro.ye.com.sanaunif2.R;

@RunWith(RobolectricTestRunner.class)
public class QrSubscribeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void noFrame() {
        System.clearProperty("stub.camera.frame");
    }

    @Test
    public void qrButtonScansTheGroupsCodeAndSubscribesToIt() throws Exception {
        SubscribeActivity subscribe = scanAndHandBack("IT2025", true);
        // The group is stored some time after the hand-back, so the test polls for it before
        // checking the returned code.
        assertTrue(Host.waitFor(() -> "1".equals(DatabaseQueries.queryScalar(app, "my_groups", "count(g_id)", "g_id=1"))));
        // The wait's result is ignored; a screen that never finishes fails at the result-intent
        // check below.
        Host.waitFor(subscribe::isFinishing);
        assertEquals("IT2025", shadowOf(subscribe).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void aFrameWithoutCodeKeepsTheScannerOpenAndSubscribesToNothing() throws Exception {
        SubscribeActivity subscribe = scanAndHandBack(null, false);
        // A full second of idle time shows that nothing gets subscribed later either.
        Host.idle(1000);
        assertEquals("0", DatabaseQueries.queryScalar(app, "my_groups", "count(g_id)", "g_id>0"));
        assertFalse(subscribe.isFinishing());
    }

    @Test
    public void withoutTheCameraPermissionTheButtonAsksForItAndItsGrantStartsTheScanner() {
        SubscribeActivity subscribe = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        subscribe.findViewById(R.id.qrcode_subscribe).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(subscribe).getLastRequestedPermission();
        // The same request code must go back into onRequestPermissionsResult below for the grant
        // to be handled.
        assertEquals(118, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // Robolectric records the system permission dialog as a started activity. Consuming it
        // here lets the next getNextStartedActivity see the scanner.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The permission is granted on the application before the callback, so any permission
        // check made while handling the callback passes.
        subscribe.onRequestPermissionsResult(118, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(BarcodeScanningActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Taps the QR button with the camera allowed and a frame holding code (or a blank frame), runs
     * the started scanner and hands its result back to the subscribe screen.
     */
    private SubscribeActivity scanAndHandBack(String code, boolean found) throws Exception {
        BufferedImage frame = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        // A blank BitMatrix(240) is 240 by 240 with no bits set, giving an all-white frame.
        // Otherwise QRCodeWriter encodes the code at 240 by 240.
        BitMatrix matrix = code == null ? new BitMatrix(240) : new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        for (int y = 0; y < 240; y++)
            for (int x = 0; x < 240; x++) frame.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
        File file = File.createTempFile("frame", ".png");
        // The temporary file is removed when the JVM exits.
        file.deleteOnExit();
        ImageIO.write(frame, "png", file);
        // The scanner started below reads its camera frame from the file this property names.
        System.setProperty("stub.camera.frame", file.getPath());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        SubscribeActivity subscribe = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        subscribe.findViewById(R.id.qrcode_subscribe).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BarcodeScanningActivity.class.getName(), started.getComponent().getClassName());
        // The scanner is started in QR-only mode through the SCAN_MODE extra.
        assertEquals("QR_CODE_MODE", started.getStringExtra("SCAN_MODE"));

        BarcodeScanningActivity scanner = Robolectric.buildActivity(BarcodeScanningActivity.class, started).setup().get();
        if (found) {
            // A frame with a code makes the scanner finish on its own with RESULT_OK and the code
            // extra.
            assertTrue(Host.waitFor(scanner::isFinishing));
        } else {
            Host.idle(1000);
            assertFalse(scanner.isFinishing());
            scanner.finish(); // the user backs out
        }
        int resultCode = shadowOf(scanner).getResultCode();
        Intent data = shadowOf(scanner).getResultIntent();
        assertEquals(found ? Activity.RESULT_OK : Activity.RESULT_CANCELED, resultCode);
        if (found) assertEquals(code, data.getStringExtra("code"));
        // Results are not routed between activities here. So the scanner's result code and data
        // are delivered to the subscribe screen against the intent that started the scanner.
        shadowOf(subscribe).receiveResult(started, resultCode, data);
        return subscribe;
    }
}
