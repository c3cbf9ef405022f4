/*
 * Reads the rule entries stored in the local SQLite table my_rules, ordered by r_order, and shows
 * them as a vertical list inside a swipe-to-refresh layout. onCreate sets up the toolbar and
 * assigns refreshLayout before it calls loadRules, because loadRules turns the spinner on and off
 * around the query. The swipe gesture is handed to a RefreshListener built with this activity and
 * the code 9.
 */
package weltaro.ye.com.sanaunif2.rules;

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

import listeners.NavigationClickListener;

import app.sync.AppDatabase;

import java.util.ArrayList;

import weltaro.ye.com.sanaunif2.R;

import callbacks.RefreshListener;

import rulelist.Rule;

import rulelist.RulesAdapter;

import utils.AppUtils;

public class RulesActivity extends BaseActivity
{
    public static final int DEFAULT_ID = 0;

    /**
     * Assigned in onCreate; loadRules calls setRefreshing on it as its first step, so loadRules
     * must not run before onCreate has set this field.
     */
    public SwipeRefreshLayout refreshLayout;

    /**
     * Rebuilds the whole list on each call: it opens a new database helper, reads every row,
     * closes the database and then attaches a fresh RulesAdapter rather than updating an existing
     * one. Online status is checked once per call and passed to the adapter.
     */
    public final void loadRules() {

        refreshLayout.setRefreshing(true);
        // With an empty filter the ternary adds nothing, so there is no where clause; a value such
        // as "r_id>2" would give "... FROM my_rules  where r_id>2 order by r_order".
        String filter = "";
        AppDatabase mDb = new AppDatabase(this);
        SQLiteDatabase db = mDb.getWritableDatabase();
        ArrayList<Rule> rules = new ArrayList<>();

        try
        {
            String query =  "SELECT r_id, r_name, r_url, r_image, r_about FROM my_rules " + ((filter.equals("")) ? filter : " where " + filter ) + " order by r_order";
            Cursor cursor = db.rawQuery(query,null);
            // An empty table skips the loop, so the adapter receives an empty list. Only the name,
            // url and image columns are copied into each Rule.
            if (cursor.getCount() > 0){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    int id = cursor.getInt(0);
                    String name = cursor.getString(1);
                    String url = cursor.getString(2);
                    String image = cursor.getString(3);
                    String about = cursor.getString(4);

                    Rule rule = new Rule();
                    rule.name = name;
                    rule.url = url;
                    rule.imageName = image;

                    rules.add(rule);
                    cursor.moveToNext();
                }
            }
            cursor.close();

        }
        catch(Exception e1){
        }

        // Runs after the try block, whether the query succeeded or an exception was dropped, so
        // the list shows whatever rows were read before any failure.
        db.close();

        boolean isOnline = AppUtils.isOnline(this);

        RecyclerView faculty_recyclerview = (RecyclerView) findViewById(R.id.faculty_recyclerview);
        faculty_recyclerview.setHasFixedSize(true);
        faculty_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.Adapter adapter = new RulesAdapter(rules, this, isOnline);

        faculty_recyclerview.setAdapter(adapter);
        // Stops the spinner that was started at the top of this method, which also ends a swipe
        // refresh in progress.
        refreshLayout.setRefreshing(false);

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty);

        try {
            // The toolbar back button is set up inside a try block, so a failure here does not
            // stop the rest of the screen from loading.
            ImageView img_back_main = (ImageView) findViewById(R.id.toolbar_back_img);
            img_back_main.setImageResource(R.drawable.ic_menu_back);
            img_back_main.setVisibility(View.VISIBLE);
            img_back_main.setOnClickListener(new NavigationClickListener(this, 7));
        }
        catch (Exception ex){}
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("الأدلة واللوائح");

        // Must be assigned before loadRules, which dereferences it immediately.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.faculty_recycler_swipe);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new RefreshListener(this, 9));
        loadRules();
    }
}
