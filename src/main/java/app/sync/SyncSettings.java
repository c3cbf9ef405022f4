/*
 * Holds the sync-state options api_start_check, api_success_read and api_alert_error_code in
 * memory. The constructor opens its own connection, loads the options through loadOptions and
 * closes the connection. The two setters write a value back through AppHelper.setOption only when
 * it differs from the field, so callers work with the fields and not with the database.
 */
package app.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.library.AppHelper;

public final class SyncSettings {
    public Context context;
    /**
     * These defaults remain when a key is missing or the load fails: lastRead 0, success false,
     * alertError empty and startCheck 0.
     */
    public long lastRead = 0;
    public boolean success = false;
    public String alertError = "";
    public int startCheck = 0;
    public SyncSettings(Context context) {
        // Any failure to open or read is absorbed and leaves the defaults in place. context is
        // assigned first, so the setters still have it afterwards.
        try {
            this.context = context;
            SQLiteDatabase db = (new AppDatabase(context)).getWritableDatabase();
            this.loadOptions(db);
            db.close();
        } catch (Exception ex) {}
    }
    public final void loadOptions(SQLiteDatabase db) {
        try {
            String query = "SELECT o_key, o_value FROM my_options where o_key='api_last_read' or o_key='api_success_read' or o_key='api_start_check' or o_key='api_alert_error_code'";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try {
                        String s_key = cursor.getString(0);
                        String s_value = cursor.getString(1);
                        if (s_key == null) s_key = "";
                        // A null or empty value becomes "0". The empty api_alert_error_code seeded
                        // by onCreate therefore loads as "0", and an empty start check parses as
                        // 0.
                        if (s_value == null) s_value = "0";
                        if (s_value.equals("")) s_value = "0";
                        switch (s_key) {
                            case "api_start_check":
                                // A non-numeric value throws here. The per-row catch leaves
                                // startCheck unchanged and moves on to the next row.
                                startCheck = Integer.parseInt(s_value);
                                break;
                            case "api_alert_error_code":
                                alertError = s_value;
                                break;
                            case "api_success_read":
                                // Only the exact string "1" gives true; "0", "true" or any other
                                // value gives false.
                                success = s_value.equals("1");
                                break;
                            case "api_last_read":
                                // Not loaded (an elapsedRealtime stamp); it leaves the alert code as stored.
                                break;
                            default:
                                // any other key resets the alert code
                                alertError = "0";
                                break;
                        }
                    } catch (Exception ex) {}
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception ex) {}
    }
    /**
     * Writes only on a change, comparing against the loaded value. After a load has turned an
     * empty code into "0", passing "0" writes nothing, while passing "" stores it.
     */
    public final void setAlertError(String alertError) {
        if (!this.alertError.equals(alertError)) {
            AppHelper.setOption(this.context, "api_alert_error_code", alertError);
        }
        this.alertError = alertError;
    }
    /**
     * Uses the same change check as setAlertError and stores the number as a decimal string, so 3
     * is stored as "3".
     */
    public final void setStartCheck(int startCheck) {
        if (this.startCheck != startCheck) {
            AppHelper.setOption(this.context, "api_start_check", String.valueOf(startCheck));
        }
        this.startCheck = startCheck;
    }
}
