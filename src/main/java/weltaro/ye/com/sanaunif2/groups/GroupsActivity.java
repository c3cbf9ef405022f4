/*
 * Lists the locally stored groups in a RecyclerView, each with its latest message and its count of
 * new messages. onCreate wires the toolbar buttons, the add button and a swipe-to-refresh layout
 * with a GroupsRefreshListener, then calls refreshGroups, which leads to loadGroups. loadGroups
 * queries SQLite, turns each row into a DisplayItem, replaces the list's adapter and stops the
 * refresh spinner. Tapping a group opens NewsActivity through newsLauncher, whose result also goes
 * to a GroupsRefreshListener.
 */
package weltaro.ye.com.sanaunif2.groups;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import base.BaseActivity;
import app.ui.click.DisplayItem;
import app.ui.click.GroupsRefreshListener;
import app.library.AppHelper;
import listeners.ActivityClickListener;
import listeners.BackButtonListener;
import listeners.NavigationClickListener;
import newsui.NewsItem;
import app.sync.AppDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import weltaro.ye.com.sanaunif2.R;
import weltaro.ye.com.sanaunif2.news.NewsActivity;

public class GroupsActivity extends BaseActivity implements GroupsAdapter.GroupClickListener {

    public long lastClickTime = 0;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    /**
     * Registered in a field initializer so it exists before the activity is started, as
     * registerForActivityResult requires.
     */
    public ActivityResultLauncher<Intent> newsLauncher = registerForActivityResult(
            new StartActivityForResult(),
            new GroupsRefreshListener(this)
    );

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);

        try {
            final ImageView backImg = (ImageView) findViewById(R.id.toolbar_back_img);
            backImg.setImageResource(R.drawable.ic_menu_back);
            backImg.setVisibility(View.VISIBLE);
            backImg.setOnClickListener(new ActivityClickListener(this, 3));
        } catch (Exception ignored) {
        }

        try {
            final ImageView searchImg = (ImageView) findViewById(R.id.action_other_img);
            searchImg.setImageResource(R.drawable.ic_search);
            searchImg.setVisibility(View.VISIBLE);
            searchImg.setOnClickListener(new NavigationClickListener(this, 2));
        } catch (Exception ignored) {
        }

        try {
            TextView tvTitle = (TextView) findViewById(R.id.toolbar_title);
            tvTitle.setText("\u0645\u062c\u0645\u0648\u0639\u0627\u062a \u0627\u0644\u0637\u0644\u0627\u0628");
        } catch (Exception ignored) {
        }

        try {
            ExtendedFloatingActionButton fab = findViewById(R.id.group_add_fab);
            fab.setOnClickListener(new BackButtonListener(this, 3));
        } catch (Exception ignored) {
        }

        // Needed by loadGroups, which sets a new adapter on it at every load.
        this.recyclerView = findViewById(R.id.groups_recyclerview);
        this.recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);

        try {
            this.refreshLayout = findViewById(R.id.groups_recycler_swipe);
            this.refreshLayout.setColorSchemeResources(
                    R.color.colorPrimary,
                    R.color.colorAccent,
                    R.color.colorPrimary,
                    R.color.colorPrimaryDark
            );
            this.refreshLayout.setOnRefreshListener(new GroupsRefreshListener(this));
        } catch (Exception ignored) {
        }

        // Fills the list right away, with the refresh spinner shown during the load.
        this.refreshGroups();

    }

    /**
     * Shows the spinner, then compares a "ddhhmm" stamp of now with the stored "api_lastgroup"
     * option; either branch calls loadGroups. For example, stored "051030" and now "051032" give
     * 51032 - 51030 = 2, under 5, so the early branch loads and returns. A gap of 5 or more, an
     * empty option or a stamp that fails to parse falls through to the final call.
     */
    public final void refreshGroups() {
        try {
            this.refreshLayout.setRefreshing(true);
        } catch (Exception ignored) {
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("ddhhmm", Locale.US);
            String currentStamp = sdf.format(new Date());
            String lastStamp = AppHelper.getOption(this, "api_lastgroup");
            if (!lastStamp.equals("")) {
                final int lastRefresh = Integer.parseInt(lastStamp);
                final int currentRefresh = Integer.parseInt(currentStamp);
                if ((currentRefresh - lastRefresh) < 5) {
                    this.loadGroups();
                    return;
                }
            }
        } catch (Exception ignored) {
        }

        this.loadGroups();

    }

    /**
     * Rows are gathered into a new list before the adapter is replaced, so a failed query leaves
     * an empty list on screen rather than the old rows.
     */
    public final void loadGroups() {
        final ArrayList<DisplayItem> groups = new ArrayList<>();

        try {
            String where = "";
            if (!"".equals("")) {
                where += " AND " + "";
            }
            // These set the query's filters: new_messages counts messages whose n_allow equals
            // ALLOW_VISIBLE, the joined message is the highest n_id with n_allow below
            // ALLOW_LIMIT, and only groups with g_allow below FLAG_PINNED are listed. The LEFT
            // JOIN keeps groups with no such message, and sorting by n_date descending puts them
            // last, since SQLite orders nulls lowest.
            int ALLOW_VISIBLE = NewsItem.ALLOW_VISIBLE;
            int ALLOW_LIMIT = NewsItem.ALLOW_LIMIT;
            int G_ALLOW = DisplayItem.FLAG_PINNED;
            // Each group with its count of new messages and its latest message, newest first
            final String selectQuery = "SELECT " +
                    "my_groups.g_id, " +
                    "my_groups.g_title, " +
                    "my_groups.g_desc, " +
                    "my_groups.g_date, " +
                    "my_groups.g_url, " +
                    "my_groups.g_image, " +
                    "my_groups.g_allow, " +
                    "(select count(n_id) from my_news where my_news.n_allow=" + ALLOW_VISIBLE + " and my_news.g_id=my_groups.g_id) as new_messages, " +
                    "my_news.n_details, " +
                    "my_news.n_id " +
                    "FROM my_groups " +
                    " LEFT JOIN my_news ON (my_news.n_id=" +
                    "(SELECT max(n_id) FROM my_news WHERE my_news.g_id= my_groups.g_id and my_news.n_allow<" + ALLOW_LIMIT + "))" +
                    " WHERE my_groups.g_allow<" + G_ALLOW + " " + where +
                    " order by my_news.n_date desc";
            // A new connection is opened for each load and closed after the cursor; the count
            // check skips the loop when no group matches.
            AppDatabase appDatabase = new AppDatabase(this);
            SQLiteDatabase db = appDatabase.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // looping through all rows and adding to list
                while (!cursor.isAfterLast()) {
                    // A row that fails to read is skipped, and moveToNext stays outside the try so
                    // the loop still moves past it.
                    try {
                        int itemNumber = cursor.getInt(0);
                        String itemTitle = cursor.getString(1);
                        cursor.getString(2);
                        cursor.getLong(3);
                        cursor.getString(4);
                        cursor.getString(5);
                        // The cast keeps only the low 8 bits of g_allow.
                        byte itemFlags = (byte) cursor.getInt(6);
                        int itemCount = cursor.getInt(7);
                        // Null for a group with no joined message.
                        String itemDetails = cursor.getString(8);

                        DisplayItem objItem = new DisplayItem();
                        objItem.number = itemNumber;
                        objItem.title = itemTitle;
                        objItem.flags = itemFlags;
                        objItem.count = itemCount;
                        objItem.description = itemDetails;
                        groups.add(objItem);
                    } catch (Exception ignored) {
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.close();
        } catch (Exception ignored) {
        }

        try {
            this.recyclerView.removeAllViews();
        } catch (Exception ignored) {
        }

        try {
            // The adapter gets this activity as its GroupClickListener, so taps reach
            // onGroupClick.
            GroupsAdapter adapter = new GroupsAdapter(groups, this);
            this.recyclerView.setAdapter(adapter);
        } catch (Exception ignored) {
        }

        // Runs after every load and ends the spinner, whether refreshGroups or a swipe gesture
        // started it.
        this.refreshLayout.setRefreshing(false);
    }

    @Override
    public final void onGroupClick(DisplayItem displayItem) {
        try {
            Intent intent = new Intent(this, NewsActivity.class);
            // The group's g_id goes under the "group_id" extra; launching through newsLauncher
            // sends the result to GroupsRefreshListener.
            intent.putExtra("group_id", displayItem.number);
            this.newsLauncher.launch(intent);
        } catch (Exception ignored) {
        }
    }
}
