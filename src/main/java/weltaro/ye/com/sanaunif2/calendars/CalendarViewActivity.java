/*
 * Shows one calendar entry. It reads the integer "id" extra and looks up that row in my_calendars,
 * joined with my_years. It parses the row's c_info column as a JSON array and hands it to
 * ContentRenderer, which builds views inside the faculty_linear container. Media for the rendered
 * items is resolved through a MediaFileManager scoped to the "calendars" folder.
 */
package weltaro.ye.com.sanaunif2.calendars;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import app.download.MediaFileManager;

import app.sync.AppDatabase;

import app.sync.ContentRenderer;

import listeners.NavigationClickListener;

import weltaro.ye.com.sanaunif2.R;

import org.json.JSONArray;

public class CalendarViewActivity extends BaseActivity {

    public static final int DEFAULT_ID = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty_view);
        
        // Any failure while setting up the toolbar back button is swallowed, so the rest of the
        // screen still builds.
        try {
            ImageView back = findViewById(R.id.toolbar_back_img);
            back.setImageResource(R.drawable.ic_menu_back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new NavigationClickListener(this,1));
        } catch (Exception ex) {}
        
        int id = DEFAULT_ID;
        if (getIntent().hasExtra("id")) {
            id = getIntent().getIntExtra("id", 0);
        }
        // An id below 1 closes the activity before any database work. A missing extra leaves
        // DEFAULT_ID 0, so it ends up here too.
        if (id < 1) {finish();return;}
        
        LinearLayout linearlayout = findViewById(R.id.faculty_linear);
        
        String sub_folder = "calendars";
        final Integer f_id = id;
        
        MediaFileManager mfm = new MediaFileManager(CalendarViewActivity.this, sub_folder);
        AppDatabase dbhelper = new AppDatabase(CalendarViewActivity.this);
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        JSONArray items = null;
        Cursor cursor2 = db.rawQuery(
        "SELECT c_id, y_name, c_name, c_info" +
        " FROM my_calendars" +
        " left join my_years on my_calendars.y_id=my_years.y_id" +
        " where c_id="+f_id,null);
        // When no row matches, items stays null and the renderer is given null.
        if(cursor2.getCount()>0){
            cursor2.moveToFirst();
            int col = 0;
            int fid = cursor2.getInt(col++);
            String y_name = cursor2.getString(col++);
            String name = cursor2.getString(col++);
            String info = cursor2.getString(col++);
            // Only c_info is used from the row. An empty string, or JSON that fails to parse,
            // leaves items null.
            if (!info.equals("")) {
                try {items = new JSONArray(info);} catch (Exception e) {}
            }
        }
        // The cursor and database are closed before rendering, so the renderer works only on the
        // parsed JSONArray.
        cursor2.close();
        db.close();
            
        TextView textView_toolbar_title = findViewById(R.id.toolbar_title);
        textView_toolbar_title.setText("التقويم الجامعي");
        
        new ContentRenderer(CalendarViewActivity.this).renderItems(items, linearlayout, mfm, null);
    }

}
