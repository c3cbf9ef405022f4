/*
 * Requests a group's code from the server for the group id passed in the launching intent. The
 * screen closes at once if that id is missing or not positive, or if AppUtils reports the device
 * offline. Otherwise it sets up the toolbar and shows a cancelable spinner dialog. It then reads
 * the stored login id and token from the local database and posts them with the group id to the
 * "snapgroupcode" endpoint through ApiRequest. A GroupCodeCallback receives this activity and the
 * dialog, and an error while preparing or sending shows a toast and closes the screen.
 */
package weltaro.ye.com.sanaunif2.groups;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.ui.click.GroupCodeCallback;
import app.library.AppHelper;
import app.sync.ApiRequest;
import app.sync.AppDatabase;
import navigation.BackClickListener;
import utils.AppUtils;

import java.util.HashMap;

import weltaro.ye.com.sanaunif2.R;

public class GroupCodeActivity extends FragmentActivity {

    /**
     * Fallback for getIntExtra; because it is 0 and ids at or below 0 are rejected in onCreate, an
     * "id" extra that is present but not an int also closes the screen.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * Stays -1 when the intent has no "id" extra, which the guard in onCreate treats like any
     * other invalid id.
     */
    public int groupId = -1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_code);

        if (getIntent().hasExtra("id")) {
            this.groupId = getIntent().getIntExtra("id", DEFAULT_VALUE);
        }
        // The return is needed because finish() only schedules closing; without it onCreate would
        // go on to build views and send a request for a bad id.
        if (this.groupId <= 0) {
            this.finish();
            return;
        } else {
            // Checked before any view or dialog is created, so an offline start shows only the
            // toast.
            if (!AppUtils.isOnline(this)) {
                Toast.makeText(this, getString(R.string.not_connect_internet), Toast.LENGTH_SHORT).show();
                this.finish();
                return;
            }
        }

        // Wrapped so a layout without the back image still reaches the request below; the listener
        // gets this activity and the value 5.
        try {
            final ImageView backImg = (ImageView) findViewById(R.id.toolbar_back_img);
            backImg.setImageResource(R.drawable.ic_menu_back);
            backImg.setVisibility(View.VISIBLE);
            backImg.setOnClickListener(new BackClickListener(this, 5));
        } catch (Exception ignored) {
        }

        TextView tvTitle = findViewById(R.id.toolbar_title);
        tvTitle.setText("\u0643\u0648\u062f \u0627\u0644\u0645\u062c\u0645\u0648\u0639\u0629");

        try {
            // Declared outside the inner try so the error path and the callback can still use it
            // if configuring or showing it fails.
            final ProgressDialog progress = new ProgressDialog(this);
            try {
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                String str = "\u062c\u0627\u0631\u064a \u062c\u0644\u0628 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a....";
                progress.setMessage(str);
                progress.setMax(3);
                progress.setIndeterminate(false);
                progress.setProgress(60);
                progress.setCancelable(true);
                progress.show();
            } catch (Exception ignored) {
            }
            try {
                this.wait();
            } catch (Exception ignored) {
            }

            String auth = AppHelper.buildDateCode();
            AppDatabase appDatabase = new AppDatabase(this);
            final SQLiteDatabase db = appDatabase.getWritableDatabase();
            final String url = AppHelper.buildBaseUrl(this) + "snapgroupcode";
            // Credentials come from the local options table through the same connection opened
            // above, which is closed once they are read.
            final String userId = AppHelper.getOptionFromDb(db, "log_id");
            final String userToken = AppHelper.getOptionFromDb(db, "log_token");
            db.close();
            HashMap<String, String> params = new HashMap<>();
            params.put("log_id", userId);
            params.put("log_token", userToken);
            params.put("android_id", "v8_rejected_from_google");
            params.put("id", String.valueOf(groupId));
            params.put("token", auth);
            params.put("v", String.valueOf(8));
            // Errors while creating or sending the request land in the catch below, which
            // dismisses the dialog before closing so it does not stay over the finishing activity.
            try {
                ApiRequest request = new ApiRequest(this);
                request.url = url;
                request.method = 1;
                request.params = params;
                request.send();
                request.listener = new GroupCodeCallback(this, progress);
            } catch (Exception ex) {
                progress.dismiss();
                Toast.makeText(this,
                        "\u0647\u0646\u0627\u0643 \u062e\u0637\u0623 \u0641\u064a \u062c\u0644\u0628 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u064a\u0631\u062c\u0649 \u0627\u0644\u062a\u0623\u0643\u062f \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0628\u0627\u0644\u0625\u0646\u062a\u0631\u0646\u062a",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception ignored) {
            // Reached by failures before the request block, such as opening the database or
            // reading the options, and ends the screen with the same message.
            Toast.makeText(this,
                    "\u0647\u0646\u0627\u0643 \u062e\u0637\u0623 \u0641\u064a \u062c\u0644\u0628 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u064a\u0631\u062c\u0649 \u0627\u0644\u062a\u0623\u0643\u062f \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0628\u0627\u0644\u0625\u0646\u062a\u0631\u0646\u062a",
                    Toast.LENGTH_SHORT).show();
            this.finish();
        }

    }

}
