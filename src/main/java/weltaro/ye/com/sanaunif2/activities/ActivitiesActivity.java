/*
 * Lists activities from the local database in a RecyclerView, newest first, and opens
 * ActivityViewActivity for the tapped one. onCreate wires the toolbar, the list and
 * swipe-to-refresh, then calls loadActivities. loadActivities queries my_activities joined to
 * my_faculties, builds ActivityItem objects and swaps in a fresh ActivityAdapter. The adapter
 * reports taps through onItemClick because this class implements its listener interface, and the
 * launched screen's result goes to a RefreshListener.
 */
package weltaro.ye.com.sanaunif2.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import callbacks.FacultiesRefreshListener;
import callbacks.RefreshListener;

import app.sync.AppDatabase;

import events.ActivityItem;
import navigation.BackClickListener;

import java.util.ArrayList;

import weltaro.ye.com.sanaunif2.R;

import utils.AppUtils;

public class ActivitiesActivity extends androidx.appcompat.app.AppCompatActivity implements ActivityAdapter.OnItemClickListener {

	public static final int initialCode = 0;
	
    public SwipeRefreshLayout swipeRefresh;
    
    public RecyclerView recyclerView;
	public ActivityAdapter adapter;
	
	/**
	 * Position of the last tapped row, recorded before the detail screen is launched.
	 */
	public int selectedPosition = 0;
	
	/**
	 * Registered in a field initializer, so it exists before the activity starts, as
	 * registerForActivityResult requires.
	 */
	public ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new RefreshListener(this, 7));
	
    @Override
	public final void onItemClick(int position, ActivityItem data) {
		selectedPosition = position;
		Intent intent = new Intent(this, ActivityViewActivity.class);
		intent.putExtra("id", data.id);
		launcher.launch(intent);
    }
    
    
    /**
     * Rebuilds the whole list on each call: it opens and closes its own database handle and
     * replaces the adapter rather than updating it, so repeated calls start fresh.
     */
    public final void loadActivities() {
        swipeRefresh.setRefreshing(true);
		
		ActivityItem item;
		AppDatabase db = new AppDatabase(ActivitiesActivity.this);
		SQLiteDatabase mDb = db.getWritableDatabase();
		ArrayList<ActivityItem> activities = new ArrayList<ActivityItem>();
		try {
			// COMPILE CONDITION/FILTER
			String cond = "";
			if ( !"".equals("")) {
				cond += " and " + "";
			}
			
			
			// Only rows whose a_allow is below ActivityItem.ALLOW_LIMIT are listed, ordered by
			// a_id descending; the left join keeps activities that have no matching faculty.
			Cursor cr = mDb.rawQuery("SELECT a_id, f_name, a_name, a_group, a_type, a_date, a_date_to, a_time, a_target, a_image, a_format, a_info FROM my_activities left join my_faculties on my_activities.f_id=my_faculties.f_id where a_allow<" + ActivityItem.ALLOW_LIMIT + " " + cond + " order by a_id desc", null);
			if (cr.getCount() > 0) {
				cr.moveToFirst();
				while (!cr.isAfterLast()) {
					// A row that throws while being read is skipped. The cursor still advances, so
					// one bad row never stops the loop.
					try {
						int id = cr.getInt(0);
						String fac_name = cr.getString(1);
						String title = cr.getString(2);
						String group = cr.getString(3);
						String type = cr.getString(4);
						long idate = cr.getLong(5);
						long idate_to = cr.getLong(6);
						String time = cr.getString(7);
						String target = cr.getString(8);
						String image = cr.getString(9);
						String format = cr.getString(10);
						String info = cr.getString(11);
						
						item = new ActivityItem();
						item.id = id;
						item.title = title;
						// f_name is null when the join finds no faculty.
						item.faculty = fac_name == null ? "" : fac_name;
						item.group = group;
						item.dateFrom = idate;
						item.dateTo = idate_to;
						item.time = time;
						item.image = image;
						// a_info holds a JSON array; a null, empty or unparsable value leaves
						// item.items unset instead of dropping the row.
						if (info != null && !info.equals("")) {
							try {
								item.items = new org.json.JSONArray(info);
							}
							catch (Exception e) { }
						}
						activities.add(item);
						
					}
					catch(Exception e){ }
					cr.moveToNext();
				}
			}
			cr.close();
		}
		catch(Exception e){ }
		mDb.close();
        
		// Whether images load follows the connection state at load time, and the adapter keeps
		// that flag for its lifetime.
		boolean showImages = AppUtils.isOnline(this);
		try{
			adapter = new ActivityAdapter(activities, this, showImages);
			recyclerView.setAdapter(adapter);
		}
		catch (Exception e) { }
        // Query and adapter failures are swallowed above, so they still reach this line and clear
        // the spinner.
        swipeRefresh.setRefreshing(false);
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The faculty screen's layout and view ids are reused for this list.
        setContentView(R.layout.activity_faculty);
    
		try {
			final ImageView backbt = findViewById(R.id.toolbar_back_img);
			backbt.setImageResource(R.drawable.ic_menu_back);
			backbt.setVisibility(View.VISIBLE);
			backbt.setOnClickListener(new BackClickListener(ActivitiesActivity.this, 0));
		}
		catch(Exception e){ }
		TextView tview =  findViewById(R.id.toolbar_title);
		tview.setText("الأنشطة والفعاليات");
        
        recyclerView = findViewById(R.id.faculty_recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        
        swipeRefresh = findViewById(R.id.faculty_recycler_swipe);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        swipeRefresh.setOnRefreshListener(new FacultiesRefreshListener(this, 7));

		// The first load runs synchronously on the UI thread during onCreate.
		loadActivities();
    }
}
