/*
 * Exit confirmation for the main activity: sets the connection state's start check to 99,
 * dismisses the dialog, then finishes the activity.
 */
package listeners;

import android.content.DialogInterface;

import weltaro.ye.com.sanaunif2.MainActivity;

public final class MainExitClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public MainExitClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.connectionState.setStartCheck(99);
        dialog.dismiss();
        activity.finish();
    }
}
