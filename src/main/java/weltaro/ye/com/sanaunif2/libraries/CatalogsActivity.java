/*
 * Lists one level of a library's catalogs in a swipe-refreshable RecyclerView. onCreate reads the
 * library id, an optional catalog id and a catalog key from the intent. It titles the screen with
 * the library name, adds a header with a catalog's code and name when a catalog id is given, and
 * then calls loadCatalogs. loadCatalogs queries my_catalogs with a LIKE pattern on c_key derived
 * from catalogKey, trims each key to the depth of the current level, and hands the items, the
 * library and the online state to CatalogAdapter.
 */
package weltaro.ye.com.sanaunif2.libraries;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.books.CatalogAdapter;
import app.books.CatalogItem;
import app.books.LibraryItem;
import app.library.AppHelper;


import loaders.MajorLoader;

import base.BaseActivity;

import listeners.BackButtonListener;

import java.util.ArrayList;

import weltaro.ye.com.sanaunif2.R;

import callbacks.CalendarsRefreshListener;

import app.sync.AppDatabase;

import utils.AppUtils;

public class CatalogsActivity extends BaseActivity {
    public static final int DEFAULT_ID = 0;
    /**
     * Assigned in onCreate before loadCatalogs runs, since loadCatalogs switches its spinner on
     * and off.
     */
    public SwipeRefreshLayout refreshLayout;
    /**
     * Loaded in onCreate from the library_id extra, and passed to CatalogAdapter with every load.
     */
    public LibraryItem library;
    /**
     * Key prefix of the parent level; empty lists the top level.
     */
    public String catalogKey = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty);
        int libraryId = DEFAULT_ID;
        if (getIntent().hasExtra("library_id"))
            libraryId = getIntent().getIntExtra("library_id", DEFAULT_ID);
        int catalog_id = 0;
        if (getIntent().hasExtra("catalog_id"))
            catalog_id = getIntent().getIntExtra("catalog_id", 0);
        if (getIntent().hasExtra("catalog_key"))
            this.catalogKey = getIntent().getStringExtra("catalog_key");
        library = AppHelper.loadLibrary(this, libraryId);
        CatalogItem catalogItem = null;
        if (catalog_id > 0) {
            // catalogKey keeps its intent value here; the loaded catalog only supplies the header
            // text.
            catalogItem = MajorLoader.loadCatalog(this, catalog_id, this.catalogKey);
            TextView tvSearchTitle = (TextView) findViewById(R.id.faculty_top_title);
            tvSearchTitle.setText(new StringBuilder("التابعة لـ: ").append(catalogItem.formattedCode()).append(" - ").append(catalogItem.name).toString());
            tvSearchTitle.setVisibility(View.VISIBLE);
        }
        try {
            ImageView toolbaBackButton = findViewById(R.id.toolbar_back_img);
            toolbaBackButton.setImageResource(R.drawable.ic_menu_back);
            toolbaBackButton.setVisibility(View.VISIBLE);
            toolbaBackButton.setOnClickListener(new BackButtonListener(CatalogsActivity.this, 6));
        } catch (Exception e) {
        }
        TextView tvToolbarTitle = findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText(new StringBuilder("فهارس ").append(library.name).toString());
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.faculty_recycler_swipe);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new CalendarsRefreshListener(CatalogsActivity.this, 7));
        // The first load runs directly; later reloads come through the refresh listener.
        loadCatalogs();
    }

    public final void loadCatalogs() {
        // The spinner is switched on for the load and off at the end, with the whole query running
        // on this thread.
        refreshLayout.setRefreshing(true);
        AppDatabase appDatabase = new AppDatabase(CatalogsActivity.this);
        SQLiteDatabase db = appDatabase.getWritableDatabase();
        ArrayList<CatalogItem> catalogItemsList = new ArrayList();
        // query the catalogs from db
        String whereClause = "";
        String[] whereArgs = null;
        // Number of leading key characters kept per item: 1 at the top level, 2 under a
        // one-character key, and the whole key under a longer one.
        int catalogDepth = 1;
        try {
            if (catalogKey.equals("")) {
                // The top level takes keys ending in "00".
                whereClause = " c_key like'%00'";
            } else {
                whereClause += " c_key like ?";
                // Example: key "4" gives pattern "4%0", matching keys that start with 4 and end in
                // 0; key "41" gives "41%".
                if (catalogKey.length() < 2) {
                    whereArgs = new String[]{catalogKey + "%0"};
                } else {
                    whereArgs = new String[]{catalogKey + "%"};
                }
                if (catalogKey.length() >= 2) {
                    catalogDepth = 3;
                } else if (catalogKey.length() >= 1) {
                    catalogDepth = 2;
                }
            }
            // A distinct query grouped and ordered by c_key, so each key appears once, in key
            // order.
            Cursor cursor = db.query(true, "my_catalogs", new String[]{"c_id", "c_key", "c_name", "c_image"}, whereClause, whereArgs, "c_key", null, "c_key", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int c_id = cursor.getInt(0);
                    String c_key = cursor.getString(1);
                    String c_name = cursor.getString(2);
                    String c_image = cursor.getString(3);
                    // Example: at depth 2, key "410" is shown as "41"; at depth 3 the key is left
                    // whole.
                    if (catalogDepth < 3)
                        c_key = c_key.substring(0, catalogDepth);
                    CatalogItem catalogItem = new CatalogItem();
                    catalogItem.id = c_id;
                    catalogItem.name = c_name;
                    catalogItem.code = c_key;
                    catalogItem.image = c_image;
                    catalogItemsList.add(catalogItem);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        db.close();
        // The online state is taken after the query and passed to the adapter.
        boolean isNetworkOnline = AppUtils.isOnline(CatalogsActivity.this);
        RecyclerView recyclerView = findViewById(R.id.faculty_recyclerview);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);
        // specify an adapter
        CatalogAdapter mAdapter = new CatalogAdapter(this.library, catalogItemsList, this, isNetworkOnline);
        recyclerView.setAdapter(mAdapter);
        refreshLayout.setRefreshing(false);
    }

}
