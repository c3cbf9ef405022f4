package handlers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

import news.NewsSync;

import weltaro.ye.com.sanaunif2.groups.GroupsActivity;

/**
 * Stores the snapnews reply: its "messages" array with its "lastget" value, as the full sync does.
 * The database opened for the request is closed afterwards; a fetch started by a pull on the groups
 * screen then reloads its list.
 */
public final class ResponseListener implements Response.Listener<String> {
    public final int selector;
    public final Context context;
    public final SQLiteDatabase database;

    public ResponseListener(Context context, SQLiteDatabase database, int selector) {
        this.selector = selector;
        this.context = context;
        this.database = database;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String messages = json.has("messages") ? json.getString("messages") : "";
            long lastGet = json.has("lastget") ? json.getLong("lastget") : 0L;
            NewsSync.storeNews(context, database, messages, lastGet);
        } catch (Exception e) {
            Log.i("myUrl_myUrl_error3", String.valueOf(e.getMessage()));
        }
        try {
            database.close();
        } catch (Exception ignored) {
        }
        if (context instanceof GroupsActivity) {
            ((GroupsActivity) context).loadGroups();
        }
    }
}
