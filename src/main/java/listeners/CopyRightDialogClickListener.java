package listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import app.library.AppHelper;

import weltaro.ye.com.sanaunif2.CopyRight;

public final class CopyRightDialogClickListener implements DialogInterface.OnClickListener {
    public final CopyRight activity;

    public CopyRightDialogClickListener(CopyRight activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Step 1 shows the stored api_lastall option in a long toast, steps 2 and 3 ask the
        // activity to restore deleted news or activities, and any other step only dismisses.
        switch (activity.step) {
            case 1:
                Toast.makeText(activity, AppHelper.getOption(activity, "api_lastall"), Toast.LENGTH_LONG).show();
                break;
            case 2:
                activity.restoreData("restore_deleted_news");
                break;
            case 3:
                activity.restoreData("restore_deleted_activities");
                break;
        }
    }
}
