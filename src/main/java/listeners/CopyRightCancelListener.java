package listeners;

import android.content.DialogInterface;

import weltaro.ye.com.sanaunif2.CopyRight;

/**
 * Cancelling the dialog, e.g. by back press, resets the activity's state to 0.
 */
public final class CopyRightCancelListener implements DialogInterface.OnCancelListener {
    public final CopyRight activity;

    public CopyRightCancelListener(CopyRight activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.state = 0;
    }
}
