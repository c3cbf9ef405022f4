/*
 * Uploads the user's recent-item history and records new entries. saveRecent appends a row to
 * my_recents. sendRecents can be throttled by a ddhhmm stamp stored in the api_need_send_recent
 * option; it packs up to the 50 newest rows into a JSON array and posts them, with the login
 * options, to the snaprecents endpoint through ApiRequest. On a reply containing "success" it
 * stores the stamp and deletes exactly the rows it sent, so rows saved after the query stay for
 * the next send.
 */
package app.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.library.AppHelper;
import com.android.volley.Request;
import com.android.volley.VolleyError;

public final class RecentsSync {
    public static void sendRecents(Context context, SQLiteDatabase db, boolean limited) {
        try {
            // The ddhhmm stamp is the day of month, the hour on the 12-hour clock (01 to 12) and
            // the minute, later read as one integer. For example, the 5th at 10:55 gives 051055.
            String ct = new SimpleDateFormat("ddhhmm", Locale.US).format(new Date());
            String sent_data = "";
            // When limited is false, the stamp check is skipped and any stored rows are sent at
            // once.
            if (limited) {
                // skip when the stored stamp is less than 10 units behind the current one
                String oldCT = AppHelper.getOptionFromDb(db, "api_need_send_recent");
                // An empty or "0" stamp, as onCreate seeds it, only arms the throttle: the current
                // stamp is stored and nothing is sent on this call.
                if (oldCT.equals("") || oldCT.contentEquals("0")) {
                    AppHelper.setNeedSendRecent(db, ct);
                    return;
                } else {
                    try {
                        int oldTime = Integer.parseInt(oldCT);
                        int newTime = Integer.parseInt(ct);
                        // The difference is not in minutes: 051055 to 051102 gives 47. A new
                        // month, or the hour going from 12 to 01, gives a negative value, which
                        // sends, as does a stamp that fails to parse.
                        int difTime = newTime - oldTime;
                        if (difTime >= 0 && difTime < 10) return;
                    } catch (Exception ex) {}
                }
            }
            // Holds the r_id of each row that made it into the JSON, so that a successful reply
            // deletes only those rows.
            ArrayList<Integer> sent_ids = new ArrayList<>();
            try {
                JSONObject item;
                // r_date is the millisecond time written by saveRecent. Ordering by it in
                // descending order and limiting to 50 takes the newest 50 rows; older rows wait
                // for later calls.
                Cursor cursor = db.rawQuery("SELECT r_id, t_id, t_name, r_date, r_type FROM my_recents order by r_date Desc limit 50", null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    JSONArray jsonArr = new JSONArray();
                    while (!cursor.isAfterLast()) {
                        int r_id = cursor.getInt(0);
                        int t_id = cursor.getInt(1);
                        String t_name = cursor.getString(2);
                        long r_date = cursor.getLong(3);
                        String r_type = cursor.getString(4);
                        try {
                            item = new JSONObject();
                            item.put("id", t_id);
                            item.put("name", t_name);
                            item.put("date", r_date);
                            item.put("type", r_type);
                            jsonArr.put(item);
                            sent_ids.add(r_id);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        } catch (Exception ex) {}
                        cursor.moveToNext();
                    }
                    sent_data = jsonArr.toString();
                }
                cursor.close();
            } catch (Exception ex) {}
            // If there is nothing to send, or the query failed, the method returns without
            // touching the stamp. The next limited call then compares against the old stamp.
            if (sent_ids.size() < 1) return;
            String access_code = AppHelper.buildDateCode();
            String api_url = AppHelper.buildBaseUrl(context) + "snaprecents";
            String log_id = AppHelper.getOptionFromDb(db, "log_id");
            String log_token = AppHelper.getOptionFromDb(db, "log_token");
            HashMap<String, String> params = new HashMap<>();
            params.put("log_id", log_id);
            params.put("log_token", log_token);
            params.put("android_id", "v8_rejected_from_google");
            params.put("data", sent_data);
            params.put("token", access_code);
            params.put("v", String.valueOf(8));
            ApiRequest request = new ApiRequest(context);
            request.url = api_url;
            request.method = Request.Method.POST;
            request.params = params;
            request.send();
            request.listener = new ApiRequest.Listener() {
                @Override
                public void onResponse(String response) {
                    // Only a non-empty reply containing "success" counts. On an error or any other
                    // reply, the rows stay in my_recents and the stamp is unchanged, so a later
                    // call sends them again.
                    if (response != null && !response.equals("") && response.contains("success")) {
                        // Opens a separate writable connection from AppDatabase instead of using
                        // the db argument, and closes it after the deletes.
                        SQLiteDatabase remote_db = (new AppDatabase(context)).getWritableDatabase();
                        // Stores ct, taken at the start of this call rather than at reply time, as
                        // the new throttle reference.
                        AppHelper.setNeedSendRecent(remote_db, ct);
                        for (int r_id : sent_ids) {
                            try {
                                remote_db.delete("my_recents", "r_id=" + r_id, null);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        remote_db.close();
                    }
                }
                @Override
                public void onError(VolleyError error) {
                    error.printStackTrace();
                }
            };
        } catch (Exception ex) {}
    }
    /**
     * type is cut to its first character, so "book" becomes "b". A null type throws at length()
     * and is absorbed, so nothing is saved; a null name fails the NOT NULL on t_name, and insert
     * returns -1.
     */
    public static void saveRecent(SQLiteDatabase db, String name, int id, String type) {
        try {
            long date = System.currentTimeMillis();
            if (type.length() > 1) type = type.substring(0, 1);
            ContentValues values = new ContentValues();
            values.put("t_id", id);
            values.put("t_name", name);
            values.put("r_date", date);
            values.put("r_type", type);
            db.insert("my_recents", null, values);
        } catch (Exception ex) {}
    }
}
