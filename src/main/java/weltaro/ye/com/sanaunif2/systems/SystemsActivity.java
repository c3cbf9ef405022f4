/*
 * Lists systems from my_systems joined with my_majors, ordered by s_order, in a swipe-to-refresh
 * RecyclerView. onCreate reads an int "major" extra. When it is positive and the loaded major has
 * a non-empty name, the title shows that name and filterClause limits the query to that major.
 * loadSystems reads filterClause on every call, so any later reload keeps the same filter. The
 * swipe gesture goes to a FacultiesRefreshListener built with the code 11, and each load attaches
 * a new SystemsAdapter.
 */
package weltaro.ye.com.sanaunif2.systems;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import loaders.MajorLoader;

import base.BaseActivity;

import app.sync.AppDatabase;

import navigation.BackClickListener;

import java.util.ArrayList;

import weltaro.ye.com.sanaunif2.R;

import major.Major;

import org.json.JSONArray;

import callbacks.FacultiesRefreshListener;

import systemlist.SystemsAdapter;

import systemlist.System;


public class SystemsActivity extends BaseActivity
{
    public static final int DEFAULT_ID = 0;
    public SwipeRefreshLayout refreshLayout;
    /**
     * An empty value means all systems are listed. onCreate sets it at most once, before the first
     * loadSystems call.
     */
    public String filterClause = "";

    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty);

        try {
            ImageView img_back_main = (ImageView) findViewById(R.id.toolbar_back_img);
            img_back_main.setImageResource(R.drawable.ic_menu_back);
            img_back_main.setVisibility(View.VISIBLE);
            img_back_main.setOnClickListener(new BackClickListener(this, 8));
        }
        catch (Exception ex){}
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        // A missing extra gives 0, which takes the unfiltered branch below.
        int majorId = getIntent().getIntExtra("major", DEFAULT_ID);
        if(majorId > 0){
            Major major = MajorLoader.loadMajor(this, majorId);
            // A major with an empty name gets the plain title and no filter, so every system is
            // listed even though a major id was given.
            if(!major.name.equals("")) {
                title.setText(new StringBuilder("انواع الأنظمة: ").append(major.name).toString());
                // For example, major 3 gives "my_systems.m_id=3".
                filterClause = "my_systems.m_id=" + majorId;
            }
            else{ title.setText("انواع الأنظمة");
            }
        }
        else{
            title.setText("انواع الأنظمة");
        }
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.faculty_recycler_swipe);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new FacultiesRefreshListener(this, 11));
        loadSystems();
    }

    public final void loadSystems() {

        // Spinner is started here and stopped at the end of this method, wrapping the whole
        // reload.
        refreshLayout.setRefreshing(true);
        RecyclerView faculty_recyclerview = (RecyclerView) findViewById(R.id.faculty_recyclerview);
        faculty_recyclerview.setHasFixedSize(true);
        faculty_recyclerview.setLayoutManager(new LinearLayoutManager(SystemsActivity.this));

        String filter = filterClause;

        AppDatabase mDb = new AppDatabase(this);
        SQLiteDatabase db = mDb.getWritableDatabase();
        ArrayList<System> systems = new ArrayList<>();
        // A null filterClause is treated as empty and lists all systems.
        if(filter == null) filter = "";
        Cursor cursor = null;
        try
        {
            // "s_id>0" is always present, so any filter is added with " and ". Filter "my_systems.m_id=3"
            // gives "... where s_id>0  and my_systems.m_id=3 order by s_order".
            String query =  "SELECT s_id, s_name, s_date, m_name, s_info FROM my_systems inner join my_majors on my_systems.m_id=my_majors.m_id where s_id>0 " + ((filter.equals("")) ? filter : " and " + filter ) + " order by s_order";
            cursor = db.rawQuery(query,null);
            if (cursor.getCount() > 0){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    int id = cursor.getInt(0);
                    String name = cursor.getString(1);
                    String date = cursor.getString(2);
                    String major = cursor.getString(3);
                    String info = cursor.getString(4);


                    System system = new System();
                    system.id = id;
                    system.name = name;
                    system.date = date;
                    // A null, empty or unparseable info value does not stop the row from being
                    // added to the list.
                    if(info != null && !info.equals(""))
                    {
                        try {
                            JSONArray items = new JSONArray(info);
                        }
                        catch (Exception ex){}
                    }
                    systems.add(system);
                    cursor.moveToNext();
                }
            }
            cursor.close();

        }
        catch(Exception e1){
            // On any exception the cursor is closed if it was opened; systems keeps the rows added
            // before the failure, and those rows are still shown.
            if (cursor != null) cursor.close();
        }

        // Closed after the try block on both the success path and the failure path.
        db.close();

        // A new adapter replaces the previous one on every load, rather than updating the existing
        // list.
        RecyclerView.Adapter adapter = new SystemsAdapter(systems, this);
        faculty_recyclerview.setAdapter(adapter);
        refreshLayout.setRefreshing(false);

    }
}
