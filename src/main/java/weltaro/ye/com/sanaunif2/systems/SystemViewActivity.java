/*
 * Shows the detail of one system, chosen by a string "id" extra. The matching row from my_systems
 * is joined with my_majors to get its data, and its s_info column is parsed as a JSON array. That
 * array is passed to ContentRenderer, which fills the faculty_linear layout, with a
 * MediaFileManager created for "systems" supplying the media files. A missing, empty or
 * non-positive id closes the activity instead.
 */
package weltaro.ye.com.sanaunif2.systems;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download.MediaFileManager;

import app.sync.AppDatabase;

import app.sync.ContentRenderer;

import base.BaseActivity;

import listeners.BackButtonListener;

import weltaro.ye.com.sanaunif2.R;

import org.json.JSONArray;

public class SystemViewActivity extends BaseActivity
{
    public static final int DEFAULT_ID = 0;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty_view);

        JSONArray items = null;
        int systemId = DEFAULT_ID;

        // The id arrives as a string: "12" becomes 12. A missing or empty extra keeps DEFAULT_ID
        // (0), and non-numeric text makes parseInt throw NumberFormatException.
        if (getIntent().hasExtra("id")) {
            String idString = getIntent().getStringExtra("id");
            if (!idString.equals("")) {
                systemId = Integer.parseInt(idString);
            }
        }
        // finish does not leave onCreate, so the else branch is what keeps the rest of the setup
        // from running for an invalid id.
        if (systemId < 1) {
            finish();
        }
        else {
            ImageView img_back_main = (ImageView) findViewById(R.id.toolbar_back_img);
            img_back_main.setImageResource(R.drawable.ic_menu_back);
            img_back_main.setVisibility(View.VISIBLE);
            img_back_main.setOnClickListener(new BackButtonListener(this, 9));

            LinearLayout linear_layout = (LinearLayout) findViewById(R.id.faculty_linear);

            MediaFileManager mediaFileManager = new MediaFileManager(this, "systems");

            AppDatabase mDb = new AppDatabase(this);
            SQLiteDatabase db = mDb.getWritableDatabase();
            // Because of the inner join, a system whose m_id has no row in my_majors returns no
            // row, which leaves items null.
            String query = "SELECT s_id, s_name, s_date, m_name, s_info FROM my_systems inner join my_majors on my_systems.m_id=my_majors.m_id where s_id=" + systemId;
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int itemId = cursor.getInt(0);
                String name = cursor.getString(1);
                String date = cursor.getString(2);
                String major = cursor.getString(3);
                String itemsString = cursor.getString(4);
                // An empty s_info, or text that fails to parse as JSON, also leaves items null.
                if(!itemsString.equals(""))
                {
                    try {
                        items = new JSONArray(itemsString);
                    }
                    catch (Exception ex){
                    }
                }
            }
            cursor.close();
            db.close();

            final TextView title = (TextView) findViewById(R.id.toolbar_title);
            title.setText("انواع الأنظمة");
            ContentRenderer renderer = new ContentRenderer(this);
            // items may be null here, either because no row matched or because parsing failed.
            renderer.renderItems(items, linear_layout, mediaFileManager, null);
        }
    }
}
