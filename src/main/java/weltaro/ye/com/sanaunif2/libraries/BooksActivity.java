/*
 * Lists the books of one library in a RecyclerView, optionally narrowed by a catalog key prefix
 * and a free-text search. onCreate copies the library, catalog and search settings from the intent
 * into fields. onResume starts fetchBooks once unless the screen was opened for search, and
 * onSearchClicked starts it with the typed query. When online, fetchBooks posts the filters to the
 * snapbooks endpoint with a BooksResponseHandler attached; offline, it calls loadBooks, which
 * builds a SQL filter from the same fields and shows the matching my_books rows. loadState gates
 * both paths: 5 blocks a second remote fetch, and 99 from onStop blocks both until onStart resets
 * it.
 */
package weltaro.ye.com.sanaunif2.libraries;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.books.BookAdapter;
import app.books.BookItem;
import app.books.BooksResponseHandler;
import app.books.CatalogItem;
import app.books.EnterKeyListener;
import app.books.LibraryItem;
import app.books.ResetOnCancelListener;
import app.library.AppHelper;

import loaders.MajorLoader;

import base.BaseActivity;

import navigation.BackClickListener;

import listeners.ActivityClickListener;
import listeners.NavigationClickListener;

import app.sync.ApiRequest;
import app.sync.AppDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import weltaro.ye.com.sanaunif2.R;

import org.json.JSONArray;


import utils.AppUtils;

public class BooksActivity extends BaseActivity {
    public static final int MODE = 0;
    /**
     * Elapsed-realtime milliseconds of the last accepted search click; onSearchClicked drops
     * clicks within 1000 ms of it.
     */
    public long lastClickTime = 0;
    /**
     * Set on the first onResume outside search mode, so later resumes don't fetch again.
     */
    public boolean dataLoaded = false;
    /**
     * True when the intent carries forSearch; onResume then only focuses the search box and waits
     * for input.
     */
    public boolean searchMode = false;
    public EditText searchEdit;
    public LinearLayout searchTools;
    /**
     * 0 means no library clause in loadBooks.
     */
    public int libraryId = 0;
    /**
     * When above 0, onCreate loads this catalog and replaces catalogKey with its code.
     */
    public int catalogId = 0;
    /**
     * Prefix matched against c_id with LIKE; empty means no catalog clause.
     */
    public String catalogKey = "";
    /**
     * Text matched anywhere in name, author, date or info; empty means no text clause.
     */
    public String query = "";
    // 5 while a remote fetch is running, 99 once the activity is stopped
    public int loadState = 0;

    /**
     * Builds the book list from the local database and shows it, or leaves the screen with a toast
     * when nothing matches; online is passed unchanged to BookAdapter.
     */
    public final void loadBooks(boolean online) {
        if (loadState == 99)
            return;

        // Local copies fix the filter values for this run.
        int libraryId = this.libraryId;
        String catalogKey = this.catalogKey;
        String query = this.query;

        AppDatabase appDatabase = new AppDatabase(BooksActivity.this);
        SQLiteDatabase db = appDatabase.getWritableDatabase();
        String sql;
        Cursor cur = null;
        String filter = "";
        ArrayList<String> filterArgs = new ArrayList<>();
        ArrayList<BookItem> bookItemsList = new ArrayList();
        try {
            // Each clause is joined with " and " only after another exists, so any subset of the
            // three filters gives valid SQL.
            if (libraryId > 0) {
                filter += " l_id=" + libraryId;
            }
            if (!catalogKey.equals("")) {
                if (!filter.equals(""))
                    filter += " and ";
                // The catalog key is a prefix: key "12" becomes pattern "12%", matching c_id
                // values "120" and "1234".
                filter += " c_id like ?";
                filterArgs.add(catalogKey + "%");
            }
            if (!query.equals("")) {
                if (!filter.equals(""))
                    filter += " and ";
                // With query "math" the pattern "%math%" is added four times, once per ? in the OR
                // group, so filterArgs stays in the same order as the placeholders.
                filter += " (b_name like ? or b_author like ? or b_date like ? or b_info like ?)";
                String pattern = "%" + query + "%";
                for (int k = 0; k < 4; k++)
                    filterArgs.add(pattern);
            }
            // Example: libraryId 3 and catalogKey "12" give " where  l_id=3 and  c_id like ?" with
            // the single argument "12%".
            if (!filter.equals(""))
                filter = " where " + filter;
            sql = "SELECT b_id, b_name, c_id, b_author, b_date, b_image, b_info FROM my_books " + filter + " order by b_name";
            cur = db.rawQuery(sql, filterArgs.toArray(new String[0]));
            int cnt = cur.getCount();
            if (cnt > 0) {
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    int b_id = cur.getInt(0);
                    String b_name = cur.getString(1);
                    String c_id = cur.getString(2);
                    String b_author = cur.getString(3);
                    String b_date = cur.getString(4);
                    String b_image = cur.getString(5);
                    String b_info = cur.getString(6);
                    JSONArray resultItems = null;
                    if (!b_info.equals("")) {
                        try {
                            resultItems = new JSONArray(b_info);
                        } catch (Exception e1) {
                        }
                    }
                    // Each row becomes a BookItem, with the author stored in the details field.
                    BookItem bookItem = new BookItem();
                    bookItem.id = b_id;
                    bookItem.name = b_name;
                    bookItem.details = b_author;
                    bookItem.date = b_date;
                    bookItem.image = b_image;
                    bookItemsList.add(bookItem);
                    cur.moveToNext();
                }
            }
            cur.close();

        } catch (Exception e) {
            // A failed read still closes the cursor.
            if (cur != null) cur.close();
        }
        // The database is closed on both the success and the failure path, because this line sits
        // outside the try.
        db.close();
        // An empty result, from no matches or from a failed query, shows a toast and finishes the
        // activity; the catalog-specific message is used when a catalog key is set.
        if (bookItemsList.size() < 1) {
            String msg = "عفواً لا يوجد اية سجلات مطابقة";
            if (!BooksActivity.this.catalogKey.equals("")) {
                msg = "عفواً لا يوجد اية سجلات تابعة للقسم المطلوب";
            }
            Toast.makeText(BooksActivity.this, msg, Toast.LENGTH_SHORT).show();
            BooksActivity.this.finish();
            return;
        }
        // The search bar is made visible before the list is attached.
        searchTools.setVisibility(LinearLayout.VISIBLE);
        RecyclerView recyclerView = findViewById(R.id.books_recyclerview);
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        RecyclerView.LayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);
        // specify an adapter
        BookAdapter mAdapter = new BookAdapter(bookItemsList, this, online);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Reads the filters from the intent and sets up the toolbar and search controls; loading is
     * left to onResume.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_books);
        if (getIntent().hasExtra("library_id"))
            this.libraryId = getIntent().getIntExtra("library_id", 0);
        if (getIntent().hasExtra("catalog_id"))
            this.catalogId = getIntent().getIntExtra("catalog_id", 0);
        if (getIntent().hasExtra("catalog_key"))
            this.catalogKey = getIntent().getStringExtra("catalog_key");
        if (getIntent().hasExtra("q"))
            this.query = getIntent().getStringExtra("q");
        // The loaded library's name is used in both toolbar titles below.
        LibraryItem libraryItem = AppHelper.loadLibrary(this, this.libraryId);
        try {
            ImageView toolbaBackButton = findViewById(R.id.toolbar_back_img);
            toolbaBackButton.setImageResource(R.drawable.ic_menu_back);
            toolbaBackButton.setVisibility(View.VISIBLE);
            toolbaBackButton.setOnClickListener(new ActivityClickListener(BooksActivity.this, 5));
        } catch (Exception e) {
        }
        TextView tvToolbarTitle = findViewById(R.id.toolbar_title);
        searchTools = findViewById(R.id.books_search_tools);
        // A catalog id overrides any catalog_key extra with the loaded catalog's code, and shows
        // that catalog's formatted code and name as a header.
        if (this.catalogId > 0) {
            CatalogItem catalogItem = MajorLoader.loadCatalog(this, this.catalogId, this.catalogKey);
            this.catalogKey = catalogItem.code;
            TextView tvSearchTitle = findViewById(R.id.books_top_title);
            tvSearchTitle.setText(new StringBuilder("المواد التابعة لـ: ").append(catalogItem.formattedCode()).append(" - ").append(catalogItem.name).toString());
            tvSearchTitle.setVisibility(View.VISIBLE);
        }
        searchEdit = findViewById(R.id.search_txt);
        searchTools.setVisibility(LinearLayout.VISIBLE);
        tvToolbarTitle.setText("بحث في فهارس " + libraryItem.name);
        ImageButton searchButton = findViewById(R.id.search_imbtn);
        ImageButton clearButton = findViewById(R.id.search_clearimbtn);
        searchButton.setOnClickListener(new NavigationClickListener(this, 4));
        searchEdit.setOnKeyListener(new EnterKeyListener(this));
        clearButton.setOnClickListener(new BackClickListener(this, 6));
        // forSearch only needs to be present; its value is not read. Without it, the search title
        // is replaced by the catalogs title.
        if (getIntent().hasExtra("forSearch")) {
            this.searchMode = true;
        } else {
            tvToolbarTitle.setText(new StringBuilder("فهارس ").append(libraryItem.name).toString());
            this.searchMode = false;
        }
        // Resetting both flags here means the first onResume outside search mode runs fetchBooks.
        this.loadState = 0;
        this.dataLoaded = false;
    }

    /**
     * Chooses the data path: a remote fetch when the device is online, otherwise a local load.
     */
    public final void fetchBooks() {
        // A fetch already running (5) or a stopped screen (99) makes the call return at once.
        if (this.loadState == 5)
            return;
        if (this.loadState == 99)
            return;
        boolean isNetworkOnline = AppUtils.isOnline(BooksActivity.this);
        if (isNetworkOnline) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            // Marked as running before the request goes out, so repeated calls return early until
            // loadState is changed again.
            this.loadState = 5;
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("جاري جلب البيانات....");
            progressDialog.setMax(3);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(60);
            progressDialog.setCancelable(true);
            progressDialog.show();
            progressDialog.setOnCancelListener(new ResetOnCancelListener(BooksActivity.this, 0));
            String query = this.query;
            String catalog = this.catalogKey;
            // The value from AppHelper.buildDateCode is sent as the token parameter.
            String currentDateTime = AppHelper.buildDateCode();
            String url = AppHelper.buildBaseUrl(this) + "snapbooks";
            AppDatabase appDatabase = new AppDatabase(this);
            SQLiteDatabase db = appDatabase.getWritableDatabase();
            // The stored log id and token are read, and the database is closed before the request
            // is built.
            String log_id = AppHelper.getOptionFromDb(db, "log_id");
            String log_token = AppHelper.getOptionFromDb(db, "log_token");
            db.close();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("q", query);
            params.put("catalog", catalog);
            params.put("library", String.valueOf(this.libraryId));
            // from and count are both sent as 0, and library is sent as the numeric id in string
            // form.
            params.put("from", String.valueOf(0));
            params.put("count", String.valueOf(0));
            params.put("log_id", log_id);
            params.put("log_token", log_token);
            params.put("android_id", "v8_rejected_from_google");
            params.put("token", currentDateTime);
            params.put("v", String.valueOf(8));
            ApiRequest apiRequest = new ApiRequest(this);
            apiRequest.url = url;
            apiRequest.method = 1;
            apiRequest.params = params;
            apiRequest.send();
            // handle the response
            apiRequest.listener = new BooksResponseHandler(this, isNetworkOnline, progressDialog);
        } else {
            // Offline, the local tables are shown as they stand, and the adapter receives false.
            loadBooks(isNetworkOnline);
        }
    }

    /**
     * Debounced to one click per 1000 ms: a click 600 ms after the last accepted one returns
     * without doing anything.
     */
    public final void onSearchClicked() {
        try {
            long curTime = SystemClock.elapsedRealtime();
            if (curTime - lastClickTime < 1000) {
                return;
            }
            lastClickTime = curTime;
        } catch (Exception e) {
        }
        // query is cleared first, so a rejected empty search leaves no earlier text in the field.
        this.query = "";
        String query = searchEdit.getText().toString().trim();
        // Input made only of whitespace trims to empty and only shows a prompt toast.
        if(query.length() < 1) {
            Toast.makeText(BooksActivity.this, "ادخل مصطلح البحث", Toast.LENGTH_SHORT).show();
            return;
        }
        this.query = query;
        fetchBooks();
    }

    /**
     * Outside search mode, the first resume loads data once; in search mode, it only focuses the
     * text box.
     */
    @Override
    public final void onResume() {
        if (!this.searchMode) {
            if (!this.dataLoaded) {
                this.dataLoaded = true;
                fetchBooks();
            }
        } else {
            searchEdit.requestFocus();
        }
        super.onResume();
    }

    /**
     * Returning to the screen (after a book, say) opens it again for loads and searches.
     */
    @Override
    public final void onStart() {
        super.onStart();
        this.loadState = 0;
    }

    /**
     * Both loadBooks and fetchBooks check 99 until onStart sets loadState back to 0.
     */
    @Override
    public final void onStop() {
        this.loadState = 99;
        super.onStop();
    }
}
