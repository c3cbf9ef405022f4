/*
 * Manages the app's local SQLite store as an SQLiteOpenHelper at schema version 4. onCreate builds
 * every table with CREATE TABLE IF NOT EXISTS, adds a default my_groups row and seeds my_options
 * with the keys the sync classes read back, such as db_version, api_need_send_recent and the api_*
 * read-state keys. onUpgrade works out which older layout it faces and drops most tables. It then
 * adapts or drops my_news, my_groups and my_files according to that layout, and reruns onCreate to
 * rebuild and reseed. insertOption is the shared helper that onCreate uses to seed my_options.
 */
package app.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.ui.click.DisplayItem;
import weltaro.ye.com.sanaunif2.R;

public final class AppDatabase extends SQLiteOpenHelper {
    /**
     * Used to read string resources in onCreate and the external files directory in onUpgrade. The
     * framework calls those methods on the first getWritableDatabase or getReadableDatabase, not
     * in this constructor, and this field is already set by then.
     */
    public final Context context;
    public AppDatabase(Context context) {
        // Version 4 is the newVersion the framework compares with the version stored in the file:
        // a missing file leads to onCreate, and a lower stored version leads to onUpgrade.
        super(context, "starsanaunif4", null, 4);
        this.context = context;
    }
    /**
     * Runs inside the framework's upgrade transaction. Each step absorbs its own exception, so one
     * failing statement does not stop the later drops or the final onCreate.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            try {
                // getExternalFilesDir can return null when shared storage is unavailable. The
                // resulting exception and the ignored delete result are both absorbed here, so the
                // schema work goes on.
                String fn = this.context.getExternalFilesDir("").getPath();
                (new File(fn)).delete();
            } catch (Exception ex) {}
            // Work out the schema version of the existing database
            int oldDBVersion = 0;
            // The stored db_version is used when it can be read. A missing my_options table, a
            // missing row or a non-numeric value leaves 0.
            try {
                Cursor cursor = db.rawQuery("SELECT o_value FROM my_options where o_key='db_version'", null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    oldDBVersion = Integer.parseInt(cursor.getString(0));
                }
                cursor.close();
            } catch (Exception e) {}
            // A missing or unusable stored version is read as layout 2. Example: no db_version row
            // gives 0, which becomes 2; a stored 1 stays 1.
            if (oldDBVersion < 1) oldDBVersion = 2;
            // Below 4, a non-empty my_calendars marks the layout as at least 3. A count of 5 lifts
            // 2 to 3, while a count of 0 or a missing table leaves the value as it was.
            if (oldDBVersion < 4) {
                try {
                    Cursor cursor = db.rawQuery("SELECT count(c_id) FROM my_calendars", null);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        if (cursor.getInt(0) > 0) oldDBVersion = 3;
                    }
                    cursor.close();
                } catch (Exception e) {}
            }
            // These tables are dropped on every upgrade and rebuilt empty by onCreate, so their
            // rows are lost, including all my_options values such as the log_* and api_* state.
            // my_news, my_groups, my_messages and the year, faculty, center, system and docs
            // tables are not in this list.
            String[] tables =  new String[] {
                "my_options", "my_heads", "my_coor_years", "my_coor_faculties",
                "my_coor_majors", "my_coor_systems", "my_coor_docs", "my_plans",
                "my_plans_subjects", "my_calendars", "my_activities", "my_rules",
                "my_libraries", "my_catalogs", "my_books", "my_recents"
            };
            for (String table : tables) {
                try {
                    db.execSQL("DROP TABLE IF EXISTS " + table);
                } catch (Exception ex) {}
            }
            // Layouts below 3 lose my_files. From 3 up it is kept, and onCreate's IF NOT EXISTS
            // then leaves its existing columns as they are.
            if (oldDBVersion < 3) try { db.execSQL("DROP TABLE IF EXISTS my_files"); } catch (Exception ex) {}
            // A database that reported version 3 or above keeps my_news and is brought to the
            // onCreate layout: n_format is added and n_image is renamed to n_file.
            if (oldDBVersion >= 3) try { db.execSQL("alter table my_news add column n_format VARCHAR(20)"); } catch (Exception ex) {}
            if (oldDBVersion >= 3) try { db.execSQL("ALTER TABLE 'my_news' RENAME COLUMN 'n_image' TO 'n_file';"); } catch (Exception ex) {}
            // Below 3, my_groups and my_news are dropped so that onCreate rebuilds them and
            // re-adds group 0. From 3 up, existing news rows are kept and the newly added n_format
            // is set to an empty string on every row.
            try {
                if (oldDBVersion < 3) {
                    try { db.execSQL("DROP TABLE IF EXISTS my_groups"); } catch (Exception ex) {}
                    db.execSQL("DROP TABLE IF EXISTS my_news");
                } else {
                    db.execSQL("update my_news set n_format=''");
                }
            } catch (Exception ex) {}
            // my_majors is dropped whatever the layout, so onCreate recreates it with the columns
            // defined there.
            try { db.execSQL("DROP TABLE IF EXISTS my_majors;"); } catch (Exception ex) {}
            // Rebuilds the dropped tables and reseeds my_options. Tables that survived keep their
            // rows, because every CREATE uses IF NOT EXISTS.
            try { this.onCreate(db); } catch (Exception ex) {}
        }
    }
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // create Options
        db.execSQL("CREATE TABLE IF NOT EXISTS my_options(o_id INTEGER NOT NULL, o_key VARCHAR(50) NOT NULL, o_value TEXT, PRIMARY KEY(o_key));");
        // create Heads
        db.execSQL("CREATE TABLE IF NOT EXISTS my_heads(h_id INTEGER NOT NULL, h_main VARCHAR(100) NOT NULL, h_key VARCHAR(100) NOT NULL, h_order INTEGER NOT NULL, h_title VARCHAR(255), h_value TEXT, h_url VARCHAR(255), h_img VARCHAR(255), PRIMARY KEY(h_main, h_key));");
        // create Groups
        db.execSQL("CREATE TABLE IF NOT EXISTS my_groups(g_id INTEGER NOT NULL, g_title VARCHAR(400) NOT NULL, g_desc VARCAHR(255), g_date VARCHAR(20), g_url VARCHAR(255), g_image VARCHAR(255), g_allow INTEGER NOT NULL, PRIMARY KEY(g_id));");
        // create News
        db.execSQL("CREATE TABLE IF NOT EXISTS my_news(n_id INTEGER NOT NULL, g_id INTEGER NOT NULL, n_title VARCHAR(255) NOT NULL, n_details TEXT NOT NULL, n_date VARCHAR(20), n_url VARCHAR(255), n_file VARCHAR(255), n_allow INTEGER NOT NULL, n_creator VARCHAR(100), n_format VARCHAR(20), PRIMARY KEY(n_id));");
        // create Messages
        db.execSQL("CREATE TABLE IF NOT EXISTS my_messages(id INTEGER PRIMARY KEY AUTOINCREMENT, m_id INTEGER NOT NULL, g_id INTEGER NOT NULL, m_parent INTEGER NOT NULL, m_title VARCHAR(255), m_message TEXT NOT NULL, m_date VARCHAR(20), m_url VARCHAR(255), m_file VARCHAR(255), m_phone INTEGER NOT NULL, m_type INTEGER NOT NULL, m_allow INTEGER NOT NULL, m_creator VARCHAR(100), m_format VARCHAR(20));");
        // create Years
        db.execSQL("CREATE TABLE IF NOT EXISTS my_years(y_id INTEGER NOT NULL, y_name VARCHAR(50) NOT NULL, PRIMARY KEY(y_id));");
        // create Faculties
        db.execSQL("CREATE TABLE IF NOT EXISTS my_faculties(f_id INTEGER NOT NULL, f_order INTEGER NOT NULL, f_name VARCHAR(255) NOT NULL, f_date VARCHAR(50), f_image VARCHAR(255), f_info TEXT, PRIMARY KEY(f_id));");
        // create Centers
        db.execSQL("CREATE TABLE IF NOT EXISTS my_centers(c_id INTEGER NOT NULL, c_order INTEGER NOT NULL, c_name VARCHAR(255) NOT NULL, c_date VARCHAR(50), c_image VARCHAR(255), c_info TEXT, PRIMARY KEY(c_id));");
        // create Majors
        db.execSQL("CREATE TABLE IF NOT EXISTS my_majors(m_id INTEGER NOT NULL, f_id INTEGER NOT NULL, m_order INTEGER NOT NULL, m_name VARCHAR(255) NOT NULL, m_date VARCHAR(50), m_info TEXT, m_in_majors INTEGER NOT NULL, m_in_coordinate INTEGER NOT NULL, m_in_groups INTEGER NOT NULL, PRIMARY KEY(m_id));");
        // create Systems
        db.execSQL("CREATE TABLE IF NOT EXISTS my_systems(s_id INTEGER NOT NULL, m_id INTEGER NOT NULL, s_order INTEGER NOT NULL, s_name VARCHAR(255) NOT NULL, s_date VARCHAR(50), s_info TEXT, PRIMARY KEY(s_id));");
        // create Docs
        db.execSQL("CREATE TABLE IF NOT EXISTS my_docs(d_id INTEGER NOT NULL, y_id INTEGER NOT NULL, f_id INTEGER NOT NULL, m_id INTEGER NOT NULL, s_id INTEGER NOT NULL, PRIMARY KEY(d_id));");
        // create Plans
        db.execSQL("CREATE TABLE IF NOT EXISTS my_plans(p_id INTEGER NOT NULL, f_id INTEGER NOT NULL, m_id INTEGER NOT NULL, levels INTEGER NOT NULL, spec INTEGER NOT NULL, two_term INTEGER NOT NULL, ph_hours INTEGER NOT NULL, s_count INTEGER NOT NULL, h_count INTEGER NOT NULL, levels_rows TEXT, PRIMARY KEY(p_id));");
        // create Subjects
        db.execSQL("CREATE TABLE IF NOT EXISTS my_plans_subjects(s_id INTEGER NOT NULL, p_id INTEGER NOT NULL, arname VARCHAR(100), enname VARCHAR(100), s_key VARCHAR(100), major_name VARCHAR(100), level_id INTEGER NOT NULL, term_id INTEGER NOT NULL, t_hours INTEGER NOT NULL, p_hours INTEGER NOT NULL, a_hours INTEGER NOT NULL, req VARCHAR(50), PRIMARY KEY(s_id));");
        // create Calendars
        db.execSQL("CREATE TABLE IF NOT EXISTS my_calendars(c_id INTEGER NOT NULL, y_id INTEGER NOT NULL, c_name VARCHAR(255) NOT NULL, c_info TEXT, PRIMARY KEY(c_id));");
        // create Activities
        db.execSQL("CREATE TABLE IF NOT EXISTS my_activities(a_id INTEGER NOT NULL, f_id INTEGER NOT NULL, a_name VARCHAR(400) NOT NULL, a_group VARCHAR(50), a_type VARCHAR(255), a_date VARCHAR(50), a_date_to VARCHAR(50), a_time VARCHAR(255), a_target VARCHAR(255), a_image VARCHAR(255), a_info TEXT, a_allow INTEGER NOT NULL, a_format VARCHAR(20), PRIMARY KEY(a_id));");
        // create Rules
        db.execSQL("CREATE TABLE IF NOT EXISTS my_rules(r_id INTEGER NOT NULL, r_order INTEGER NOT NULL, r_name VARCHAR(255) NOT NULL, r_url VARCHAR(255) NOT NULL, r_image VARCHAR(255), r_about TEXT, PRIMARY KEY(r_id));");
        // create Libraries
        db.execSQL("CREATE TABLE IF NOT EXISTS my_libraries(l_id INTEGER NOT NULL, f_id INTEGER NOT NULL, m_id INTEGER NOT NULL, l_order INTEGER NOT NULL, l_name VARCHAR(255) NOT NULL, l_date VARCHAR(50), l_image VARCHAR(255), l_info TEXT, PRIMARY KEY(l_id));");
        // create Catalogs
        db.execSQL("CREATE TABLE IF NOT EXISTS my_catalogs(c_id INTEGER PRIMARY KEY AUTOINCREMENT, c_key VARCHAR(3) NOT NULL, c_name VARCHAR(255) NOT NULL, c_image VARCHAR(255));");
        // create Books
        db.execSQL("CREATE TABLE IF NOT EXISTS my_books(b_id INTEGER NOT NULL, l_id INTEGER NOT NULL, b_name VARCHAR(400) NOT NULL, c_id VARCHAR(50), b_date VARCHAR(50), b_author VARCHAR(255), b_image VARCHAR(255), b_info TEXT, PRIMARY KEY(b_id));");
        // create Recents
        db.execSQL("CREATE TABLE IF NOT EXISTS my_recents(r_id INTEGER PRIMARY KEY AUTOINCREMENT, t_id INTEGER NOT NULL, t_name VARCHAR(20) NOT NULL, r_type VARCHAR(1), r_date VARCHAR(20));");
        // create Files
        db.execSQL("CREATE TABLE IF NOT EXISTS my_files(f_id INTEGER PRIMARY KEY AUTOINCREMENT, r_id INTEGER NOT NULL, r_type VARCHAR(50) NOT NULL , f_url VARCHAR(255) NOT NULL, f_name VARCHAR(255) NOT NULL , f_extension VARCHAR(10), f_size INTEGER, f_time INTEGER, f_allow INTEGER NOT NULL);");
        // Seeds group 0 in my_groups. If my_groups survived an upgrade with that id already
        // present, insert fails on the primary key and returns -1, so the existing row is kept.
        try {
            ContentValues values = new ContentValues();
            // Locale.US keeps ASCII digits in the yyyy-MM-dd HH:mm:ss stamp whatever the device
            // language is.
            String ct = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            values.put("g_id", "0");
            values.put("g_title", "اخبار عامة");
            values.put("g_desc", "");
            values.put("g_date", ct);
            values.put("g_url", "");
            values.put("g_image", "");
            values.put("g_allow", DisplayItem.FLAG_NORMAL);
            db.insert("my_groups", null, values);
        } catch (Exception ex) {}
        String api_url = new StringBuilder("https://").append(this.context.getString(R.string.app_webserver).replaceAll("#", "")).append("/")
                .append(this.context.getString(R.string.app_webroute).replaceAll("#", "")).toString();
        // app_version 8 matches the v parameter that RecentsSync sends. db_version 4 is the value
        // onUpgrade reads on a later upgrade to choose its drop and alter steps.
        this.insertOption(db, 1, "app_version", String.valueOf(8));
        this.insertOption(db, 2, "db_version", String.valueOf(4));
        // o_id is not the key, because my_options is keyed by o_key; api_url can therefore share
        // o_id 2 with db_version.
        this.insertOption(db, 2, "api_url", api_url);
        this.insertOption(db, 3, "api_user", "");
        this.insertOption(db, 4, "api_pass", "");
        this.insertOption(db, 5, "api_token", "");
        this.insertOption(db, 20, "univ_url_website", this.context.getResources().getString(R.string.univ_url_website));
        this.insertOption(db, 21, "univ_url_coordination", this.context.getResources().getString(R.string.univ_url_coordination));
        this.insertOption(db, 23, "univ_url_results", this.context.getResources().getString(R.string.univ_url_results));
        this.insertOption(db, 24, "univ_map_location", this.context.getResources().getString(R.string.univ_map_location));
        this.insertOption(db, 25, "univ_url_services", this.context.getResources().getString(R.string.univ_url_services));
        // The log_* options hold the signed-in user's state. Id-like values start as "0" and text
        // values as empty strings.
        this.insertOption(db, 40, "log_imei", "");
        this.insertOption(db, 41, "log_id", "0");
        this.insertOption(db, 42, "log_state", "0");
        this.insertOption(db, 43, "log_type", "0");
        this.insertOption(db, 44, "log_token", "");
        this.insertOption(db, 50, "log_name", "");
        this.insertOption(db, 51, "log_gender", "0");
        this.insertOption(db, 52, "log_phone", "");
        this.insertOption(db, 53, "log_email", "");
        this.insertOption(db, 60, "log_faculty_id", "0");
        this.insertOption(db, 61, "log_faculty_name", "");
        this.insertOption(db, 62, "log_major_id", "0");
        this.insertOption(db, 63, "log_major_name", "");
        this.insertOption(db, 64, "log_system_id", "0");
        this.insertOption(db, 65, "log_system_name", "");
        this.insertOption(db, 66, "log_year_id", "0");
        this.insertOption(db, 67, "log_year_name", "");
        this.insertOption(db, 100, "log_level_id", "0");
        this.insertOption(db, 101, "log_level_name", "");
        this.insertOption(db, 102, "log_level_status_id", "0");
        this.insertOption(db, 103, "log_level_status_name", "");
        this.insertOption(db, 110, "log_academic_status_id", "0");
        this.insertOption(db, 111, "log_academic_status_name", "");
        // Seeds the api_* sync state. An api_need_send_recent of "0" makes the first limited
        // RecentsSync.sendRecents only store a stamp. SyncSettings.loadOptions turns the empty
        // api_alert_error_code into "0".
        this.insertOption(db, 900, "api_lastall", "");
        this.insertOption(db, 901, "api_last_plans", "");
        this.insertOption(db, 902, "api_last_news", "0");
        this.insertOption(db, 903, "api_need_send_recent", "0");
        this.insertOption(db, 904, "api_last_read", "0");
        this.insertOption(db, 905, "api_success_read", "0");
        this.insertOption(db, 906, "api_start_check", "0");
        this.insertOption(db, 907, "api_alert_error_code", "");
    }
    /**
     * Insert failures are absorbed. A duplicate o_key makes insert return -1 and keeps the stored
     * value, so this method does not overwrite an existing option.
     */
    public final void insertOption(SQLiteDatabase db, int o_id, String o_key, String o_value) {
        try {
            ContentValues values = new ContentValues();
            values.put("o_id", o_id);
            values.put("o_key", o_key);
            values.put("o_value", o_value);
            db.insert("my_options", null, values);
        } catch (Exception ex) {}
    }
}
