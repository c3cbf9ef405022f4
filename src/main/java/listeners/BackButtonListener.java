package listeners;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import weltaro.ye.com.sanaunif2.MainActivity;
import weltaro.ye.com.sanaunif2.groups.GroupsActivity;
import weltaro.ye.com.sanaunif2.groups.SubscribeActivity;

/**
 * The selector picks the host's class. 0 retries the connection on the main screen, 3 opens the
 * subscribe screen for a result, 4 starts the QR scanner once the camera is allowed; every other
 * selector is a toolbar back button that closes its screen.
 */
public final class BackButtonListener implements View.OnClickListener {
    public final int selector;
    public final Activity host;

    public BackButtonListener(Activity host, int selector) {
        this.selector = selector;
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        switch (selector) {
            case 0: {
                ((MainActivity) host).refreshConnectionState();
                break;
            }
            case 3: {
                GroupsActivity activity = (GroupsActivity) host;
                activity.newsLauncher.launch(new Intent(activity, SubscribeActivity.class));
                break;
            }
            case 4: {
                SubscribeActivity activity = (SubscribeActivity) host;
                // Without the camera permission it is asked for; onRequestPermissionsResult (118)
                // starts the scanner once granted.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    activity.startScanner();
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 118);
                }
                break;
            }
            default: {
                // 1, 2, 5, 6, 7, 8, 9
                host.finish();
                break;
            }
        }
    }
}
