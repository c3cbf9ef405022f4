/*
 * Lists majors in a pull-to-refresh RecyclerView, optionally limited to one faculty. onCreate
 * reads a positive "faculty" int extra and looks that faculty up. When its name is non-empty, the
 * name goes into the toolbar and a SQL condition is stored in filter. loadMajors then runs at
 * start and on every swipe, builds a Major per joined row, and binds a fresh adapter that also
 * receives whether the device is online at that moment.
 */
package weltaro.ye.com.sanaunif2.majors;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.sync.AppDatabase;

import repository.FacultyRepository;

import base.BaseActivity;

import facultylist.FacultyInfo;

import weltaro.ye.com.sanaunif2.R;

import major.Major;

import major.MajorAdapter;

import org.json.JSONArray;

import utils.AppUtils;

import java.util.ArrayList;

public class MajorsActivity extends BaseActivity {
    public SwipeRefreshLayout refreshLayout;

    public static final int defaultId = 0;

    /**
     * SQL condition appended to the majors query; empty means majors from every faculty are
     * listed.
     */
    public String filter = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty);
        // Any exception while setting up the back button is swallowed, so the screen still loads
        // without it.
        try {
            ImageView backButton = findViewById(R.id.toolbar_back_img);
            backButton.setImageResource(R.drawable.ic_menu_back);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(v -> finish());
        } catch (Exception ex) {

        }
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        refreshLayout = findViewById(R.id.faculty_recycler_swipe);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(this::loadMajors);
        int id = defaultId;
        // getIntExtra falls back to 0, so only a present, positive faculty id narrows the list.
        if (getIntent().hasExtra("faculty") && getIntent().getIntExtra("faculty", defaultId) > 0) {
            id = getIntent().getIntExtra("faculty", defaultId);

            FacultyInfo facultyInfo = FacultyRepository.loadFaculty(this, id, true);
            // An empty name leaves filter empty and shows the generic title, so all majors are
            // listed.
            if (!facultyInfo.name.equals("")) {
                toolbar_title.setText("تخصصات: " + facultyInfo.name);
                filter = "my_majors.f_id=" + id;
            } else {
                toolbar_title.setText("التخصصات");
            }
        } else {
            toolbar_title.setText("التخصصات");
        }

        loadMajors();
    }

    /**
     * Runs synchronously and replaces the layout manager and adapter on each call, so a refresh
     * discards the previous list.
     */
    public final void loadMajors() {
        refreshLayout.setRefreshing(true);
        RecyclerView recyclerView = findViewById(R.id.faculty_recyclerview);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        String filter = this.filter;
        ArrayList<Major> majors;
        SQLiteDatabase db = new AppDatabase(this).getWritableDatabase();
        majors = new ArrayList<>();
        // A null filter is treated as empty, so the query gets no extra condition.
        if (filter == null) {
            filter = "";
        }
        try {
            // An empty filter appends nothing, while "my_majors.f_id=4" appends " and my_majors.f_id=4". Only rows
            // with m_id>0 and m_in_majors>0 are listed, ordered by m_order.
            Cursor cursor = db.rawQuery("SELECT m_id, m_name, m_date, f_image, m_info" + " FROM my_majors inner join my_faculties on my_majors.f_id=my_faculties.f_id where m_id>0 and m_in_majors>0 " + ((!filter.equals("")) ? " and " + filter : filter) + " order by m_order", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Major major = new Major();
                    major.id = cursor.getInt(0);
                    major.name = cursor.getString(1);

                    major.date = cursor.getString(2);
                    major.image = cursor.getString(3);
                    String plans = cursor.getString(4);
                    if (!plans.equals("")) {
                        try {
                            // A value that is not a valid JSON array is ignored, leaving
                            // major.plans unassigned.
                            major.plans = new JSONArray(plans);
                        } catch (Exception ex) {

                        }
                    }
                    majors.add(major);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception ex) {

        }
        // The database is closed whether or not the query succeeded; a failure above leaves majors
        // with the rows read so far.
        db.close();

        boolean online = AppUtils.isOnline(this);
        MajorAdapter adapter = new MajorAdapter(majors, this, online);
        recyclerView.setAdapter(adapter);
        refreshLayout.setRefreshing(false);
    }
}
