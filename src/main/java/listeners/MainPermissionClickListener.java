/*
 * On a dialog button press, asks the main activity to request a battery exemption, passing true,
 * only on API levels above 23. On older devices it does nothing, and the dialog is not dismissed
 * here.
 */
package listeners;

import android.content.DialogInterface;
import android.os.Build;

import weltaro.ye.com.sanaunif2.MainActivity;

public final class MainPermissionClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public MainPermissionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (Build.VERSION.SDK_INT > 23) {
            activity.requestBatteryExemption(true);
        }
    }
}
