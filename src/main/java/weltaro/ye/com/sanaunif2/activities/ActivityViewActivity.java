/*
 * Shows one activity chosen by the "id" extra. It reads that row from the local database with the
 * same visibility filter as the list, then hands the row's JSON items to ContentRenderer to fill a
 * LinearLayout. A missing or non-positive id closes the screen at once. The delete button appears
 * only when the item has a date text, and DeleteClickListener receives the id.
 */
package weltaro.ye.com.sanaunif2.activities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.sync.AppDatabase;
import app.sync.ContentRenderer;

import app.download.MediaFileManager;

import events.ActivityItem;
import navigation.BackClickListener;
import events.DeleteClickListener;

import weltaro.ye.com.sanaunif2.R;

public class ActivityViewActivity extends androidx.appcompat.app.AppCompatActivity {

	public static final int initialCode = 0;

	public long lastClickTime = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_view);

		int id = 0;

		if (getIntent().hasExtra("id")) {
			id = getIntent().getIntExtra("id", 0);
		}
		// getIntExtra defaults to 0, so an absent extra and any id below 1 both finish without
		// building the view.
		if (id < 1) {
			finish();
		}
		else {
			final ImageView backbt = findViewById(R.id.toolbar_back_img);
			backbt.setImageResource(R.drawable.ic_menu_back);
			backbt.setVisibility(View.VISIBLE);
			backbt.setOnClickListener(new BackClickListener(ActivityViewActivity.this, 1));


			////////////////////////////////////////////////////////////// FETCH SINGLE ACTIVITY
			LinearLayout container = findViewById(R.id.activity_linear);
			MediaFileManager imageLoader = new MediaFileManager(ActivityViewActivity.this, "activities");
			Integer selectedId = id;
			AppDatabase db = new AppDatabase(ActivityViewActivity.this);
			SQLiteDatabase mDb = db.getWritableDatabase();
			ActivityItem item = new ActivityItem();
			// Because of the a_allow filter, a hidden activity yields no row, and the screen then
			// renders a default ActivityItem.
			Cursor cr = mDb.rawQuery("SELECT a_id, f_name, a_name, a_group, a_type, a_date, a_date_to, a_time, a_target, a_image, a_format, a_info FROM my_activities left join my_faculties on my_activities.f_id=my_faculties.f_id  where a_allow<" + ActivityItem.ALLOW_LIMIT + " and a_id=" + selectedId, null);
			if (cr.getCount() > 0) {
				cr.moveToFirst();
				while (!cr.isAfterLast()) {
					try {
						int idx = cr.getInt(0);
						String faculty = cr.getString(1);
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
						item.id = idx;
						item.title = title;
						item.faculty = faculty;
						item.group = group;
						item.dateFrom = idate;
						item.dateTo = idate_to;
						item.time = time;
						item.image = image;
						// A null a_info throws here and is swallowed: the fields set above remain,
						// but items stays unset.
						if (!info.equals("")) {
							item.items = new org.json.JSONArray(info);
						}
					}
					catch(Exception e){ }
					// Only the first row is read; any further row with the same a_id is ignored.
					break;
				}
			}
			cr.close();
			mDb.close();

			TextView tview =  findViewById(R.id.toolbar_title);
			tview.setText("الأنشطة والفعاليات");

			// An empty date text hides the delete button; otherwise the button is shown and wired
			// to this id.
			if (item.dateText().equals("")) {
				final FloatingActionButton deletebt = findViewById(R.id.activity_delete_fab);
				deletebt.setVisibility(View.GONE);
			}
			else {
				final FloatingActionButton deletebt = findViewById(R.id.activity_delete_fab);
				deletebt.setVisibility(View.VISIBLE);
				deletebt.setOnClickListener(new DeleteClickListener(ActivityViewActivity.this, id));
			}

			ContentRenderer renderer = new ContentRenderer(ActivityViewActivity.this);
			// item.items is passed exactly as read, including when it was never assigned.
			renderer.renderItems(item.items, container, imageLoader, null);
		}
	}
}
