/*
 * Applies the body of a sync reply to the local SQLite database. The JSON is read into up to
 * fifteen string sections plus a lastget number. Sections that are absent or "[]" are skipped; the
 * rest go, in a fixed order, to SyncManager's save methods, to NewsSync, or (for docs) straight
 * into my_docs. Between groups the handler rechecks syncer.syncState and stops as soon as it is no
 * longer 5, resetting it to 0. A fully read reply ends with startCheck 1, plus a stored sync
 * timestamp and a recents upload when lastget is positive.
 */
package app.sync;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Objects;

import app.library.AppHelper;
import database.DatabaseQueries;
import news.NewsSync;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SyncResponseHandler implements com.android.volley.Response.Listener<String> {

    /**
     * Dismissed at the end only when dismissAfter is true.
     */
    public final ProgressDialog progressDialog;
    /**
     * Closed by the handler on the empty-body path and at the end of onResponse, so the caller
     * must not keep using it once the reply arrives.
     */
    public final SQLiteDatabase database;
    /**
     * Shared sync state: syncState is read at every checkpoint and reset to 0 on exit. status
     * carries startCheck, success and alertError.
     */
    public final SyncManager syncer;
    public final boolean dismissAfter;

    @Override
    public final void onResponse(String s) {
        SQLiteDatabase rdb = this.database;
        // 5 marks a sync still in progress. Any other value means the sync was stopped before the
        // reply came, so the reply is dropped and the state reset.
        if (syncer.syncState != 5) {
            syncer.syncState = 0;
            return;
        }
        Log.i("isCheck", "response");
        // An empty body ends the sync as a failed one: startCheck 9, the state reset, the database
        // closed and the dialog dismissed.
        if (s.equals("")) {
            syncer.status.setStartCheck(9);
            syncer.syncState = 0;
            rdb.close();
            if (dismissAfter) progressDialog.dismiss();
            return;
        }
        // Each section starts empty, so a missing key, or a read failure before its turn, leaves
        // it skipped below.
        String commands = "";
        String heads = "";
        String years = "";
        String docs = "";
        String faculties = "";
        String centers = "";
        String majors = "";
        String systems = "";
        String messages = "";
        String plans = "";
        String calendars = "";
        String activities = "";
        String rules = "";
        String libraries = "";
        String catalogs = "";
        // Stays 0 unless the reply carries lastget, which gates the success bookkeeping at the
        // end.
        long lastGet = 0L;
        // Cleared by any JSON failure. When false nothing is written, but the alert clearing,
        // state reset, close and dismissal at the end still run.
        boolean can = true;
        {
            try {
                Log.i("result", s);
                // A body that is not a JSON object throws here and lands in the outermost catch
                // like any other read failure.
                JSONObject jSONObject = new JSONObject(s);
                // getString turns any value, including an array, into its text, so list sections
                // arrive as JSON array strings and an empty list as "[]".
                commands = jSONObject.has("commands") ? jSONObject.getString("commands") : "";
                // Each further key is read in its own nested try, and every catch acts the same
                // way. The first failing read skips all reads after it, sets startCheck to 9 and
                // clears can, so later sections stay empty. For example, a non-numeric lastget
                // fails only in the innermost try, after every string section was read, yet still
                // blocks all writes.
                try {
                    heads = jSONObject.has("heads") ? jSONObject.getString("heads") : "";
                    try {
                        years = jSONObject.has("years") ? jSONObject.getString("years") : "";
                        try {
                            docs = jSONObject.has("docs") ? jSONObject.getString("docs") : "";
                            try {
                                faculties = jSONObject.has("faculties") ? jSONObject.getString("faculties") : "";
                                try {
                                    centers = jSONObject.has("centers") ? jSONObject.getString("centers") : "";
                                    try {
                                        majors = jSONObject.has("majors") ? jSONObject.getString("majors") : "";
                                        try {
                                            systems = jSONObject.has("systems") ? jSONObject.getString("systems") : "";
                                            try {
                                                messages = jSONObject.has("messages") ? jSONObject.getString("messages") : "";
                                                try {
                                                    plans = jSONObject.has("plans") ? jSONObject.getString("plans") : "";
                                                    try {
                                                        calendars = jSONObject.has("calendars") ? jSONObject.getString("calendars") : "";
                                                        try {
                                                            activities = jSONObject.has("activities") ? jSONObject.getString("activities") : "";
                                                            try {
                                                                rules = jSONObject.has("rules") ? jSONObject.getString("rules") : "";
                                                                try {
                                                                    libraries = jSONObject.has("libraries") ? jSONObject.getString("libraries") : "";
                                                                    try {
                                                                        catalogs = jSONObject.has("catalogs") ? jSONObject.getString("catalogs") : "";
                                                                        try {
                                                                            // getLong throws into the catch below for a value
                                                                            // that cannot be read as a number.
                                                                            lastGet = jSONObject.has("lastget") ? jSONObject.getLong("lastget") : 0L;
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                            syncer.status.setStartCheck(9);
                                                                            can = false;
                                                                        }
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                        syncer.status.setStartCheck(9);
                                                                        can = false;
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                    syncer.status.setStartCheck(9);
                                                                    can = false;
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                syncer.status.setStartCheck(9);
                                                                can = false;
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            syncer.status.setStartCheck(9);
                                                            can = false;
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        syncer.status.setStartCheck(9);
                                                        can = false;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    syncer.status.setStartCheck(9);
                                                    can = false;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                syncer.status.setStartCheck(9);
                                                can = false;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            syncer.status.setStartCheck(9);
                                            can = false;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        syncer.status.setStartCheck(9);
                                        can = false;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    syncer.status.setStartCheck(9);
                                    can = false;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                syncer.status.setStartCheck(9);
                                can = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            syncer.status.setStartCheck(9);
                            can = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        syncer.status.setStartCheck(9);
                        can = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    syncer.status.setStartCheck(9);
                    can = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                syncer.status.setStartCheck(9);
                can = false;
            }


        }
        if (can) {
            // Checked again so that a sync stopped while the body was parsed writes nothing.
            if (syncer.syncState != 5) {
                syncer.syncState = 0;
                return;
            }
            // An empty JSON array counts as no data, so its save method is never called.
            if (commands.contentEquals("[]")) commands = "";
            if (heads.contentEquals("[]")) heads = "";
            if (years.contentEquals("[]")) years = "";
            if (docs.contentEquals("[]")) docs = "";
            if (faculties.contentEquals("[]")) faculties = "";
            if (centers.contentEquals("[]")) centers = "";
            if (majors.contentEquals("[]")) majors = "";
            if (systems.contentEquals("[]")) systems = "";
            if (messages.contentEquals("[]")) messages = "";
            if (plans.contentEquals("[]")) plans = "";
            if (calendars.contentEquals("[]")) calendars = "";
            if (activities.contentEquals("[]")) activities = "";
            if (rules.contentEquals("[]")) rules = "";
            if (libraries.contentEquals("[]")) libraries = "";
            if (catalogs.contentEquals("[]")) catalogs = "";
            Log.i("mData_activities", activities);
            // Commands run first and heads next, ahead of every other section.
            if (!commands.equals("")) syncer.runCommands(rdb, commands);
            if (!heads.equals("")) syncer.saveHeads(rdb, heads);
            if (syncer.syncState != 5) {
                syncer.syncState = 0;
                return;
            }
            // Years are saved before docs, with no state check between them.
            if (!years.equals("")) syncer.saveYears(rdb, years);
            // Document rows are skipped once startCheck is 8 or 99
            while (true) {
                // The body runs once. while(true) with break only gives an early exit when
                // startCheck is already 8 or 99 before any doc is read.
                try {
                    if (syncer.status.startCheck == 8 || syncer.status.startCheck == 99)
                        break;
                    if (!docs.equals("")) {
                        // A malformed docs string or entry throws JSONException, which ends doc
                        // processing but lets the later sections continue.
                        JSONArray jsonArray = new JSONArray(docs);
                        // startCheck is rechecked per entry, so a change to 8 or 99 during saving
                        // stops the remaining docs mid-array.
                        for (int i = 0; i < jsonArray.length() && syncer.status.startCheck != 8 && syncer.status.startCheck != 99; i++) {
                            JSONObject jSONObject2 = jsonArray.getJSONObject(i);
                            int id = 0;
                            int d_y_id = 0;
                            int d_f_id = 0;
                            int d_m_id = 0;
                            int d_s_id = 0;
                            boolean active = false;
                            // Keys are matched by name in any order, and unknown keys are ignored.
                            // Missing ones keep 0, or false for active, and active counts only
                            // when its value is exactly 1.
                            for (int i2 = 0; i2 < Objects.requireNonNull(jSONObject2.names()).length(); i2++) {
                                String string = Objects.requireNonNull(jSONObject2.names()).get(i2).toString();
                                if (string.contentEquals("id"))
                                    id = jSONObject2.getInt(string);
                                else if (string.contentEquals("year_id"))
                                    d_y_id = jSONObject2.getInt(string);
                                else if (string.contentEquals("faculty_id"))
                                    d_f_id = jSONObject2.getInt(string);
                                else if (string.contentEquals("major_id"))
                                    d_m_id = jSONObject2.getInt(string);
                                else if (string.contentEquals("system_id"))
                                    d_s_id = jSONObject2.getInt(string);
                                else if (string.contentEquals("active"))
                                    active = jSONObject2.getInt(string) == 1;
                            }
                            // A doc needs all five ids to be positive; an entry without system_id
                            // keeps d_s_id at 0 and is skipped entirely.
                            if (id > 0 && d_y_id > 0 && d_f_id > 0 && d_m_id > 0 && d_s_id > 0) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("d_id", id);
                                contentValues.put("y_id", d_y_id);
                                contentValues.put("f_id", d_f_id);
                                contentValues.put("m_id", d_m_id);
                                contentValues.put("s_id", d_s_id);
                                // Looks up the stored row; "" or "0" means no row with this d_id
                                // exists.
                                String tDocId = DatabaseQueries.getField(rdb, "my_docs", "d_id", "d_id=" + id);
                                // Absent and active inserts; present and active updates all five
                                // columns; present and inactive deletes; absent and inactive does
                                // nothing. For example,
                                // {"id":12,"year_id":3,"faculty_id":2,"major_id":7,"system_id":1,"active":0}
                                // removes row d_id 12 if it exists. Write failures are ignored row
                                // by row.
                                if (tDocId.equals("") || tDocId.contentEquals("0")) {
                                    if (active) {
                                        try {
                                            rdb.insert("my_docs", null, contentValues);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                } else if (active) {
                                    try {
                                        rdb.update("my_docs", contentValues, "d_id=" + id, null);
                                    } catch (Exception ignored) {
                                    }
                                } else {
                                    try {
                                        rdb.delete("my_docs", "d_id=" + id, null);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                    }
                    break;
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
            // The same check repeats after each group below, so a stop takes effect between
            // groups, never inside one.
            if (syncer.syncState != 5) {
                syncer.syncState = 0;
                return;
            }
            if (!faculties.equals("")) syncer.saveFaculties(rdb, faculties);
            if (!centers.equals("")) syncer.saveCenters(rdb, centers);
            if (syncer.syncState != 5) {
                syncer.syncState = 0;
                return;
            }
            if (!majors.equals("")) syncer.saveMajors(rdb, majors);
            if (!systems.equals("")) syncer.saveSystems(rdb, systems);
            if (syncer.syncState != 5) {
                syncer.syncState = 0;
                return;
            }
            // News is stored with lastGet passed along, which is 0 when the reply lacks lastget.
            if (!messages.equals("")) NewsSync.storeNews(syncer.context, rdb, messages, lastGet);
            if (!plans.equals("")) syncer.savePlans(rdb, plans);
            if (!calendars.equals("")) syncer.saveCalendars(rdb, calendars);
            if (syncer.syncState != 5) {
                syncer.syncState = 0;
                return;
            }
            if (!activities.equals("")) syncer.saveActivities(rdb, activities);
            if (!rules.equals("")) syncer.saveRules(rdb, rules);
            if (syncer.syncState != 5) {
                syncer.syncState = 0;
                return;
            }
            if (!libraries.equals("")) syncer.saveLibraries(rdb, libraries);
            if (!catalogs.equals("")) syncer.saveCatalogs(rdb, catalogs);
            if (syncer.syncState != 5) {
                syncer.syncState = 0;
                return;
            }
            // Only a reply with a positive lastget counts as a success and moves the stored
            // timestamp forward.
            if (lastGet > 0) {
                // api_success_read is written only on the first success, when status.success goes
                // from false to true.
                if (!syncer.status.success)
                    AppHelper.setOption(syncer.status.context, "api_success_read", String.valueOf(true));
                syncer.status.success = true;
                ContentValues contentValues2 = new ContentValues();
                contentValues2.put("o_value", lastGet);
                // Stores lastGet as the value of the api_lastall row in my_options.
                rdb.update("my_options", contentValues2, "o_key='api_lastall'", null);
                try {
                    // Any failure while sending recents is ignored so the sync still completes.
                    RecentsSync.sendRecents(syncer.context, rdb, false);
                } catch (Exception e) { }
            }
            // Set even when lastget was absent, as long as every section was read.
            syncer.status.setStartCheck(1);
        }
        // Any reply that gets this far clears an "SSL" alert, even one that failed to parse.
        if (syncer.status.alertError.equals("SSL")) syncer.status.setAlertError("");
        // Reached after both success and a read failure, so both end with state 0, the database
        // closed and the dialog handled.
        syncer.syncState = 0;
        rdb.close();
        if (dismissAfter) progressDialog.dismiss();
    }

    /**
     * The handler keeps rdb and closes it itself.
     */
    public SyncResponseHandler(SyncManager syncer, SQLiteDatabase rdb, boolean dismissAfter, ProgressDialog progressDialog) {
        this.syncer = syncer;
        this.database = rdb;
        this.dismissAfter = dismissAfter;
        this.progressDialog = progressDialog;
    }
}
