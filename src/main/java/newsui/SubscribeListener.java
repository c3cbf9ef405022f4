/*
 * Handles the subscribe and leave-group buttons of the news screen; the leave button's instance
 * also answers its own confirmation dialog. Leaving acts only on the local database and the news
 * media folder. It gathers the file names first, then deletes the messages and the group row, and
 * finally closes the screen with RESULT_OK so the caller gets a result.
 */
package newsui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import app.download.MediaFileManager;
import app.sync.AppDatabase;

import listeners.SimpleDismissListener;

import weltaro.ye.com.sanaunif2.R;
import weltaro.ye.com.sanaunif2.groups.SubscribeActivity;
import weltaro.ye.com.sanaunif2.news.NewsActivity;

/**
 * The selector picks the job: 0 opens the subscribe screen, 1 asks, then leaves the open group:
 * its files, messages and row are removed as SubscribeActivity removes an inactive group, and the
 * screen closes with RESULT_OK. The server is not told.
 */
public final class SubscribeListener implements View.OnClickListener, DialogInterface.OnClickListener {
    public final int selector;
    public final NewsActivity activity;

    public SubscribeListener(NewsActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (selector) {
            case 0: {
                // A plain start, unlike GroupsActivity, which launches this screen for a result;
                // nothing here waits on it.
                activity.startActivity(new Intent(activity, SubscribeActivity.class));
                break;
            }
            default: {
                // 1: "yes" comes back to onClick(DialogInterface, int) below.
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("تأكيد العملية");
                    builder.setMessage("هل تريد بالتأكيد مغادرة المجموعة ");
                    builder.setPositiveButton("نعم", this);
                    builder.setNegativeButton("لا", SimpleDismissListener.newsDismiss);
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
        // 1, confirmed
        String[] group = {String.valueOf(activity.groupId)};
        // The connection is opened outside both try blocks so that it is closed once at the end,
        // whatever fails.
        SQLiteDatabase db = new AppDatabase(activity).getWritableDatabase();
        try {
            // The group image and the message files are both looked for in the news folder.
            MediaFileManager files = new MediaFileManager(activity, "news");
            // The query returns one column from both tables: the group's g_image row first, then
            // one n_file row per message. The same id fills both parameters.
            Cursor c = db.rawQuery("SELECT g_image FROM my_groups where g_id=? union all SELECT n_file FROM my_news where g_id=?", new String[]{group[0], group[0]});
            while (c.moveToNext()) {
                files.deleteFile(c.getString(0));
            }
            c.close();
        } catch (Exception ignored) {
        }
        // The rows are deleted only after their file names were read. Both deletes share one try,
        // so a failure on the messages skips the group row.
        try {
            db.delete("my_news", "g_id=?", group);
            db.delete("my_groups", "g_id=?", group);
        } catch (Exception ignored) {
        }
        db.close();
        activity.setResult(Activity.RESULT_OK, new Intent());
        activity.finish();
    }
}
