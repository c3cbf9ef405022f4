/*
 * Lists the libraries stored in my_libraries, ordered by l_order, in a swipe-refreshable
 * RecyclerView, or opens LibraryActivity directly when exactly one library exists. onCreate sets
 * up the toolbar and refresh layout and then calls loadLibraries. loadLibraries reads all rows,
 * parses each l_info as JSON for the item's info, and builds a LibraryAdapter with the current
 * online state.
 */
package weltaro.ye.com.sanaunif2.libraries;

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

import app.books.LibraryAdapter;
import app.books.LibraryItem;
import app.sync.AppDatabase;

import base.BaseActivity;

import listeners.ActivityClickListener;

import java.util.ArrayList;

import weltaro.ye.com.sanaunif2.R;

import org.json.JSONArray;

import listeners.LibrariesRefreshListener;

import utils.AppUtils;

public class LibrariesActivity extends BaseActivity {
    public static final int DEFAULT_ID = 0;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Reads every library row into a LibraryItem; refreshLayout must already be assigned, since
     * its spinner is switched on first.
     */
    public final void loadLibraries() {
        refreshLayout.setRefreshing(true);
        AppDatabase appDatabase = new AppDatabase(LibrariesActivity.this);
        SQLiteDatabase db = appDatabase.getWritableDatabase();
        String sql;
        Cursor cur = null;
        // filter stays empty, so the WHERE branch below is not taken and every row is read.
        String filter = "";
        ArrayList<LibraryItem> libraryList = new ArrayList();
        try {
            if (!filter.equals(""))
                filter = " WHERE " + filter;
            sql = "SELECT l_id, l_name, l_date, l_image, l_info FROM my_libraries " + filter + " order by l_order";
            cur = db.rawQuery(sql, null);
            int cnt = cur.getCount();
            if (cnt > 0) {
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    int l_id = cur.getInt(0);
                    String l_name = cur.getString(1);
                    String l_date = cur.getString(2);
                    String l_image = cur.getString(3);
                    String l_info = cur.getString(4);
                    LibraryItem libraryItem = new LibraryItem();
                    libraryItem.id = l_id;
                    libraryItem.name = l_name;
                    // The date column fills the details field.
                    libraryItem.details = l_date;
                    libraryItem.image = l_image;
                    // An empty or malformed l_info leaves info unset on the item.
                    if (!l_info.equals("")) {
                        try {
                            libraryItem.info = new JSONArray(l_info);
                        } catch (Exception e1) {
                        }
                    }
                    libraryList.add(libraryItem);
                    cur.moveToNext();
                }
            }
            cur.close();
        } catch (Exception e) {
            // A failed read still closes the cursor.
            if (cur != null) cur.close();
        }
        db.close();
        // a single library is opened directly
        if (libraryList.size() == 1) {
            // The id goes in the "id" extra that LibraryActivity reads, and finishing removes this
            // screen from the back stack.
            Intent i = new Intent(LibrariesActivity.this, LibraryActivity.class);
            i.putExtra("id", libraryList.get(0).id);
            startActivity(i);
            LibrariesActivity.this.finish();
            return;
        }
        // Zero rows, including after a failed query, still give an adapter with an empty list.
        boolean isNetworkOnline = AppUtils.isOnline(LibrariesActivity.this);
        RecyclerView recyclerView = findViewById(R.id.faculty_recyclerview);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);
        // specify an adapter
        LibraryAdapter mAdapter = new LibraryAdapter(libraryList, this, isNetworkOnline);
        recyclerView.setAdapter(mAdapter);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty);
        try {
            ImageView toolbaBackButton = findViewById(R.id.toolbar_back_img);
            toolbaBackButton.setImageResource(R.drawable.ic_menu_back);
            toolbaBackButton.setVisibility(View.VISIBLE);
            toolbaBackButton.setOnClickListener(new ActivityClickListener(LibrariesActivity.this, 6));
        } catch (Exception e) {
        }
        TextView tvToolbarTitle = findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText("المكتبات");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.faculty_recycler_swipe);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        // A swipe calls back through LibrariesRefreshListener; the first load runs directly below.
        refreshLayout.setOnRefreshListener(new LibrariesRefreshListener(LibrariesActivity.this, 5));
        loadLibraries();
    }

}
