package app.sync;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Handles a failed sync request, as SyncResponseHandler ends a failed parse: an SSL failure is
 * stored as the "SSL" alert, startCheck becomes 9, the sync state is reset, the database closed and
 * the dialog dismissed when the caller asked for it.
 */
public final class SyncErrorHandler implements Response.ErrorListener {
    public final SyncManager syncer;
    public final SQLiteDatabase database;
    public final boolean dismissAfter;
    public final ProgressDialog progressDialog;

    public SyncErrorHandler(SyncManager syncer, SQLiteDatabase database, boolean dismissAfter, ProgressDialog progressDialog) {
        this.syncer = syncer;
        this.database = database;
        this.dismissAfter = dismissAfter;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            String message = String.valueOf(error.getMessage());
            Log.i("isCheck_E", message);
            if (message.contains("SSL")) syncer.status.setAlertError("SSL");
            syncer.status.setStartCheck(9);
        } catch (Exception ignored) {
        }
        syncer.syncState = 0;
        try {
            database.close();
        } catch (Exception ignored) {
        }
        if (dismissAfter) progressDialog.dismiss();
    }
}
