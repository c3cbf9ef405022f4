/*
 * Lists either faculties or centers from the local database in a RecyclerView, chosen by the
 * "type" intent extra. onCreate sets isFaculties, the title, the toolbar and the refresh listener,
 * and resets dataLoaded. onResume calls loadItems only while dataLoaded is false, so the list is
 * built once per activity instance rather than on every resume. loadItems queries my_faculties or
 * my_centers in their order column, builds FacultyInfo objects with parsed JSON items, and passes
 * the adapter the connectivity state from AppUtils.isOnline.
 */
package weltaro.ye.com.sanaunif2.faculties;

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

import facultylist.FacultiesAdapter;

import facultylist.FacultyInfo;

import app.sync.AppDatabase;

import navigation.BackClickListener;

import callbacks.FacultiesRefreshListener;

import java.util.ArrayList;

import weltaro.ye.com.sanaunif2.R;

import org.json.JSONArray;

import utils.AppUtils;

public class FacultiesActivity extends BaseActivity {

    public SwipeRefreshLayout refreshLayout;

    public static final int DEFAULT_ID = 0;
    /**
     * loadItems sets this to true at its start, so later onResume calls skip reloading. A rebuild
     * needs loadItems to be called directly.
     */
    public boolean dataLoaded = false;
    /**
     * Picks the table, the toolbar title and the adapter mode. It is set once in onCreate from the
     * type extra.
     */
    public boolean isFaculties = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty);

        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        String title = "الكليات";
        // "", "faculties" or "faculty" select faculties; any other value selects centers. Example:
        // type "centers" sets isFaculties to false, uses the centers title, and queries
        // my_centers.
        if (type.equals("") || type.contentEquals("faculties") || type.contentEquals("faculty")) {
            isFaculties = true;
            title = "الكليات";
        } else {
            isFaculties = false;
            title = "المراكز";
        }

        try {
            ImageView back = findViewById(R.id.toolbar_back_img);
            back.setImageResource(R.drawable.ic_menu_back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new BackClickListener(this, 3));
        } catch (Exception ex) {}

        TextView textView_toolbar_title = findViewById(R.id.toolbar_title);
        textView_toolbar_title.setText(title);

        refreshLayout = findViewById(R.id.faculty_recycler_swipe);
        refreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorAccent,
                R.color.colorPrimary,
                R.color.colorPrimaryDark
        );
        refreshLayout.setOnRefreshListener(new FacultiesRefreshListener(this, 9));

        dataLoaded = false;
    }
    
    @Override
    public final void onResume() {
        // Loading runs before super.onResume, on the main thread, so the list is filled when the
        // screen resumes.
        if (!dataLoaded) {
            loadItems();
        }
        super.onResume();
    }

    public final void loadItems() {
        dataLoaded = true;
        refreshLayout.setRefreshing(true);
        boolean is_fac = isFaculties;
        String cond = "";
        AppDatabase dbhelper = new AppDatabase(FacultiesActivity.this);
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        ArrayList<FacultyInfo> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            String condStr = "";
            // cond is empty, so condStr stays empty. A non-empty cond would be appended with " and
            // " after the id filter.
            if (!cond.equals("")) condStr += " and "+cond;
            // Both queries select the same five columns in the same order (id, name, date, image,
            // info), so the one read loop below serves either table. Rows with an id of 0 or less
            // are excluded.
            cursor = db.rawQuery(
                is_fac ? 
                "SELECT f_id, f_name, f_date, f_image, f_info" +
                " FROM my_faculties" +
                " WHERE f_id>0 " +
                condStr+
                " order by f_order" :
                "SELECT c_id, c_name, c_date, c_image, c_info" +
                " FROM my_centers" +
                " WHERE c_id>0 " +
                condStr+
                " order by c_order",
                null);
            if(cursor.getCount()>0){
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    int col = 0;
                    int fid = cursor.getInt(col++);
                    String name = cursor.getString(col++);
                    String date = cursor.getString(col++);
                    String image = cursor.getString(col++);
                    String info = cursor.getString(col++);
                    FacultyInfo item = new FacultyInfo();
                    item.id = fid;
                    item.name = name;
                    item.date = date;
                    item.image = image;
                    // A null or empty info leaves item.items unset. Malformed JSON stores null.
                    if (info != null && !info.equals("")) {
                        JSONArray jItems;
                        try {jItems = new JSONArray(info);} catch (Exception e) {jItems=null;}
                        item.items = jItems;
                    }
                    items.add(item);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) { if (cursor != null) cursor.close(); }
        db.close();

        // Online state is read once per load and handed to the adapter. It is not refreshed until
        // loadItems runs again.
        boolean online = AppUtils.isOnline(FacultiesActivity.this);
        RecyclerView facultiesList = findViewById(R.id.faculty_recyclerview);
        facultiesList.setHasFixedSize(true);
        facultiesList.setLayoutManager(new LinearLayoutManager(FacultiesActivity.this));
        facultiesList.setAdapter(new FacultiesAdapter(items, FacultiesActivity.this, isFaculties,
                online));
        refreshLayout.setRefreshing(false);
    }

}
