/*
 * Serves the tool buttons of the news screen, with one instance per button; the delete button's
 * instance also acts as its own dialog's positive listener. Opening the tools shows five buttons
 * and records toolsExpanded for the next tap. The confirmed delete writes my_news directly, then
 * flags hasChanged and reloads the list from empty.
 */
package newsui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import app.sync.AppDatabase;

import listeners.MultiDismissListener;

import weltaro.ye.com.sanaunif2.R;
import weltaro.ye.com.sanaunif2.news.NewsActivity;

/**
 * The selector picks the job: 0 runs the search, 1 opens or folds the group tools, 2 asks, then
 * marks every message shown (the group's, or all when no group is open) deleted.
 */
public final class FabListener implements View.OnClickListener, DialogInterface.OnClickListener {
    public final int selector;
    public final NewsActivity activity;

    public FabListener(NewsActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (selector) {
            case 0: {
                activity.performSearch();
                break;
            }
            case 1: {
                // toolsExpanded decides which way the tap goes, so it must stay in step with
                // whether the buttons are shown.
                if (activity.toolsExpanded) {
                    activity.collapseTools();
                } else {
                    activity.searchFab.show();
                    activity.getCodeFab.show();
                    activity.specialFab.show();
                    activity.logoutFab.show();
                    activity.deleteFab.show();
                    activity.toolsFab.extend();
                    activity.toolsExpanded = true;
                }
                break;
            }
            default: {
                // 2: "yes" comes back to onClick(DialogInterface, int) below.
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("تأكيد العملية");
                    builder.setMessage("هل تريد بالتأكيد حذف جميع الرسائل ");
                    builder.setPositiveButton("نعم", this);
                    builder.setNegativeButton("لا", MultiDismissListener.newsDismiss);
                    AlertDialog dialog = builder.create();
                    dialog.setIcon(R.mipmap.ic_launcher_foreground);
                    dialog.show();
                } catch (Exception ignored) {
                }
                break;
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 2, confirmed: the rows keep their data, so the restore action can bring them back.
        SQLiteDatabase db = new AppDatabase(activity).getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("n_allow", NewsItem.ALLOW_DELETED);
            // A negative groupId means no group is open. Only rows below ALLOW_LIMIT are touched,
            // so hidden rows keep their value: with groupId 5, rows of group 5 at 0, 1 or 2 become
            // 9, while a row at 8 stays 8.
            if (activity.groupId >= 0) {
                db.update("my_news", values, "n_allow<? and g_id=?", new String[]{String.valueOf(NewsItem.ALLOW_LIMIT), String.valueOf(activity.groupId)});
            } else {
                db.update("my_news", values, "n_allow<?", new String[]{String.valueOf(NewsItem.ALLOW_LIMIT)});
            }
        } catch (Exception ignored) {
        }
        // This is reached even when the update threw, so the connection is released either way.
        db.close();
        // Set whether or not any row was updated.
        activity.hasChanged = true;
        activity.collapseTools();
        // Cleared first so the reload starts from an empty list.
        activity.clearNews();
        activity.loadNews("", 50);
    }
}
