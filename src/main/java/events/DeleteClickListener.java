/*
 * Acts both as the delete button's listener and as the confirm dialog's Yes handler. A tap shows
 * the dialog with this object as the positive listener, and Yes sets a_allow to ALLOW_LIMIT on the
 * row with this id. No uses a shared dismiss listener. After Yes, the screen sets RESULT_OK and
 * finishes whether the update worked or not.
 */
package events;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.View;

import app.sync.AppDatabase;

import listeners.MultiDismissListener;

import weltaro.ye.com.sanaunif2.R;
import weltaro.ye.com.sanaunif2.activities.ActivityViewActivity;

/**
 * The delete button of an activity: asks, then hides the activity (a_allow at ALLOW_LIMIT, which
 * the restore action brings back) and closes the screen with RESULT_OK so the list reloads.
 */
public final class DeleteClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    public final ActivityViewActivity activity;
    /**
     * The a_id of the activity shown on this screen.
     */
    public final int id;

    public DeleteClickListener(ActivityViewActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        // Ignore repeated clicks within one second
        try {
            // lastClickTime lives on the activity, so an accepted tap blocks any other tap checked
            // against it for 1000 ms.
            if (SystemClock.elapsedRealtime() - activity.lastClickTime < 1000L) {
                return;
            }
            activity.lastClickTime = SystemClock.elapsedRealtime();
        } catch (Exception ignored) {
        }
        // If building or showing the dialog fails, the error is swallowed and the tap does
        // nothing.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("تأكيد العملية");
            builder.setMessage("هل تريد بالتأكيد حذف النشاط ");
            // Passing this makes Yes call onClick(DialogInterface, int) below.
            builder.setPositiveButton("نعم", this);
            builder.setNegativeButton("لا", MultiDismissListener.activityViewDismiss);
            AlertDialog dialog = builder.create();
            dialog.setIcon(R.mipmap.ic_launcher_foreground);
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is not checked because this listener is registered only for the positive button.
        SQLiteDatabase db = new AppDatabase(activity).getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            // The row is kept with a_allow set to ALLOW_LIMIT rather than removed.
            values.put("a_allow", ActivityItem.ALLOW_LIMIT);
            db.update("my_activities", values, "a_id=?", new String[]{String.valueOf(id)});
        } catch (Exception ignored) {
        }
        // The close sits outside the try, so it runs even when update throws.
        db.close();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
