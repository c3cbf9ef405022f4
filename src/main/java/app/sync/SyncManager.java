/*
 * Loads the app's local SQLite tables from JSON, once from a bundled raw resource in
 * loadInitialData, and from the server in fetchAll, which posts a SnapStartRequest to the
 * snapstart endpoint and passes the open database and dialog to SyncResponseHandler and
 * SyncErrorHandler. Each save method takes one JSON section and merges it record by record: in
 * most of them an unknown id is inserted only when active is 1, and a stored one is updated when
 * active is 1 and deleted otherwise. Where rows name image files, replaced or orphaned files are
 * removed through MediaFileManager. runCommands applies a commands section of SQL statements and
 * file deletions. status.startCheck is the shared switch: 5 marks a load or fetch in progress and
 * makes both entry points return at once, while 8 or 99 makes the save methods and runCommands
 * return at entry, and most of them also stop between records.
 */
package app.sync;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;

import weltaro.ye.com.sanaunif2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import database.DatabaseQueries;
import app.download.MediaFileManager;
import app.library.AppHelper;
import utils.AppUtils;

public final class SyncManager {

    /**
     * Holds the shared run state: startCheck is read at the top of every public method here, and
     * lastRead keeps the SystemClock.elapsedRealtime() value of the last pull fetchAll started,
     * which its throttle uses.
     */
    public final SyncSettings status;
    public final Context context;

    /**
     * In-flight marker for fetchAll: set to 5 right before the request is built, and back to 0
     * when the request cannot be sent or the throttle stops a pull; while it is 5, fetchAll
     * returns without doing anything.
     */
    public int syncState;

    /**
     * syncState starts at 0 so the first fetchAll is not blocked by it.
     */
    public SyncManager(Context context_) {
        context = context_;
        syncState = 0;
        status = new SyncSettings(context);
    }

    /**
     * Seeds the tables from the bundled JSON resource the first time the app runs. Returns true
     * when api_lastall already holds a value or the resource was parsed and written. Returns false
     * when a run is active (startCheck 5 or 99), the resource reads as empty, or its JSON cannot
     * be parsed. It works synchronously on the calling thread and shows a spinner meanwhile.
     */
    public final boolean loadInitialData() {

        try {
            // 5 is the value this method and fetchAll set while they work, so a second call during
            // a run is refused.
            if (status.startCheck == 5) return false;
            if (status.startCheck == 99) return false;
        } catch (Exception ignore) {
        }

        // Kept so the startCheck in force before this call can be put back at the end, instead of
        // leaving the 5 set below.
        int lastScreen = status.startCheck;
        // A non-empty api_lastall means the seed already ran, because this method stores "x" there
        // when it finishes; only an empty value leads on to loading. This early return leaves
        // startCheck untouched.
        if (!AppHelper.getOption(context, "api_lastall").equals("")) {
            return true;
        }

        boolean res = true;
        // Marks the run as busy for fetchAll and for a second call here; the save methods below
        // stop only on 8 or 99, so 5 does not hold them back.
        status.setStartCheck(5);
        // The dialog is cancelable, but no cancel listener is set, so cancelling it does not stop
        // the loading.
        ProgressDialog pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("جاري تجهيز التطبيق....");
        pd.setMax(3);
        pd.setIndeterminate(false);
        pd.setProgress(60);
        pd.setCancelable(true);
        pd.show();

        // the bundled initial data is stored as a raw resource
        String init_data_str = "";
        // The whole resource is read into one buffer sized by available() and decoded as UTF-8; on
        // IOException the text stays empty and the method returns false without touching the
        // database.
        try {
            InputStream is = context.getResources().openRawResource(R.raw.ic_launcher);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            init_data_str = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // An empty resource skips all loading but still restores startCheck and closes the dialog
        // below.
        if (!init_data_str.equals("")) {

            // Each section is kept as raw JSON text; a key missing from the resource leaves its
            // text empty, and the matching save call is skipped.
            String str_commands = "";
            String str_heads = "";
            String str_years = "";
            String str_faculties = "";
            String str_centers = "";
            String str_majors = "";
            String str_systems = "";
            String str_plans = "";
            String str_calendars = "";
            String str_rules = "";
            String str_libraries = "";
            String str_catalogs = "";
            String str_activities = "";

            boolean parsed = true;
            try {
                // With org.json, getString returns a nested array or object as its JSON text,
                // which each save method then parses again.
                final JSONObject json = new JSONObject(init_data_str);

                if (json.has("commands")) str_commands = json.getString("commands");
                if (json.has("heads")) str_heads = json.getString("heads");
                if (json.has("years")) str_years = json.getString("years");
                if (json.has("faculties")) str_faculties = json.getString("faculties");
                if (json.has("centers")) str_centers = json.getString("centers");
                if (json.has("majors")) str_majors = json.getString("majors");
                if (json.has("systems")) str_systems = json.getString("systems");
                if (json.has("plans")) str_plans = json.getString("plans");
                if (json.has("calendars")) str_calendars = json.getString("calendars");
                if (json.has("rules")) str_rules = json.getString("rules");
                if (json.has("libraries")) str_libraries = json.getString("libraries");
                if (json.has("catalogs")) str_catalogs = json.getString("catalogs");
                if (json.has("activities")) str_activities = json.getString("activities");
            } catch (JSONException e) {
                // A parse error anywhere writes nothing at all, since parsed becomes false before
                // the database is opened.
                e.printStackTrace();
                parsed = false;
            }

            if (parsed) {

                // One writable connection is shared by every save call below and closed after the
                // last step.
                SQLiteDatabase database = new AppDatabase(context).getWritableDatabase();

                // An exact "[]" counts as no data, the same as a missing key, so an empty section
                // never starts a save call; any other text, even "[ ]", is passed on.
                if (str_commands.contentEquals("[]")) str_commands = "";
                if (str_heads.contentEquals("[]")) str_heads = "";
                if (str_years.contentEquals("[]")) str_years = "";
                if (str_faculties.contentEquals("[]")) str_faculties = "";
                if (str_centers.contentEquals("[]")) str_centers = "";
                if (str_majors.contentEquals("[]")) str_majors = "";
                if (str_systems.contentEquals("[]")) str_systems = "";
                if (str_plans.contentEquals("[]")) str_plans = "";
                if (str_calendars.contentEquals("[]")) str_calendars = "";
                if (str_rules.contentEquals("[]")) str_rules = "";
                if (str_libraries.contentEquals("[]")) str_libraries = "";
                if (str_catalogs.contentEquals("[]")) str_catalogs = "";
                if (str_activities.contentEquals("[]")) str_activities = "";

                // runCommands goes first, so its SQL and file deletions take effect before any
                // section is written; the other sections follow in this fixed order, and each
                // checks startCheck again itself.
                if (!str_commands.equals("")) runCommands(database, str_commands);
                if (!str_heads.equals("")) saveHeads(database, str_heads);
                if (!str_years.equals("")) saveYears(database, str_years);
                if (!str_faculties.equals("")) saveFaculties(database, str_faculties);
                if (!str_centers.equals("")) saveCenters(database, str_centers);
                if (!str_majors.equals("")) saveMajors(database, str_majors);
                if (!str_systems.equals("")) saveSystems(database, str_systems);
                if (!str_plans.equals("")) savePlans(database, str_plans);
                if (!str_calendars.equals("")) saveCalendars(database, str_calendars);
                if (!str_rules.equals("")) saveRules(database, str_rules);
                if (!str_libraries.equals("")) saveLibraries(database, str_libraries);
                if (!str_catalogs.equals("")) saveCatalogs(database, str_catalogs);
                if (!str_activities.equals("")) saveActivities(database, str_activities);

                // Sets api_lastall to "x": non-empty, so later calls to this method return true at
                // once, while fetchAll maps "x" to an empty last value. update only changes an
                // existing my_options row with that key; if there is none, nothing is stored.
                ContentValues cv = new ContentValues();
                cv.put("o_value", "x");
                database.update("my_options", cv, "o_key='api_lastall'", null);

                // Closed here only; the save methods use the connection they are given and never
                // close it.
                database.close();

            } else res = false;

        } else res = false;


        // Restores the caller's startCheck on every path past the busy mark, including an
        // unreadable resource or bad JSON, and closes the spinner.
        status.setStartCheck(lastScreen);
        pd.cancel();

        return res;
    }

    /**
     * Starts one background pull of server changes. It returns without sending when a run is
     * active (startCheck 5 or 99, or syncState 5), when the device is offline (startCheck becomes
     * 9), or when the previous pull began too recently. Otherwise it posts a SnapStartRequest and
     * returns at once; the reply reaches SyncResponseHandler or SyncErrorHandler, which receive
     * the still-open database and the dialog. withShowProgress decides whether that dialog is
     * shown here and is passed on to both handlers.
     */
    public final void fetchAll(boolean withShowProgress) {

        Log.i("isCheck", "StartA");

        try {
            // 5 covers both this method and loadInitialData running; syncState 5 means a pull sent
            // from here has not been cleared yet.
            if (status.startCheck == 5) return;
            if (status.startCheck == 99) return;
            if (syncState == 5) return;
        } catch (Exception ignore) {
        }

        // Restored on the throttle return below and handed to SyncCancelListener.
        int lastScreen = status.startCheck;
        Log.i("isCheck", "Start");

        // Every early return from here on closes this connection; on the sending path it stays
        // open and is handed to both handlers.
        SQLiteDatabase database = new AppDatabase(context).getWritableDatabase();

        String last_all = AppHelper.getOptionFromDb(database, "api_lastall");
        // Highest stored news id, sent as "id"; null when the table has no matching row.
        String get_news_max = DatabaseQueries.getField(database, "my_news", "max(n_id)", "n_id>0");
        if (get_news_max == null) get_news_max = "";
        // A maximum of exactly "1" is sent as empty, the same as no news at all: with only id 1
        // stored, id is ""; with 1 and 4 stored, id is "4".
        if (get_news_max.contentEquals("1")) get_news_max = "";
        // Sent as "groups" through the list's toString(), for example "[2, 5]".
        ArrayList groupIds = DatabaseQueries.getGroupIds(context);
        // Highest stored activity id, sent as "ac_id"; empty when there is none. Unlike the news
        // id, a maximum of 1 is sent as is.
        String get_act_max = DatabaseQueries.getField(database, "my_activities", "max(a_id)", "a_id>0");
        if (get_act_max == null) get_act_max = "";
        Log.i("max", get_act_max);

        // Both an empty api_lastall and the "x" written by loadInitialData give an empty last; any
        // other value has its spaces turned into underscores, so "12 30" is sent as "12_30".
        String get_last = (
                (last_all.equals("") || last_all.contentEquals("x"))
        ) ? "" : last_all.replace(" ", "_");

        // Marked busy before the connectivity test, so an offline device is left at 9 rather than
        // at the earlier value.
        status.setStartCheck(5);

        // The connectivity test comes after api_lastall and the maxima are read, so the database
        // is already open and is closed on this return.
        if (!AppUtils.isOnline(context)) {
            Log.i("isCheck", "not internet connected");
            status.setStartCheck(9);
            database.close();
            return;
        }

        try {
            // Throttle: a pull within run_delay of the previous one is dropped. With lastRead
            // 100000 and now 140000, m is 40000. That is below 60000, so the call returns when a
            // last value exists. It is at or above the 30000 used when last is empty, so a first
            // pull goes ahead.
            if (status.lastRead > 0) {
                Log.i("getLastGetData", String.valueOf(status.lastRead));
                long run_delay = 60 * 1000;
                if (get_last.equals("")) {
                    run_delay = 30 * 1000;
                }
                long m = (SystemClock.elapsedRealtime() - status.lastRead);
                if (m < run_delay) {
                    syncState = 0;
                    status.setStartCheck(lastScreen);
                    Log.i("isCheck", "waitMinute");
                    database.close();
                    return;
                }
            }
            // lastRead and the api_last_read option take the new start time before the request is
            // even built, so a pull that then fails still counts for the throttle.
            long now = SystemClock.elapsedRealtime();
            if (status.lastRead != now) {
                AppHelper.setOption(status.context, "api_last_read", String.valueOf(now));
            }
            status.lastRead = now;
            Log.i("isCheck", "setLastGetData");
        } catch (Exception ignore) {
        }

        // Set before the request exists; within this method only the failure branch below clears
        // it.
        syncState = 5;
        ProgressDialog progressDialog = new ProgressDialog(context);
        Log.i("isCheck", "withShowProgress");
        // When withShowProgress is false the dialog is created but never shown, and the same
        // object still goes to both handlers.
        if (withShowProgress) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // With no last value the same preparing text as loadInitialData is shown, otherwise a
            // fetching text.
            progressDialog.setMessage((!get_last.equals("")) ? "جاري جلب البيانات...." : "جاري تجهيز التطبيق....");
            progressDialog.setMax(3);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(60);
            progressDialog.setCancelable(true);
            progressDialog.show();
            // Cancelling the dialog calls SyncCancelListener with this manager and the startCheck
            // saved above.
            progressDialog.setOnCancelListener(new SyncCancelListener(this, lastScreen));
            try {
                this.wait();
            } catch (Exception ignore) {
            }
        }

        // Built once per pull and sent as "token" alongside log_id and log_token.
        final String apiToken = AppHelper.buildDateCode();
        Log.i("apiToken", apiToken);

        // log_id and log_token are read from my_options through the same open connection and sent
        // unchanged.
        final String logId = AppHelper.getOptionFromDb(database, "log_id");
        final String logToken = AppHelper.getOptionFromDb(database, "log_token");

        // The endpoint is the base from AppHelper.buildBaseUrl with "snapstart" appended.
        String url = AppHelper.buildBaseUrl(context) + "snapstart";

        Log.i("snapall_url", url);
        Log.i("get_last", get_last);

        try {

            // POST field mapping: last is the cleaned api_lastall, id the news maximum, groups the
            // group id list, ac_id the activity maximum and token the value built above.
            ApiRequest.SnapStartRequest apiRequest = new ApiRequest.SnapStartRequest(
                    url,
                    new SyncResponseHandler(this, database, withShowProgress, progressDialog),
                    new SyncErrorHandler(this, database, withShowProgress, progressDialog),
                    logId,
                    logToken,
                    get_last,
                    get_news_max,
                    groupIds,
                    get_act_max,
                    apiToken
            );

            // Same 20000 timeout policy as ApiRequest.send().
            apiRequest.setRetryPolicy(new network.TimeoutRetryPolicy(20000));
            // A new queue is made for this request; the call returns right away and the handlers
            // run when Volley answers.
            com.android.volley.toolbox.Volley.newRequestQueue(context).add(apiRequest);

        } catch (Exception ex) {

            try {
                // A message mentioning "SSL" is recorded through setAlertError("SSL"); other
                // messages only reach the log.
                final String str = ex.getMessage();
                if (str != null) {
                    if (!str.equals("")) {
                        if (str.contains("SSL")) status.setAlertError("SSL");
                    }
                }
            } catch (Exception ignore) {
            }

            Log.i("isCheck_F", String.valueOf(ex.getMessage()));
            // Failure path: startCheck becomes 9, syncState goes back to 0 so the next call may
            // try again, the connection is closed and the dialog dismissed.
            status.setStartCheck(9);
            syncState = 0;
            database.close();

            // dismiss is called only when the dialog was shown.
            if (withShowProgress) progressDialog.dismiss();
            ex.printStackTrace();
        }

    }

    /**
     * Merges the activities section, a JSON array of objects, into my_activities keyed by a_id. A
     * record needs an id above 0 and a non-empty name; others are ignored. The stored image file
     * is deleted when the record is removed or brings a different or empty image. A newly inserted
     * row gets a_allow 1, while updates leave a_allow as it was, since the update values do not
     * carry it.
     */
    public final void saveActivities(SQLiteDatabase database, String result) {

        try {
            // 8 or 99 stops the method before any work; the same test runs before each record, so
            // a flag set during the loop leaves the records already written in place.
            if (status.startCheck == 8) return;
            if (status.startCheck == 99) return;
        } catch (Exception ignore) {
        }

        if (!result.equals("")) {

            int o_id = 0;
            String o_name = "";
            int f_id = 0;
            String o_group = "";
            String o_type = "";
            long o_sdate = 0L;
            long o_edate = 0L;
            String o_time = "";
            String o_target = "";
            String o_image = "";
            String o_format = "";
            String o_info = "";
            int o_active = 0;
            String o_old_image;
            String o_new_image;
            // Created at most once per call and only when a stored row has an image, so sections
            // without images never build one.
            MediaFileManager minfo = null;

            try {
                JSONArray jsonArray = new JSONArray(result);
                // Array order is kept: if one id appears twice, the later record wins, since it
                // updates or deletes what the earlier one wrote.
                for (int i = 0; i < jsonArray.length(); i++) {

                    if (status.startCheck == 8) break;
                    if (status.startCheck == 99) break;

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Every field is reset for each record, so a key missing from one object never
                    // inherits the previous object's value.
                    o_id = 0;
                    o_name = "";
                    f_id = 0;
                    o_group = "";
                    o_type = "";
                    o_sdate = 0L;
                    o_edate = 0L;
                    o_time = "";
                    o_target = "";
                    o_image = "";
                    o_format = "";
                    o_info = "";
                    o_active = 0;
                    // Keys are matched one by one and unknown keys are ignored. An empty object {}
                    // makes names() null, so requireNonNull throws NullPointerException; the
                    // JSONException catch below does not handle it, and it leaves the method.
                    for (int j = 0; j < Objects.requireNonNull(jsonObject.names()).length(); j++) {
                        String jTag = Objects.requireNonNull(jsonObject.names()).get(j).toString();
                        if (jTag.contentEquals("id")) {
                            // A value that cannot be read as a number makes getInt or getLong
                            // throw JSONException; the catch sits outside the loop, so the rest of
                            // the array is skipped while rows already written remain.
                            o_id = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("name")) {
                            o_name = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("faculty_id")) {
                            f_id = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("group")) {
                            o_group = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("type")) {
                            o_type = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("date")) {
                            o_sdate = jsonObject.getLong(jTag);
                        } else if (jTag.contentEquals("date_to")) {
                            o_edate = jsonObject.getLong(jTag);
                        } else if (jTag.contentEquals("time")) {
                            o_time = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("target")) {
                            o_target = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("image")) {
                            o_image = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("format")) {
                            o_format = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("info_json")) {
                            o_info = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("active")) {
                            o_active = jsonObject.getInt(jTag);
                            // Anything but 1 counts as inactive: 2 or -1 become 0 and lead to
                            // removal below.
                            if (o_active != 1) o_active = 0;
                        }
                    }
                    // A record failing this check is skipped without touching any stored row, even
                    // when it is inactive.
                    if (o_id > 0 && !o_name.equals("")) {
                        ContentValues cv = new ContentValues();
                        cv.put("a_id", o_id);
                        cv.put("f_id", f_id);
                        cv.put("a_name", o_name);
                        cv.put("a_group", o_group);
                        cv.put("a_type", o_type);
                        cv.put("a_date", o_sdate);
                        cv.put("a_date_to", o_edate);
                        cv.put("a_time", o_time);
                        cv.put("a_target", o_target);
                        cv.put("a_image", o_image);
                        cv.put("a_format", o_format);
                        cv.put("a_info", o_info);
                        // getField returning "" or "0" is treated as no stored row.
                        String get_n = DatabaseQueries.getField(database, "my_activities", "a_id", "a_id=" + o_id);
                        if (get_n.equals("") || get_n.contentEquals("0")) {
                            // An inactive record that is not stored yet is simply dropped; a_allow
                            // is set only for new rows.
                            if (o_active == 1) {
                                cv.put("a_allow", 1);
                                try {
                                    database.insert("my_activities", null, cv);
                                } catch (Exception ignore) {
                                }
                            }
                        } else {
                            // Reset for each record, so an image read for an earlier record is
                            // never deleted for this one.
                            o_old_image = "";
                            try {
                                o_old_image = DatabaseQueries.getField(database, "my_activities", "a_image", "a_id=" + o_id);
                                // If getField throws, o_old_image stays empty and no file is
                                // deleted for this record, while the row is still updated or
                                // removed.
                                if (!o_old_image.equals("") && minfo == null) {
                                    minfo = new MediaFileManager(context, "activities");
                                }
                            } catch (Exception ignore) {
                            }
                            if (o_active == 1) {
                                try {
                                    if (!o_old_image.equals("") && minfo != null) {
                                        o_new_image = o_image;
                                        // The old file goes when the new image is empty or has
                                        // another name: old "a.jpg" with new "b.jpg" deletes
                                        // a.jpg, while the same name keeps it.
                                        if (o_new_image.equals("") || !o_old_image.contentEquals(o_new_image)) {
                                            minfo.deleteFile(o_old_image);
                                        }
                                    }
                                } catch (Exception ignore) {
                                }
                                try {
                                    // The row is updated after the file step; a failed file delete
                                    // does not stop the update, since each step has its own catch.
                                    database.update("my_activities", cv, "a_id=" + o_id, null);
                                } catch (Exception ignore) {
                                }
                            } else {
                                // Inactive stored record: its image file and then its row are
                                // removed.
                                try {
                                    if (!o_old_image.equals("") && minfo != null) {
                                        minfo.deleteFile(o_old_image);
                                    }
                                } catch (Exception ignore) {
                                }
                                try {
                                    database.delete("my_activities", "a_id=" + o_id, null);
                                } catch (Exception ignore) {
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Only parse errors are caught here; the database calls each carry their own
                // catch, so one failed insert does not stop the loop.
                e.printStackTrace();
            }

        }

    }

    /**
     * Merges the calendars section into my_calendars keyed by c_id, with y_id linking a year.
     * Records need an id above 0 and a name. There are no files to clean up, so each record is
     * inserted when active, updated when active, or deleted when inactive.
     */
    public final void saveCalendars(SQLiteDatabase database, String result) {

        try {
            if (status.startCheck == 8) return;
            if (status.startCheck == 99) return;
        } catch (Exception ignore) {
        }

        if (!result.equals("")) {

            int o_id = 0;
            int y_id = 0;
            String o_name = "";
            String o_info = "";
            int o_active = 0;

            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {

                    if (status.startCheck == 8) break;
                    if (status.startCheck == 99) break;

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    o_id = 0;
                    y_id = 0;
                    o_name = "";
                    o_info = "";
                    o_active = 0;
                    // Same per-key parsing as saveActivities; a value that cannot be read as a
                    // number ends the loop for the remaining records.
                    for (int j = 0; j < Objects.requireNonNull(jsonObject.names()).length(); j++) {
                        String jTag = Objects.requireNonNull(jsonObject.names()).get(j).toString();
                        if (jTag.contentEquals("id")) {
                            o_id = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("name")) {
                            o_name = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("year_id")) {
                            y_id = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("info_json")) {
                            o_info = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("active")) {
                            o_active = jsonObject.getInt(jTag);
                            if (o_active != 1) o_active = 0;
                        }
                    }
                    if (o_id > 0 && !o_name.equals("")) {
                        ContentValues cv = new ContentValues();
                        cv.put("c_id", o_id);
                        cv.put("y_id", y_id);
                        cv.put("c_name", o_name);
                        cv.put("c_info", o_info);
                        String get_n = DatabaseQueries.getField(database, "my_calendars", "c_id", "c_id=" + o_id);
                        if (get_n.equals("") || get_n.contentEquals("0")) {
                            if (o_active == 1) {
                                try {
                                    database.insert("my_calendars", null, cv);
                                } catch (Exception ignore) {
                                }
                            }
                        } else {
                            if (o_active == 1) {
                                try {
                                    database.update("my_calendars", cv, "c_id=" + o_id, null);
                                } catch (Exception ignore) {
                                }
                            } else {
                                try {
                                    database.delete("my_calendars", "c_id=" + o_id, null);
                                } catch (Exception ignore) {
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Merges the catalogs section, which is a JSON object mapping each key to a display name
     * rather than an array. A name that is empty or "#" deletes the row with that c_key; any other
     * name is inserted or updated by key, and c_image is always written empty. There is no active
     * flag and no per-record startCheck test, so once started it runs through every key unless an
     * error stops it.
     */
    public final void saveCatalogs(SQLiteDatabase database, String result) {

        try {
            if (status.startCheck == 8) return;
            if (status.startCheck == 99) return;
        } catch (Exception ignore) {
        }

        if (!result.equals("")) {
            String o_tag;
            String o_name;
            try {
                final JSONObject jsonObject = new JSONObject(result);
                // An empty object is skipped here, which also keeps names() from being null in the
                // loop.
                if (jsonObject.length() >= 1) {
                    for (int i = 0; i < Objects.requireNonNull(jsonObject.names()).length(); i++) {

                        o_tag = Objects.requireNonNull(jsonObject.names()).get(i).toString();
                        o_name = jsonObject.getString(o_tag);
                        // an empty or "#" name removes the catalog
                        if (o_name.equals("") || o_name.contentEquals("#")) {
                            // An empty key deletes nothing and is skipped.
                            if (!o_tag.equals("")) {
                                try {
                                    database.delete("my_catalogs", "c_key=?", new String[]{o_tag});
                                } catch (Exception ignore) {
                                }
                            }
                            continue;
                        }
                        // An existing row is looked up by key rather than by id, because catalog
                        // entries carry no id.
                        ContentValues cv = new ContentValues();
                        cv.put("c_key", o_tag);
                        cv.put("c_name", o_name);
                        cv.put("c_image", "");
                        // The key is quoted with sqlEscapeString because it is text placed
                        // straight into the where clause; the c_id found is then used for the
                        // update.
                        String get_n = DatabaseQueries.getField(database, "my_catalogs", "c_id", "c_key=" + DatabaseUtils.sqlEscapeString(o_tag));
                        if (get_n.equals("") || get_n.contentEquals("0")) {
                            try {
                                database.insert("my_catalogs", null, cv);
                            } catch (Exception ignore) {
                            }
                        } else {
                            try {
                                // get_n is the stored c_id text, used directly in the where
                                // clause.
                                database.update("my_catalogs", cv, "c_id=" + get_n, null);
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Merges the centers section into my_centers keyed by c_id, following saveActivities: an id
     * above 0 and a name are required, a record is inserted only when active and otherwise updated
     * or deleted, and the stored image file is removed when the row goes or its image changes.
     * Files live under the "centers" folder of MediaFileManager.
     */
    public final void saveCenters(SQLiteDatabase database, String result) {

        try {
            if (status.startCheck == 8) return;
            if (status.startCheck == 99) return;
        } catch (Exception ignore) {
        }

        if (!result.equals("")) {

            int o_id = 0;
            int o_order = 0;
            String o_name = "";
            String o_date = "";
            String o_image = "";
            String o_info = "";
            int o_active = 0;
            String o_old_image;
            String o_new_image;
            MediaFileManager minfo = null;

            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {

                    if (status.startCheck == 8) break;
                    if (status.startCheck == 99) break;

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    o_id = 0;
                    o_order = 0;
                    o_name = "";
                    o_date = "";
                    o_image = "";
                    o_info = "";
                    o_active = 0;
                    for (int j = 0; j < Objects.requireNonNull(jsonObject.names()).length(); j++) {
                        String jTag = Objects.requireNonNull(jsonObject.names()).get(j).toString();
                        if (jTag.contentEquals("id")) {
                            o_id = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("order")) {
                            o_order = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("name")) {
                            o_name = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("date")) {
                            o_date = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("image")) {
                            o_image = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("info_json")) {
                            o_info = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("active")) {
                            o_active = jsonObject.getInt(jTag);
                            if (o_active != 1) o_active = 0;
                        }
                    }
                    if (o_id > 0 && !o_name.equals("")) {
                        ContentValues cv = new ContentValues();
                        cv.put("c_id", o_id);
                        cv.put("c_order", o_order);
                        cv.put("c_name", o_name);
                        cv.put("c_date", o_date);
                        cv.put("c_image", o_image);
                        cv.put("c_info", o_info);
                        String get_n = DatabaseQueries.getField(database, "my_centers", "c_id", "c_id=" + o_id);
                        if (get_n.equals("") || get_n.contentEquals("0")) {
                            if (o_active == 1) {
                                try {
                                    database.insert("my_centers", null, cv);
                                } catch (Exception ignore) {
                                }
                            }
                        } else {
                            o_old_image = "";
                            try {
                                o_old_image = DatabaseQueries.getField(database, "my_centers", "c_image", "c_id=" + o_id);
                                if (!o_old_image.equals("") && minfo == null) {
                                    minfo = new MediaFileManager(context, "centers");
                                }
                            } catch (Exception ignore) {
                            }
                            if (o_active == 1) {
                                try {
                                    if (!o_old_image.equals("") && minfo != null) {
                                        o_new_image = o_image;
                                        // Example: a stored "x.png" with an incoming "" removes
                                        // x.png, and the row is then updated with an empty
                                        // c_image.
                                        if (o_new_image.equals("") || !o_old_image.contentEquals(o_new_image)) {
                                            minfo.deleteFile(o_old_image);
                                        }
                                    }
                                } catch (Exception ignore) {
                                }
                                try {
                                    database.update("my_centers", cv, "c_id=" + o_id, null);
                                } catch (Exception ignore) {
                                }
                            } else {
                                try {
                                    if (!o_old_image.equals("") && minfo != null) {
                                        minfo.deleteFile(o_old_image);
                                    }
                                } catch (Exception ignore) {
                                }
                                try {
                                    database.delete("my_centers", "c_id=" + o_id, null);
                                } catch (Exception ignore) {
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Applies the commands section, an array of objects with type, query and other. Type "files"
     * deletes a file or folder named by other under the app's Android/data folder on external
     * storage; type "db" runs query as SQL on the given database. Records with an empty type or
     * query, or another type, do nothing.
     */
    public final void runCommands(SQLiteDatabase database, String result) {

        try {
            // Checked at entry and before every command, so a flag set while commands run stops
            // the rest.
            if (status.startCheck == 8) return;
            if (status.startCheck == 99) return;
        } catch (Exception ignore) {
        }

        String o_type;
        String o_query;
        String o_other;
        if (!result.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                // Commands run in array order, so a later command sees the effect of an earlier
                // one.
                for (int i = 0; i < jsonArray.length(); i++) {

                    if (status.startCheck == 8) break;
                    if (status.startCheck == 99) break;

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    o_type = "";
                    o_query = "";
                    o_other = "";
                    for (int j = 0; j < Objects.requireNonNull(jsonObject.names()).length(); j++) {
                        // Null names are skipped before toString() is called on them.
                        if (Objects.requireNonNull(jsonObject.names()).get(j) == null) continue;
                        String jTag = Objects.requireNonNull(jsonObject.names()).get(j).toString();
                        if (jTag.contentEquals("type")) {
                            o_type = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("query")) {
                            o_query = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("other")) {
                            o_other = jsonObject.getString(jTag);
                        }
                    }
                    // A record lacking type or query is skipped; other is needed only by the file
                    // commands.
                    if (o_type.equals("") || o_query.equals("")) continue;
                    if (o_type.contentEquals("files")) {
                        // The base is the external storage path plus /Android/data/ plus the
                        // package name, and other is a path relative to it.
                        String path = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + context.getPackageName();
                        // && binds tighter than ||, so this reads (delete_file and other
                        // non-empty) or (delete_dir and other non-empty); any other query value
                        // does nothing.
                        if (o_query.contentEquals("delete_file") && !o_other.equals("")
                                || o_query.contentEquals("delete_dir") && !o_other.equals("")) {
                            // other may contain slashes to reach into subfolders, so "cache/x.tmp"
                            // names a file inside the base's cache folder.
                            final File file = new File(path + "/" + o_other);
                            // A target whose canonical path is not strictly below the base is
                            // skipped: "../x" resolves outside it, and "." resolves to the base
                            // itself, which does not start with base plus a separator.
                            if (!isInsideFolder(new File(path), file)) continue;
                            boolean exists;
                            try {
                                exists = file.exists();
                            } catch (Exception ex) {
                                exists = false;
                            }
                            // A target that does not exist, or whose existence check throws, is
                            // left alone.
                            if (exists) {
                                try {
                                    // delete_dir empties the folder first: delete removes only an empty one
                                    if (o_query.contentEquals("delete_dir")) deleteContents(file);
                                    // File.delete() reports failure by returning false, not by
                                    // throwing, so the fallbacks below run only on an exception
                                    // such as a SecurityException.
                                    file.delete();
                                } catch (Exception ex) {
                                    // A second delete attempt, then deleteOnExit as the last
                                    // resort.
                                    try {
                                        file.delete();
                                    } catch (Exception ex2) {
                                        try {
                                            file.deleteOnExit();
                                        } catch (Exception ignore) {
                                        }
                                    }
                                }
                            }
                        }
                    } else if (o_type.contentEquals("db")) {
                        // The statement runs as given; an SQLException is not a JSONException, so
                        // it leaves this method and the remaining commands are not run.
                        database.execSQL(o_query);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /** Deletes what a folder holds; a link that leads outside it is removed, not followed. */
    private static void deleteContents(File folder) {
        File[] files = folder.listFiles();
        // listFiles() returns null for a plain file or an unreadable folder, which ends the
        // recursion.
        if (files == null) return;
        for (File file : files) {
            // Each entry is deleted after its own contents, so folders are already empty when
            // their delete() runs.
            if (isInsideFolder(folder, file)) deleteContents(file);
            file.delete();
        }
    }

    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links. The separator appended
     * to the base keeps a sibling such as base "/a/b" and file "/a/bc" from matching, and keeps
     * the base itself from counting as inside. Any IOException answers false.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Merges the faculties section into my_faculties keyed by f_id, removing replaced or orphaned
     * images under the "faculties" folder. Unlike most sections, only a non-empty name is
     * required, so a record without an id is stored with f_id 0.
     */
    public final void saveFaculties(SQLiteDatabase database, String result) {

        try {
            if (status.startCheck == 8) return;
            if (status.startCheck == 99) return;
        } catch (Exception ignore) {
        }

        int o_id = 0;
        int o_order = 0;
        String o_name = "";
        String o_date = "";
        String o_image = "";
        String o_info = "";
        int o_active = 0;
        String o_old_image;
        String o_new_image;
        MediaFileManager minfo = null;

        if (!result.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {

                    if (status.startCheck == 8) break;
                    if (status.startCheck == 99) break;

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    o_id = 0;
                    o_order = 0;
                    o_name = "";
                    o_date = "";
                    o_image = "";
                    o_info = "";
                    o_active = 0;
                    for (int j = 0; j < Objects.requireNonNull(jsonObject.names()).length(); j++) {
                        String jTag = Objects.requireNonNull(jsonObject.names()).get(j).toString();
                        if (jTag.contentEquals("id")) {
                            o_id = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("order")) {
                            o_order = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("name")) {
                            o_name = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("date")) {
                            o_date = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("image")) {
                            o_image = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("info_json")) {
                            o_info = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("active")) {
                            o_active = jsonObject.getInt(jTag);
                            if (o_active != 1) o_active = 0;
                        }
                    }
                    // Records with id 0 are accepted here; their lookup and update use "f_id=0".
                    if (!o_name.equals("")) {
                        ContentValues cv = new ContentValues();
                        cv.put("f_id", o_id);
                        cv.put("f_order", o_order);
                        cv.put("f_name", o_name);
                        cv.put("f_date", o_date);
                        cv.put("f_image", o_image);
                        cv.put("f_info", o_info);
                        // Presence is judged by the stored f_name: a row whose f_name is empty or
                        // "0" counts as absent, so an active record is inserted again rather than
                        // updated.
                        String get_n = DatabaseQueries.getField(database, "my_faculties", "f_name", "f_id=" + o_id);
                        if (get_n.equals("") || get_n.contentEquals("0")) {
                            if (o_active == 1) {
                                try {
                                    database.insert("my_faculties", null, cv);
                                } catch (Exception ignore) {
                                }
                            }
                        } else {
                            o_old_image = "";
                            try {
                                o_old_image = DatabaseQueries.getField(database, "my_faculties", "f_image", "f_id=" + o_id);
                                if (!o_old_image.equals("") && minfo == null) {
                                    minfo = new MediaFileManager(context, "faculties");
                                }
                            } catch (Exception ignore) {
                            }
                            if (o_active == 1) {
                                try {
                                    if (!o_old_image.equals("") && minfo != null) {
                                        o_new_image = o_image;
                                        if (o_new_image.equals("") || !o_old_image.contentEquals(o_new_image)) {
                                            minfo.deleteFile(o_old_image);
                                        }
                                    }
                                } catch (Exception ignore) {
                                }
                                try {
                                    database.update("my_faculties", cv, "f_id=" + o_id, null);
                                } catch (Exception ignore) {
                                }
                            } else {
                                try {
                                    if (!o_old_image.equals("") && minfo != null) {
                                        minfo.deleteFile(o_old_image);
                                    }
                                } catch (Exception ignore) {
                                }
                                try {
                                    database.delete("my_faculties", "f_id=" + o_id, null);
                                } catch (Exception ignore) {
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Merges the heads section. Records need an id above 0 and non-empty key and main. A record
     * whose main is "options" becomes an app option in my_options keyed by o_key; every other
     * record goes to my_heads keyed by h_id. In both tables an inactive record is deleted if
     * stored and skipped otherwise.
     */
    public final void saveHeads(SQLiteDatabase database, String result) {

        try {
            if (status.startCheck == 8) return;
            if (status.startCheck == 99) return;
        } catch (Exception ignore) {
        }

        // Declared without values; each is set at the start of every record before use.
        int h_id;
        int h_order;
        String h_main;
        String h_key;
        String h_title;
        String h_value;
        String h_url;
        String h_image;
        int h_active;

        if (!result.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {

                    if (status.startCheck == 8) break;
                    if (status.startCheck == 99) break;

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    h_id = 0;
                    h_order = 0;
                    h_main = "";
                    h_key = "";
                    h_title = "";
                    h_value = "";
                    h_url = "";
                    h_image = "";
                    h_active = 0;
                    for (int j = 0; j < Objects.requireNonNull(jsonObject.names()).length(); j++) {
                        String jTag = Objects.requireNonNull(jsonObject.names()).get(j).toString();
                        if (jTag.contentEquals("id")) {
                            h_id = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("main")) {
                            h_main = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("key")) {
                            h_key = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("order")) {
                            h_order = jsonObject.getInt(jTag);
                            // Orders below 1 are stored as 0, so -3 becomes 0.
                            if (h_order < 1) h_order = 0;
                        } else if (jTag.contentEquals("title")) {
                            h_title = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("value")) {
                            h_value = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("url")) {
                            h_url = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("image")) {
                            h_image = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("active")) {
                            h_active = jsonObject.getInt(jTag);
                            if (h_active != 1) h_active = 0;
                        }
                    }
                    // A record failing these checks is skipped and leaves both tables as they are.
                    if (h_id > 0) {
                        if (!h_key.equals("") && !h_main.equals("")) {
                            // An empty value falls back to the key: key "lang" with no value
                            // stores "lang".
                            if (h_value.equals("")) h_value = h_key;
                            // heads under "options" are stored as app options
                            if (h_main.contentEquals("options")) {
                                // A head whose key is also "options" is ignored.
                                if (!h_key.contentEquals("options")) {
                                    ContentValues cv2 = new ContentValues();
                                    cv2.put("o_value", h_value);
                                    // Options are matched by key, quoted with sqlEscapeString;
                                    // o_key and o_id are added only for an insert, so an update
                                    // changes o_value alone.
                                    String get_n = DatabaseQueries.getField(database, "my_options", "o_id", "o_key=" + DatabaseUtils.sqlEscapeString(h_key));
                                    if (get_n.equals("") || get_n.contentEquals("0")) {
                                        if (h_active == 1) {
                                            try {
                                                // o_id takes the head's id, so the new option row
                                                // shares it.
                                                cv2.put("o_key", h_key);
                                                cv2.put("o_id", h_id);
                                                database.insert("my_options", null, cv2);
                                            } catch (Exception ignore) {
                                            }
                                        }
                                    } else {
                                        if (h_active == 1) {
                                            try {
                                                // Option updates and deletes match by key with a
                                                // bound argument, so every row with that key is
                                                // affected.
                                                database.update("my_options", cv2, "o_key=?", new String[]{h_key});
                                            } catch (Exception ignore) {
                                            }
                                        } else {
                                            try {
                                                database.delete("my_options", "o_key=?", new String[]{h_key});
                                            } catch (Exception ignore) {
                                            }
                                        }
                                    }
                                }
                            } else {
                                // my_heads rows keep main, key, order, title, value, url and
                                // image; the lookup uses the numeric h_id.
                                ContentValues cv = new ContentValues();
                                cv.put("h_id", h_id);
                                cv.put("h_main", h_main);
                                cv.put("h_key", h_key);
                                cv.put("h_order", h_order);
                                cv.put("h_title", h_title);
                                cv.put("h_value", h_value);
                                cv.put("h_url", h_url);
                                // The image goes into the h_img column, not h_image.
                                cv.put("h_img", h_image);
                                String get_n = DatabaseQueries.getField(database, "my_heads", "h_id", "h_id=" + h_id);
                                if (get_n.equals("") || get_n.contentEquals("0")) {
                                    if (h_active == 1) {
                                        try {
                                            database.insert("my_heads", null, cv);
                                        } catch (Exception ignore) {
                                        }
                                    }
                                } else {
                                    if (h_active == 1) {
                                        try {
                                            database.update("my_heads", cv, "h_id=" + h_id, null);
                                        } catch (Exception ignore) {
                                        }
                                    } else {
                                        try {
                                            database.delete("my_heads", "h_id=" + h_id, null);
                                        } catch (Exception ignore) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Merges the libraries section into my_libraries keyed by l_id, storing faculty_id and
     * major_id as f_id and m_id and managing images under the "libraries" folder. As in
     * saveFaculties, only a non-empty name is required and presence is judged by the stored
     * l_name, so a row with an empty l_name is treated as absent.
     */
    public final void saveLibraries(SQLiteDatabase database, String result) {

        try {
            if (status.startCheck == 8) return;
            if (status.startCheck == 99) return;
        } catch (Exception ignore) {
        }

        int o_id = 0;
        int o_order = 0;
        String o_name = "";
        String o_date = "";
        String o_image = "";
        int f_id = 0;
        int m_id = 0;
        String o_info = "";
        int o_active = 0;
        String o_old_image;
        String o_new_image;
        MediaFileManager minfo = null;

        if (!result.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {

                    if (status.startCheck == 8) break;
                    if (status.startCheck == 99) break;

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    o_id = 0;
                    o_order = 0;
                    o_name = "";
                    o_date = "";
                    o_image = "";
                    f_id = 0;
                    m_id = 0;
                    o_info = "";
                    o_active = 0;
                    for (int j = 0; j < Objects.requireNonNull(jsonObject.names()).length(); j++) {
                        String jTag = Objects.requireNonNull(jsonObject.names()).get(j).toString();
                        if (jTag.contentEquals("id")) {
                            o_id = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("faculty_id")) {
                            f_id = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("major_id")) {
                            m_id = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("order")) {
                            o_order = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("name")) {
                            o_name = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("date")) {
                            o_date = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("image")) {
                            o_image = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("info_json")) {
                            o_info = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("active")) {
                            o_active = jsonObject.getInt(jTag);
                            if (o_active != 1) o_active = 0;
                        }
                    }
                    if (!o_name.equals("")) {
                        ContentValues cv = new ContentValues();
                        cv.put("l_id", o_id);
                        cv.put("f_id", f_id);
                        cv.put("m_id", m_id);
                        cv.put("l_order", o_order);
                        cv.put("l_name", o_name);
                        cv.put("l_date", o_date);
                        cv.put("l_image", o_image);
                        cv.put("l_info", o_info);
                        String get_n = DatabaseQueries.getField(database, "my_libraries", "l_name", "l_id=" + o_id);
                        if (get_n.equals("") || get_n.contentEquals("0")) {
                            if (o_active == 1) {
                                try {
                                    database.insert("my_libraries", null, cv);
                                } catch (Exception ignore) {
                                }
                            }
                        } else {
                            o_old_image = "";
                            try {
                                o_old_image = DatabaseQueries.getField(database, "my_libraries", "l_image", "l_id=" + o_id);
                                if (!o_old_image.equals("") && minfo == null) {
                                    minfo = new MediaFileManager(context, "libraries");
                                }
                            } catch (Exception ignore) {
                            }
                            if (o_active == 1) {
                                try {
                                    if (!o_old_image.equals("") && minfo != null) {
                                        o_new_image = o_image;
                                        if (o_new_image.equals("") || !o_old_image.contentEquals(o_new_image)) {
                                            minfo.deleteFile(o_old_image);
                                        }
                                    }
                                } catch (Exception ignore) {
                                }
                                try {
                                    database.update("my_libraries", cv, "l_id=" + o_id, null);
                                } catch (Exception ignore) {
                                }
                            } else {
                                try {
                                    if (!o_old_image.equals("") && minfo != null) {
                                        minfo.deleteFile(o_old_image);
                                    }
                                } catch (Exception ignore) {
                                }
                                try {
                                    database.delete("my_libraries", "l_id=" + o_id, null);
                                } catch (Exception ignore) {
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Merges the majors section into my_majors keyed by m_id. Records need an id above 0, a name
     * and a faculty_id above 0. There are no files to clean up.
     */
    public final void saveMajors(SQLiteDatabase database, String result) {

        try {
            if (status.startCheck == 8) return;
            if (status.startCheck == 99) return;
        } catch (Exception ignore) {
        }

        int o_id = 0;
        int o_order = 0;
        String o_name = "";
        String o_date = "";
        int f_id = 0;
        String o_info = "";
        int m_in_coordinate = 0;
        int m_in_majors = 0;
        int m_in_groups = 0;
        int o_active = 0;

        if (!result.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {

                    if (status.startCheck == 8) break;
                    if (status.startCheck == 99) break;

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    o_id = 0;
                    o_order = 0;
                    o_name = "";
                    o_date = "";
                    f_id = 0;
                    o_info = "";
                    // The three in_ flags default to 1 for each record, unlike the other fields,
                    // so a record that omits one stores 1.
                    m_in_coordinate = 1;
                    m_in_majors = 1;
                    m_in_groups = 1;
                    o_active = 0;
                    for (int j = 0; j < Objects.requireNonNull(jsonObject.names()).length(); j++) {
                        String jTag = Objects.requireNonNull(jsonObject.names()).get(j).toString();
                        if (jTag.contentEquals("id")) {
                            o_id = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("faculty_id")) {
                            f_id = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("order")) {
                            o_order = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("name")) {
                            o_name = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("date")) {
                            o_date = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("info_json")) {
                            o_info = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("in_majors")) {
                            m_in_majors = jsonObject.getInt(jTag);
                            // Any non-zero value counts as 1: in_majors 5 is stored as 1, and only
                            // 0 stays 0.
                            if (m_in_majors != 0) m_in_majors = 1;
                        } else if (jTag.contentEquals("in_coordinate")) {
                            m_in_coordinate = jsonObject.getInt(jTag);
                            if (m_in_coordinate != 0) m_in_coordinate = 1;
                        } else if (jTag.contentEquals("in_groups")) {
                            m_in_groups = jsonObject.getInt(jTag);
                            if (m_in_groups != 0) m_in_groups = 1;
                        } else if (jTag.contentEquals("active")) {
                            o_active = jsonObject.getInt(jTag);
                            if (o_active != 1) o_active = 0;
                        }
                    }
                    // A record with faculty_id 0 or missing is ignored, even when it is inactive.
                    if (o_id > 0 && !o_name.equals("") && f_id > 0) {
                        ContentValues cv = new ContentValues();
                        cv.put("m_id", o_id);
                        cv.put("f_id", f_id);
                        cv.put("m_order", o_order);
                        cv.put("m_name", o_name);
                        cv.put("m_date", o_date);
                        cv.put("m_info", o_info);
                        cv.put("m_in_majors", m_in_majors);
                        cv.put("m_in_coordinate", m_in_coordinate);
                        cv.put("m_in_groups", m_in_groups);
                        String get_n = DatabaseQueries.getField(database, "my_majors", "m_id", "m_id=" + o_id);
                        if (get_n.equals("") || get_n.contentEquals("0")) {
                            if (o_active == 1) {
                                try {
                                    database.insert("my_majors", null, cv);
                                } catch (Exception ignore) {
                                }
                            }
                        } else {
                            if (o_active == 1) {
                                try {
                                    database.update("my_majors", cv, "m_id=" + o_id, null);
                                } catch (Exception ignore) {
                                }
                            } else {
                                try {
                                    database.delete("my_majors", "m_id=" + o_id, null);
                                } catch (Exception ignore) {
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Merges the systems section into my_systems keyed by s_id; records need an id above 0, a name
     * and a major_id above 0, and there are no files to clean up.
     */
    public final void saveSystems(SQLiteDatabase database, String result) {

        try {
            if (status.startCheck == 8) return;
            if (status.startCheck == 99) return;
        } catch (Exception ignore) {
        }

        int o_id = 0;
        int o_order = 0;
        String o_name = "";
        String o_date = "";
        int m_id = 0;
        String o_info = "";
        int o_active = 0;

        if (!result.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {

                    if (status.startCheck == 8) break;
                    if (status.startCheck == 99) break;

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    o_id = 0;
                    o_order = 0;
                    o_name = "";
                    o_date = "";
                    m_id = 0;
                    o_info = "";
                    o_active = 0;
                    for (int j = 0; j < Objects.requireNonNull(jsonObject.names()).length(); j++) {
                        String jTag = Objects.requireNonNull(jsonObject.names()).get(j).toString();
                        if (jTag.contentEquals("id")) {
                            o_id = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("major_id")) {
                            m_id = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("order")) {
                            o_order = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("name")) {
                            o_name = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("date")) {
                            o_date = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("info_json")) {
                            o_info = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("active")) {
                            o_active = jsonObject.getInt(jTag);
                            if (o_active != 1) o_active = 0;
                        }
                    }
                    if (o_id > 0 && !o_name.equals("") && m_id > 0) {
                        ContentValues cv = new ContentValues();
                        cv.put("s_id", o_id);
                        cv.put("m_id", m_id);
                        cv.put("s_order", o_order);
                        cv.put("s_name", o_name);
                        cv.put("s_date", o_date);
                        cv.put("s_info", o_info);
                        String get_n = DatabaseQueries.getField(database, "my_systems", "s_id", "s_id=" + o_id);
                        if (get_n.equals("") || get_n.contentEquals("0")) {
                            if (o_active == 1) {
                                try {
                                    database.insert("my_systems", null, cv);
                                } catch (Exception ignore) {
                                }
                            }
                        } else {
                            if (o_active == 1) {
                                try {
                                    database.update("my_systems", cv, "s_id=" + o_id, null);
                                } catch (Exception ignore) {
                                }
                            } else {
                                try {
                                    database.delete("my_systems", "s_id=" + o_id, null);
                                } catch (Exception ignore) {
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Merges the plans section into my_plans keyed by p_id. Records need id, f_id and m_id above 0
     * and have no name; the keys here are f_id and m_id, not faculty_id and major_id. For a stored
     * plan, its my_plans_subjects rows are deleted first, whether the plan is then updated or
     * removed.
     */
    public final void savePlans(SQLiteDatabase database, String result) {

        try {
            if (status.startCheck == 8) return;
            if (status.startCheck == 99) return;
        } catch (Exception ignore) {
        }

        int p_id = 0;
        int f_id = 0;
        int m_id = 0;
        int levels = 0;
        int spec = 0;
        int two_term = 0;
        int ph_hours = 0;
        int s_count = 0;
        int h_count = 0;
        String levels_rows = "";
        int active = 0;

        if (!result.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {

                    if (status.startCheck == 8) break;
                    if (status.startCheck == 99) break;

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    p_id = 0;
                    f_id = 0;
                    m_id = 0;
                    levels = 0;
                    spec = 0;
                    two_term = 0;
                    ph_hours = 0;
                    s_count = 0;
                    h_count = 0;
                    levels_rows = "";
                    // active defaults to 1 here, unlike in the other sections, so a record without
                    // an active key is inserted or kept.
                    active = 1;
                    for (int j = 0; j < Objects.requireNonNull(jsonObject.names()).length(); j++) {
                        String jTag = Objects.requireNonNull(jsonObject.names()).get(j).toString();
                        if (jTag.contentEquals("id")) {
                            p_id = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("f_id")) {
                            f_id = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("m_id")) {
                            m_id = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("levels")) {
                            levels = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("spec")) {
                            spec = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("two_term")) {
                            two_term = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("ph_hours")) {
                            ph_hours = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("s_count")) {
                            s_count = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("h_count")) {
                            h_count = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("levels_rows")) {
                            levels_rows = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("active")) {
                            active = jsonObject.getInt(jTag);
                            if (active != 1) active = 0;
                        }
                    }
                    // A missing f_id or m_id leaves 0, and the record is skipped.
                    if (p_id > 0 && f_id > 0 && m_id > 0) {
                        ContentValues cv = new ContentValues();
                        cv.put("p_id", p_id);
                        cv.put("f_id", f_id);
                        cv.put("m_id", m_id);
                        cv.put("levels", levels);
                        cv.put("spec", spec);
                        cv.put("two_term", two_term);
                        cv.put("ph_hours", ph_hours);
                        cv.put("s_count", s_count);
                        cv.put("h_count", h_count);
                        cv.put("levels_rows", levels_rows);
                        // Presence is judged by p_id itself, so any stored plan with this id
                        // counts.
                        String get_n = DatabaseQueries.getField(database, "my_plans", "p_id", "p_id=" + p_id);
                        if (get_n.equals("") || get_n.contentEquals("0")) {
                            if (active == 1) {
                                try {
                                    database.insert("my_plans", null, cv);
                                } catch (Exception ignore) {
                                }
                            }
                        } else {
                            // Runs before the active test, so both an update and a removal drop
                            // the plan's subjects.
                            try {
                                database.delete("my_plans_subjects", "p_id=" + p_id, null);
                            } catch (Exception ignore) {
                            }
                            if (active == 1) {
                                try {
                                    database.update("my_plans", cv, "p_id=" + p_id, null);
                                } catch (Exception ignore) {
                                }
                            } else {
                                try {
                                    database.delete("my_plans", "p_id=" + p_id, null);
                                } catch (Exception ignore) {
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Merges the rules section into my_rules keyed by r_id; records need an id above 0 and a name.
     * Each rule has two files managed under the "rules" folder, one named by image and one by url,
     * and each is handled on its own.
     */
    public final void saveRules(SQLiteDatabase database, String result) {

        try {
            if (status.startCheck == 8) return;
            if (status.startCheck == 99) return;
        } catch (Exception ignore) {
        }

        int o_id = 0;
        int o_order = 0;
        String o_name = "";
        String o_url = "";
        String o_image = "";
        String o_about = "";
        int o_active = 0;
        String o_old_image;
        String o_old_url;
        MediaFileManager minfo = null;

        if (!result.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {

                    if (status.startCheck == 8) break;
                    if (status.startCheck == 99) break;

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    o_id = 0;
                    o_order = 0;
                    o_name = "";
                    o_url = "";
                    o_image = "";
                    o_about = "";
                    o_active = 0;
                    for (int j = 0; j < Objects.requireNonNull(jsonObject.names()).length(); j++) {
                        String jTag = Objects.requireNonNull(jsonObject.names()).get(j).toString();
                        if (jTag.contentEquals("id")) {
                            o_id = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("order")) {
                            o_order = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("name")) {
                            o_name = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("url")) {
                            o_url = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("image")) {
                            o_image = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("about")) {
                            o_about = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("active")) {
                            o_active = jsonObject.getInt(jTag);
                            if (o_active != 1) o_active = 0;
                        }
                    }
                    if (o_id > 0 && !o_name.equals("")) {
                        ContentValues cv = new ContentValues();
                        cv.put("r_id", o_id);
                        cv.put("r_order", o_order);
                        cv.put("r_name", o_name);
                        cv.put("r_url", o_url);
                        cv.put("r_image", o_image);
                        cv.put("r_about", o_about);
                        String get_n = DatabaseQueries.getField(database, "my_rules", "r_id", "r_id=" + o_id);
                        if (get_n.equals("") || get_n.contentEquals("0")) {
                            if (o_active == 1) {
                                try {
                                    database.insert("my_rules", null, cv);
                                } catch (Exception ignore) {
                                }
                            }
                        } else {
                            // Both stored names are reset for each record, so files read for an
                            // earlier rule are never deleted for this one.
                            o_old_image = "";
                            o_old_url = "";
                            try {
                                o_old_image = DatabaseQueries.getField(database, "my_rules", "r_image", "r_id=" + o_id);
                                o_old_url = DatabaseQueries.getField(database, "my_rules", "r_url", "r_id=" + o_id);
                                // The manager is built when either stored name is non-empty.
                                if ((!o_old_image.equals("") || !o_old_url.equals("")) && minfo == null) {
                                    minfo = new MediaFileManager(context, "rules");
                                }
                            } catch (Exception ignore) {
                            }
                            if (o_active == 1) {
                                try {
                                    if (!o_old_image.equals("") && minfo != null) {
                                        if (o_image.equals("") || !o_old_image.contentEquals(o_image)) {
                                            minfo.deleteFile(o_old_image);
                                        }
                                    }
                                } catch (Exception ignore) {
                                }
                                // The url file follows the image rule: a stored "r.pdf" with an
                                // incoming "s.pdf" deletes r.pdf, while the same name keeps it.
                                try {
                                    if (!o_old_url.equals("") && minfo != null) {
                                        if (o_url.equals("") || !o_old_url.contentEquals(o_url)) {
                                            minfo.deleteFile(o_old_url);
                                        }
                                    }
                                } catch (Exception ignore) {
                                }
                                try {
                                    database.update("my_rules", cv, "r_id=" + o_id, null);
                                } catch (Exception ignore) {
                                }
                            } else {
                                // Removing the rule deletes both stored files before the row.
                                try {
                                    if (!o_old_image.equals("") && minfo != null) {
                                        minfo.deleteFile(o_old_image);
                                    }
                                    if (!o_old_url.equals("") && minfo != null) {
                                        minfo.deleteFile(o_old_url);
                                    }
                                } catch (Exception ignore) {
                                }
                                try {
                                    database.delete("my_rules", "r_id=" + o_id, null);
                                } catch (Exception ignore) {
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Merges the years section into my_years keyed by y_id; records need an id above 0 and a name,
     * and only y_id and y_name are stored.
     */
    public final void saveYears(SQLiteDatabase database, String result) {

        try {
            if (status.startCheck == 8) return;
            if (status.startCheck == 99) return;
        } catch (Exception ignore) {
        }

        if (!result.equals("")) {

            int o_id = 0;
            String o_name = "";
            int o_active = 0;

            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {

                    if (status.startCheck == 8) break;
                    if (status.startCheck == 99) break;

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    o_id = 0;
                    o_name = "";
                    o_active = 0;
                    for (int j = 0; j < Objects.requireNonNull(jsonObject.names()).length(); j++) {
                        String jTag = Objects.requireNonNull(jsonObject.names()).get(j).toString();
                        if (jTag.contentEquals("id")) {
                            o_id = jsonObject.getInt(jTag);
                        } else if (jTag.contentEquals("name")) {
                            o_name = jsonObject.getString(jTag);
                        } else if (jTag.contentEquals("active")) {
                            o_active = jsonObject.getInt(jTag);
                            if (o_active != 1) o_active = 0;
                        }
                    }
                    if (o_id > 0 && !o_name.equals("")) {
                        ContentValues cv = new ContentValues();
                        cv.put("y_id", o_id);
                        cv.put("y_name", o_name);
                        String get_n = DatabaseQueries.getField(database, "my_years", "y_id", "y_id=" + o_id);
                        if (get_n.equals("") || get_n.contentEquals("0")) {
                            if (o_active == 1) {
                                try {
                                    database.insert("my_years", null, cv);
                                } catch (Exception ignore) {
                                }
                            }
                        } else {
                            if (o_active == 1) {
                                try {
                                    database.update("my_years", cv, "y_id=" + o_id, null);
                                } catch (Exception ignore) {
                                }
                            } else {
                                try {
                                    database.delete("my_years", "y_id=" + o_id, null);
                                } catch (Exception ignore) {
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

}
