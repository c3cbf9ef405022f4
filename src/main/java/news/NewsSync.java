/*
 * Pulls news from the server and mirrors it into the local my_news table. fetchNews sends a POST
 * to the base URL plus "snapnews" carrying the stored session options, the highest stored news id,
 * the user's group ids and a date code, with the reply going to ResponseListener. storeNews takes
 * a JSON array of items and, per item, inserts a new active one and notifies, deletes an existing
 * one that is no longer active along with its stored file, or updates an existing active one.
 * After a non-empty array it records lastGet and sends recents.
 */
package news;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.download.MediaFileManager;
import app.library.AppHelper;
import app.sync.AppDatabase;
import app.sync.RecentsSync;

import database.DatabaseQueries;

import handlers.ResponseListener;

import listeners.LibrariesRefreshListener;

import newsui.NewsItem;

import network.TimeoutRetryPolicy;

import com.android.volley.Request;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NewsSync {


    public static void fetchNews(Context context) {
        try {
            Log.i("WorkManagerReader", "Start");

            SQLiteDatabase db = (new AppDatabase(context)).getWritableDatabase();
            String code = AppHelper.buildDateCode();
            // Takes the highest stored positive news id; a null result is treated as no news
            // stored.
            String id = DatabaseQueries.getField(db, "my_news", "max(n_id)", "n_id>0");
            if (id == null) {
                id = "";
            }
            // A highest id of exactly "1" is sent as empty, the same as having no stored news.
            if (id.contentEquals("1")) {
                id = "";
            }
            final String newsId = id;

            // GROUPS STRING
            final ArrayList groups = DatabaseQueries.getGroupIds(context);

            String myUrl = AppHelper.buildBaseUrl(context) + "snapnews";
            Log.i("myUrl_myUrl", myUrl);

            final String log_id = AppHelper.getOptionFromDb(db, "log_id");
            final String log_token = AppHelper.getOptionFromDb(db, "log_token");

            Request<String> request = new StringRequest(Request.Method.POST, myUrl, new ResponseListener(context, db, 2), new LibrariesRefreshListener(db, 6)) {
                @Override
                public final Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("log_id", log_id);
                    params.put("log_token", log_token);
                    params.put("android_id", "v8_rejected_from_google");
                    params.put("id", newsId);
                    // ArrayList.toString renders the ids in bracket form, for example ids 3 and 7
                    // become "[3, 7]".
                    params.put("groups", groups.toString());
                    params.put("token", code);
                    params.put("v", String.valueOf(8));
                    // Credentials are left out of the log
                    Map<String, String> loggedParams = new HashMap<>(params);
                    loggedParams.remove("log_token");
                    loggedParams.remove("token");
                    Log.i( "params", loggedParams.toString() );
                    return params;
                }
            };
            request.setRetryPolicy(new TimeoutRetryPolicy(20000));
            // A new Volley request queue is created for each fetch rather than shared.
            Volley.newRequestQueue(context).add(request);
            return;
        } catch (Exception e) {
            Log.i("myUrl_myUrl_error4", e.getMessage());
            return;
        }
    }

    public static void storeNews(Context context, SQLiteDatabase db, String result, long lastGet) {
        try {
            // An empty response body is ignored before any parsing or logging.
            if (result.equals("")) {
                return;
            }
        } catch (Exception e) {
            Log.i("myUrl_myUrl_error5", e.getMessage());
        }

        Log.i("myUrl_myUrl_messages", result);
        try {
            JSONArray json = new JSONArray(result);
            // An empty array returns here, so api_last_news is not updated and recents are not
            // sent; "[]" takes this path.
            if (json.length() <= 0) return;

            // The file manager is created lazily, only once an existing row is found to have a
            // stored file.
            MediaFileManager fm = null;

            int i = 0;
            for (int y = json.length(); i < y; i++) {
                try {
                    JSONObject my_json = json.getJSONObject(i);

                    // Missing keys keep these defaults; because active defaults to 0, an item
                    // without "active" is treated as inactive.
                    int g_id = 0;
                    String n_title = "";
                    String n_details = "";
                    int n_id = 0;
                    long n_date = 0;
                    String n_url = "";
                    String n_file = "";
                    String n_format = "";
                    String n_creator = "";
                    int n_active = 0;

                    // A field that fails to parse stops reading the rest of the item
                    try {
                        // Unknown keys are ignored, and fields read before a failure keep their
                        // values. "image" and "file" both fill n_file, so if both are present the
                        // one listed later wins.
                        for (int k = 0, w = my_json.names().length(); k < w; k++) {
                            String param = my_json.names().get(k).toString();

                            if (param.contentEquals("id")) {
                                n_id = my_json.getInt(param);
                            } else if (param.contentEquals("group")) {
                                g_id = my_json.getInt(param);
                            } else if (param.contentEquals("title")) {
                                n_title = my_json.getString(param);
                            } else if (param.contentEquals("message")) {
                                n_details = my_json.getString(param);
                            } else if (param.contentEquals("date")) {
                                n_date = my_json.getLong(param);
                            } else if (param.contentEquals("url")) {
                                n_url = my_json.getString(param);
                                // Reading a JSON null with getString yields the text "null", which
                                // is stored as empty instead.
                                if (n_url.contentEquals("null")) {
                                    n_url = "";
                                }
                            } else if (param.contentEquals("image") || param.contentEquals("file")) {
                                n_file = my_json.getString(param);
                                if (n_file.contentEquals("null")) {
                                    n_file = "";
                                }
                            } else if (param.contentEquals("format")) {
                                n_format = my_json.getString(param);
                                if (n_format.contentEquals("null")) {
                                    n_format = "";
                                }
                            } else if (param.contentEquals("creator")) {
                                n_creator = my_json.getString(param);
                            } else if (param.contentEquals("active")) {
                                n_active = my_json.getInt(param);
                                // Any active value other than 1 becomes 0, so 2 or -1 counts as
                                // inactive.
                                if (n_active != 1) {
                                    n_active = 0;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.i("myUrl_myUrl_error6", e.getMessage());
                    }

                    // Items lacking a positive id or a title are dropped without touching the
                    // database.
                    if (n_id <= 0 || n_title.equals("")) {
                        continue;
                    }

                    // n_allow is not set here, so updates keep a row's existing n_allow and only
                    // inserts add it.
                    ContentValues values = new ContentValues();
                    values.put("n_id", n_id);
                    values.put("g_id", g_id);
                    values.put("n_title", n_title);
                    values.put("n_details", n_details);
                    values.put("n_date", n_date);
                    values.put("n_url", n_url);
                    values.put("n_file", n_file);
                    values.put("n_format", n_format);
                    values.put("n_creator", n_creator);

                    String old_id = DatabaseQueries.getField(db, "my_news", "n_id", "n_id=" + n_id);
                    // No stored row, whether the lookup gives empty or "0", means the item is new;
                    // a new inactive item is never stored.
                    if (old_id.equals("") || old_id.contentEquals("0")) {
                        if (n_active != 1) {
                            continue;
                        }
                        values.put("n_allow", NewsItem.ALLOW_VISIBLE);
                        try {
                            db.insert("my_news", null, values);
                            // Only the notification text is cut to 50 characters; the inserted row
                            // already holds the full details.
                            if (n_details.length() > 50) {
                                n_details = n_details.substring(0, 50);
                            }
                            // g_id doubles as the notification id, and an item without "group"
                            // posts under id 0.
                            NewsNotifier.showNotification(context, g_id, n_title, n_details);
                        } catch (Exception e) {
                            Log.i("myUrl_myUrl_error7", e.getMessage());
                        }
                        // Skipping ahead keeps the delete and update logic below for rows that
                        // already existed.
                        continue;
                    }

                    String old_images = "";
                    try {
                        old_images = DatabaseQueries.getField(db, "my_news", "n_file", "n_id=" + n_id);
                        if (!old_images.equals("") && fm == null) {
                            fm = (new MediaFileManager(context, "news"));
                        }
                    } catch (Exception e) {
                        Log.i("myUrl_myUrl_error8", e.getMessage());
                    }
                    // An existing item that is now inactive loses its stored file first and then
                    // its row.
                    if (n_active != 1) {
                        if (!old_images.equals("") && fm != null) {
                            try {
                                fm.deleteFile(old_images);
                            } catch (Exception e) {
                                Log.i("myUrl_myUrl_error9", e.getMessage());
                            }
                        }
                        try {
                            db.delete("my_news", "n_id=" + n_id, null);
                        } catch (Exception e) {
                            Log.i("myUrl_myUrl_error10", e.getMessage());
                        }
                        continue;
                    }

                    boolean noOldImages = old_images.equals("");
                    try {
                        // The old file is removed when the item now has no file or a different
                        // one; with old "a.jpg" and new "b.jpg", a.jpg is deleted, while an
                        // unchanged name keeps it.
                        if (!noOldImages && fm != null && (n_file.equals("") || !old_images.contentEquals(n_file))) {
                            fm.deleteFile(old_images);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        // Rows whose n_allow is at or above ALLOW_LIMIT are left unchanged by this
                        // update.
                        db.update("my_news", values, "n_id=" + n_id + " and n_allow<" + NewsItem.ALLOW_LIMIT, null);
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                    // A failure in one item is logged and the loop moves on to the next item.
                    Log.i("myUrl_myUrl_error12", e.getMessage());
                }
            }

            // Saved even when some items failed, but only for a positive lastGet.
            if (lastGet > 0) {
                try {
                    AppHelper.setOption(context, "api_last_news", String.valueOf(lastGet));
                } catch (Exception e) {
                    Log.i("myUrl_myUrl_error13", e.getMessage());
                }
            }
            try {
                // Recents are sent after every non-empty array, whether or not any item was
                // stored.
                RecentsSync.sendRecents(context, db, true);
            } catch (Exception e) {
                Log.i("myUrl_myUrl_error14", e.getMessage());
            }
        } catch (JSONException e) {
            Log.i("myUrl_myUrl_error15", e.getMessage());
            e.printStackTrace();
        }

    }


}
