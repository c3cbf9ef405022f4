/*
 * Lists every calendar row from my_calendars, joined with my_years, in a RecyclerView with
 * pull-to-refresh. onCreate wires the toolbar and the SwipeRefreshLayout, then calls
 * loadCalendars. loadCalendars queries synchronously and builds CalendarItem objects. If exactly
 * one calendar exists, it skips the list and opens CalendarViewActivity directly with that id.
 * loadCalendars is public, so it can be run again to rebuild the list.
 */
package weltaro.ye.com.sanaunif2.calendars;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.BaseActivity;

import calendarlist.CalendarItem;

import calendarlist.CalendarsAdapter;

import app.sync.AppDatabase;

import listeners.BackButtonListener;

import callbacks.CalendarsRefreshListener;

import java.util.ArrayList;

import weltaro.ye.com.sanaunif2.R;

import org.json.JSONArray;

public class CalendarsActivity extends BaseActivity {

    /**
     * Must be assigned in onCreate before loadCalendars runs, because loadCalendars toggles its
     * spinner.
     */
    public SwipeRefreshLayout refreshLayout;

    public static final int DEFAULT_ID = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty);

        try {
            ImageView back = findViewById(R.id.toolbar_back_img);
            back.setImageResource(R.drawable.ic_menu_back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new BackButtonListener(this,1));
        } catch (Exception ex) {}

        TextView textView_toolbar_title = findViewById(R.id.toolbar_title);
        textView_toolbar_title.setText("التقويم الجامعي");

        refreshLayout = findViewById(R.id.faculty_recycler_swipe);
        refreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorAccent,
                R.color.colorPrimary,
                R.color.colorPrimaryDark
        );
        refreshLayout.setOnRefreshListener(new CalendarsRefreshListener(this,5));

        loadCalendars();
    }

    public final void loadCalendars() {
        // The spinner turns on before the synchronous query. It is turned off only in the
        // multi-item branch, because the single-item branch finishes the activity.
        refreshLayout.setRefreshing(true);

        // cond is empty, so the query has no WHERE clause and returns all calendars.
        String cond = "";
        AppDatabase dbhelper = new AppDatabase(CalendarsActivity.this);
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        ArrayList<CalendarItem> items = new ArrayList<>();
        Cursor cursor2 = null;
        try {
            cursor2 = db.rawQuery(
            "SELECT c_id, y_name, c_name, c_info" +
            " FROM my_calendars" +
            " left join my_years on my_calendars.y_id=my_years.y_id " +
            cond,null);
            if(cursor2.getCount()>0){
                cursor2.moveToFirst();
                // Each row is read through the col counter in SELECT order: 0 c_id, 1 y_name, 2
                // c_name, 3 c_info.
                while(!cursor2.isAfterLast()){
                    int col = 0;
                    int fid = cursor2.getInt(col++);
                    String y_name = cursor2.getString(col++);
                    String name = cursor2.getString(col++);
                    String info = cursor2.getString(col++);
                    CalendarItem item = new CalendarItem();
                    item.id = fid;
                    item.name = name;
                    // The JSON is parsed but not stored on the item. Only id and name reach the
                    // adapter.
                    if (info != null && !info.equals("")) {
                        JSONArray jItems;
                        try {jItems = new JSONArray(info);} catch (Exception e) {jItems=null;}
                    }
                    items.add(item);
                    cursor2.moveToNext();
                }
            }
            cursor2.close();
        } catch (Exception e) { if (cursor2 != null) cursor2.close(); }
        db.close();

        // Example: a single row with c_id 7 opens CalendarViewActivity with extra id 7 and
        // finishes this screen, so Back skips the list. With zero rows the list shows empty; two
        // or more rows fill it.
        if (items.size() == 1) {
            Intent intent2 = new Intent(CalendarsActivity.this, CalendarViewActivity.class);
            intent2.putExtra("id", items.get(0).id);
            startActivity(intent2);
            finish();
        } else {
            RecyclerView calendarsList = findViewById(R.id.faculty_recyclerview);
            calendarsList.setHasFixedSize(true);
            calendarsList.setLayoutManager(new LinearLayoutManager(CalendarsActivity.this, LinearLayoutManager.VERTICAL, false));
            calendarsList.setAdapter(new CalendarsAdapter(items, CalendarsActivity.this));
            refreshLayout.setRefreshing(false);
        }
    }

}
