/*
 * Shows a paged, newest-first list of news rows from the local SQLite database, optionally limited
 * to one group or filtered by search text. onCreate reads the intent extras group_id, q and
 * forSearch, picks a layout and wires the toolbar, search box and tool buttons. onResume does the
 * first load once per instance, and asks NewsSync for a network fetch only when no usable
 * last-news option is stored. loadNews builds its SQL from the shared fields query, groupId,
 * onlyAllowed, searchMode and lastNewsId, appends the rows to the adapter, and moves lastNewsId to
 * the oldest id read, so each later call continues below it.
 */
package weltaro.ye.com.sanaunif2.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import base.BaseActivity;

import app.sync.AppDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.ui.click.DisplayItem;

import weltaro.ye.com.sanaunif2.R;

import newsui.ConfirmDeleteListener;
import newsui.FabListener;
import newsui.NavigationListener;
import newsui.ActionListener;
import newsui.SubscribeListener;
import newsui.TouchListener;
import newsui.NewsItem;

import callbacks.CalendarsRefreshListener;
import callbacks.FacultiesRefreshListener;

import app.library.AppHelper;

import listeners.MultiDismissListener;

import app.results.KeyListener;

import news.NewsSync;

import database.DatabaseQueries;

import actions.NewsActions;

import utils.AppUtils;

/**
 * Receives item clicks and long clicks from NewsAdapter, and is the host passed to the listener
 * objects wired in onCreate.
 */
public class NewsActivity extends BaseActivity implements NewsAdapter.NewsItemListener {

    /**
     * searchMode is set once in onCreate from the forSearch extra; fetched makes onResume load
     * only once; toolsExpanded decides whether back collapses the tool buttons or leaves the
     * screen.
     */
    public boolean searchMode, onlyAllowed, toolsExpanded, fetched;
    /**
     * groupId -1 means no group filter; lastNewsId is the smallest n_id loaded so far and acts as
     * the paging cursor, with 0 meaning nothing is loaded yet; position is the adapter position of
     * the last clicked item.
     */
    public int groupId, lastNewsId, position;
    public RecyclerView recyclerView;
    public NewsAdapter adapter;
    public DisplayItem group;
    public EditText searchEditText;
    public LinearLayoutManager layoutManager;
    /**
     * Time of the last accepted search, from SystemClock.elapsedRealtime, used to ignore repeated
     * searches within one second.
     */
    public long lastClickTime;
    /**
     * Search text matched against title, details, creator and url in loadNews; an empty string
     * applies no text filter.
     */
    public String query;
    /**
     * Set after a successful allow toggle so that onBackPressed returns RESULT_OK.
     */
    public boolean hasChanged;
    public ExtendedFloatingActionButton toolsFab, logoutFab, searchFab, specialFab, getCodeFab, deleteFab;
    /**
     * Both launchers are registered as field initializers, which runs before the activity is
     * created, as registerForActivityResult requires.
     */
    public ActivityResultLauncher<Intent> deleteResultLauncher =
            registerForActivityResult(new StartActivityForResult(), new CalendarsRefreshListener(this, 8));
    public ActivityResultLauncher<Intent> shareResultLauncher =
            registerForActivityResult(new StartActivityForResult(), new FacultiesRefreshListener(this, 10));

    public NewsActivity() {
        lastClickTime = 0;
        fetched = false;
        searchMode = false;
        groupId = -1;
        onlyAllowed = false;
        position = 0;
        hasChanged = false;
        toolsExpanded = false;
        lastNewsId = 0;
        query = "";
    }

    /**
     * Empties the adapter, but only when something has been paged in (lastNewsId > 0), and resets
     * the cursor so the next loadNews starts from the newest row.
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void clearNews() {
        try {
            if (lastNewsId > 0) {
                adapter.items.clear();
                adapter.notifyDataSetChanged();
                lastNewsId = 0;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Hides the five secondary buttons and shrinks the tools button; it does nothing when the
     * tools are already collapsed.
     */
    public final void collapseTools() {
        try {
            if (toolsExpanded) {
                searchFab.hide();
                getCodeFab.hide();
                specialFab.hide();
                logoutFab.hide();
                deleteFab.hide();
                toolsFab.shrink();
                toolsExpanded = false;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onItemClick(int position, NewsItem item) {
        this.position = position;
        try {
            if (NewsActions.setAllow(
                    this,
                    item.id,
                    item.allow.equals(NewsItem.ALLOW_YES) ? NewsItem.ALLOW_NO : NewsItem.ALLOW_YES)) {
                hasChanged = true;
                // The count and the range are captured before clearNews resets lastNewsId.
                // Example: ids 100 down to 51 are shown, so this gives "n_id>=51" with a limit of
                // 50, which reloads exactly those rows.
                int itemCount = adapter.getItemCount();
                String whereClause = lastNewsId > 0 ? (
                        "n_id"
                                + ">="
                                + lastNewsId) : "";
                clearNews();
                lastNewsId = 0;
                loadNews(whereClause, itemCount);
                // this.position was stored at the start of the method, so the row at the clicked
                // position is redrawn after the reload.
                adapter.notifyItemChanged(this.position);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Having at least one group chooses the full layout; with none, a subscribe panel is shown
        // instead of the tool buttons.
        boolean inGroups = DatabaseQueries.getGroupsCount(this) > 0;
        setContentView(
                inGroups ?
                        R.layout.activity_news : R.layout.activity_news_out_groups);
        hasChanged = false;
        try {
            // The extra is read only when present, so groupId keeps its -1 default otherwise.
            if (getIntent().hasExtra("group_id")) {
                try {
                    groupId = getIntent().getIntExtra("group_id", -1);
                } catch (Exception ignored) {
                    groupId = -1;
                }
            }
            // Marks the opened group as read; with no group and no groups at all, group 0 is
            // marked instead.
            if (groupId >= 0) {
                NewsActions.markGroupRead(this, groupId);
            } else {
                if (!inGroups) {
                    NewsActions.markGroupRead(this, 0);
                }
            }
        } catch (Exception ignored) {
        }
        try {
            if (getIntent().hasExtra("q")) {
                try {
                    query = getIntent().getStringExtra("q");
                } catch (Exception ignored) {
                    query = "";
                }
            }
        } catch (Exception ignored) {
        }
        try {
            ImageView backImgView = findViewById(R.id.toolbar_back_img);
            backImgView.setImageResource(R.drawable.ic_menu_back);
            backImgView.setVisibility(View.VISIBLE);
            backImgView.setOnClickListener(new NavigationListener(this, 0));
        } catch (Exception ignored) {
        }
        // With no group an empty DisplayItem is used, whose title leads to the fixed fallback
        // title below.
        group = groupId >= 0 ?
                DatabaseQueries.getDisplayItem(
                        this,
                        groupId) : new DisplayItem();

        TextView toolbarText = findViewById(R.id.toolbar_title);

        try {
            String newTitle = group.getTitleText();
            if (newTitle.equals("")) {
                newTitle = "الاخبار";
            }
            // Titles longer than 25 characters get a smaller text size so they fit the toolbar.
            if (newTitle.length() > 25) {
                toolbarText.setTextSize(16);
            }
            toolbarText.setText(newTitle);
        } catch (Exception ignored) {
        }

        LinearLayout searchLayout = findViewById(R.id.news_search_tools);
        searchEditText = findViewById(R.id.news_search_txt);
        try {
            // In search mode the search bar is shown and the title says whether the search covers
            // one group or all groups; the tool buttons are not wired in that mode.
            if (getIntent().hasExtra("forSearch")) {
                searchMode = true;
                searchLayout.setVisibility(View.VISIBLE);
                String title = "بحث في كافة المجموعات";
                if (groupId >= 0) {
                    TextView myTitle = findViewById(R.id.news_top_title);
                    myTitle.setText(group.getTitleText());
                    myTitle.setVisibility(View.VISIBLE);
                    title = "بحث داخل المجموعة";
                }
                toolbarText.setText(title);
                ImageButton searchImgButton = findViewById(R.id.news_search_imbtn);
                ImageButton clearImgButton = findViewById(R.id.news_search_clearimbtn);
                searchImgButton.setOnClickListener(new FabListener(this, 0));
                searchEditText.setOnKeyListener(new KeyListener(this, 1));
                clearImgButton.setOnClickListener(new ActionListener(this, 1));
            } else {
                searchMode = false;
                searchLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
        searchFab = findViewById(R.id.group_search_fab);
        specialFab = findViewById(R.id.group_special_fab);
        getCodeFab = findViewById(R.id.group_get_code_fab);
        logoutFab = findViewById(R.id.group_logout_fab);
        deleteFab = findViewById(R.id.group_delete_fab);
        toolsFab = findViewById(R.id.group_tools_fab);
        // Reset here so that onResume, which runs after onCreate, performs the first load.
        fetched = false;
        try {
            if (!searchMode) {
                if (!inGroups) {
                    LinearLayout subscribeLnr = findViewById(R.id.activity_subscripe_lnr);
                    subscribeLnr.setVisibility(View.VISIBLE);
                    subscribeLnr.setOnClickListener(new SubscribeListener(this, 0));
                } else {
                    toolsFab.show();
                    toolsExpanded = false;
                    toolsFab.shrink();
                    try {
                        toolsFab.setOnClickListener(new FabListener(this, 1));
                    } catch (Exception ignored) {
                    }
                    try {
                        searchFab.setOnClickListener(new NavigationListener(this, 1));
                    } catch (Exception ignored) {
                    }
                    try {
                        specialFab.setOnClickListener(new ActionListener(this, 2));
                    } catch (Exception ignored) {
                    }
                    try {
                        logoutFab.setOnClickListener(new SubscribeListener(this, 1));
                    } catch (Exception ignored) {
                    }
                    try {
                        deleteFab.setOnClickListener(new FabListener(this, 2));
                    } catch (Exception ignored) {
                    }
                    try {
                        getCodeFab.setOnClickListener(new ActionListener(this, 0));
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception ignored) {
        }

        recyclerView = findViewById(R.id.news_recyclerview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnTouchListener(new TouchListener(this));
        lastNewsId = 0;
        // Pages in older rows when scrolling stops with the last item fully visible and the last
        // scroll delta below 1.
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            private boolean notScrollingDown = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                notScrollingDown = dx < 1;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Paging is checked only once scrolling settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        int lastVisibleItemPosition =
                                layoutManager.findLastCompletelyVisibleItemPosition();
                        // load the next page once the last item is fully shown
                        if (lastVisibleItemPosition == NewsActivity.this.layoutManager.getItemCount() - 1
                                && notScrollingDown) {
                            // Because lastNewsId holds the oldest loaded id, this call adds the
                            // next 50 older rows instead of repeating the current ones.
                            NewsActivity.this.loadNews("", 50);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // The adapter starts empty; rows arrive from the load in onResume or a search.
        adapter = new NewsAdapter(new ArrayList<>(), this, this.searchMode);
        recyclerView.setAdapter(adapter);
        // Opening the normal list clears all of the app's notifications; the search screen leaves
        // them alone.
        if (!searchMode) {
            try {
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final void onResume() {
        // The search screen loads nothing here and only focuses the search box; results come from
        // performSearch.
        if (!searchMode) {
            if (!fetched) {
                fetched = true;
                clearNews();
                lastNewsId = 0;
                // The option is treated as a millisecond timestamp; an empty value, "0", "x" or a
                // value that Long.parseLong rejects becomes "" and leads to NewsSync.fetchNews.
                String apiLastMessage =
                        AppHelper.getOption(this, "api_last_news");
                try {
                    if (apiLastMessage.equals("")
                            || apiLastMessage.contentEquals("0")
                            || apiLastMessage.contentEquals("x")) {
                        apiLastMessage = "";
                    }
                } catch (Exception ignored) {
                    apiLastMessage = "";
                }
                if (!apiLastMessage.equals("")) {
                    try {
                        apiLastMessage = new SimpleDateFormat(
                                "yyyy-MM-dd",
                                Locale.US).format(new Date(Long.parseLong(apiLastMessage)));
                    } catch (Exception ignored) {
                        apiLastMessage = "";
                    }
                }
                // With a usable stored timestamp no network fetch is started, and every path
                // through this block loads the first 50 local rows.
                if (!apiLastMessage.equals("")) {
                    try {
                        String sTime = "";
                        SimpleDateFormat simpleDateFormat =
                                new SimpleDateFormat("ddhhmm", Locale.US);
                        try {
                            Date d = new SimpleDateFormat(
                                    "ddhhmm", Locale.US).parse(apiLastMessage);
                            sTime = simpleDateFormat.format(Objects.requireNonNull(d));
                        } catch (Exception ignored) {
                        }
                        if (!sTime.equals("")) {
                            try {
                                String now = simpleDateFormat.format(new Date());
                                int last = Integer.parseInt(sTime),
                                        current = Integer.parseInt(now);
                                // The early returns still call super.onResume, which Android
                                // requires on every path through this method.
                                if (current - last < 5) {
                                    loadNews("", 50);
                                    super.onResume();
                                    return;
                                }
                            } catch (Exception ignored) {
                                loadNews("", 50);
                                super.onResume();
                                return;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    NewsSync.fetchNews(getApplicationContext());
                }
                loadNews("", 50);
            }
        } else {
            searchEditText.requestFocus();
        }
        super.onResume();
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void loadNews(String whClause, int limit) {
        final AppDatabase appDatabase = new AppDatabase(this);
        // The database is closed at the end of each call, so every call opens it again.
        final SQLiteDatabase sqLiteDatabase = appDatabase.getWritableDatabase();
        String sql = "", where = "";
        List<NewsItem> tempList = new ArrayList<>();
        List<String> queryArgs = new ArrayList<>();
        try {
            // Paging condition: only rows older than the oldest one already shown.
            if (lastNewsId > 0) {
                where += (" and n_id<" + lastNewsId);
            }
        } catch (Exception ignored) {
        }
        try {
            if (!query.equals("")) {
                // the search text is bound as arguments so it cannot change the statement
                where += " and (n_title like ? or n_details like ? or n_creator like ? or n_url like ?)";
                String pattern = "%" + query + "%";
                for (int n = 0; n < 4; n++) {
                    queryArgs.add(pattern);
                }
            }
        } catch (Exception ignored) {
        }
        try {
            if (!whClause.equals("")) {
                where += (
                        " and "
                                +
                                whClause);
            }
        } catch (Exception ignored) {
        }
        // The allow filter is prepended with " where " so that the " and ..." pieces collected
        // above form a valid condition; the group filter is appended after this, so it also
        // follows the where.
        try {
            where = (
                            onlyAllowed ?
                                    " where n_allow=" + NewsItem.ALLOW_YES :
                                    " where n_allow<" + NewsItem.ALLOW_LIMIT)
                    +
                    where;
        } catch (Exception ignored) {
        }
        try {
            if (groupId >= 0) {
                where +=
                        (" and my_news.g_id="
                                + groupId);
            }
        } catch (Exception ignored) {
        }
        // Search mode joins my_groups to also read the group title as an eleventh column; the
        // plain query has ten columns, and both order by n_id descending so the newest rows come
        // first.
        sql =
                (searchMode ?
                        (
                                "SELECT n_id, my_news.g_id, n_title, n_details, n_date, n_url, n_file, n_format, n_allow, n_creator, my_groups.g_title FROM my_news inner join my_groups on my_news.g_id=my_groups.g_id ")
                        : "SELECT n_id, g_id, n_title, n_details, n_date, n_url, n_file, n_format, n_allow, n_creator FROM my_news ")
                        +
                        where
                        + " order by n_id desc";
        long lastMessageMillis;
        if (limit > 0) {
            try {
                sql += (" limit 0, " +
                        limit);
            } catch (Exception ignored) {
            }
        }
        try {
            Cursor messagesCursor = sqLiteDatabase.rawQuery(sql, queryArgs.toArray(new String[0]));
            if (messagesCursor.getCount() > 0) {
                messagesCursor.moveToFirst();
                while (!messagesCursor.isAfterLast()) {
                    int id, groupId;
                    String title, details, url, file, format, groupTitle, creator;
                    long date;
                    Byte allow;
                    try {
                        id = messagesCursor.getInt(0);
                        groupId = messagesCursor.getInt(1);
                        title = messagesCursor.getString(2);
                        details = messagesCursor.getString(3);
                        date = messagesCursor.getLong(4);
                        url = messagesCursor.getString(5);
                        file = messagesCursor.getString(6);
                        format = messagesCursor.getString(7);
                        allow = (byte) messagesCursor.getInt(8);
                        creator = messagesCursor.getString(9);
                        if (searchMode) {
                            groupTitle = messagesCursor.getString(10);
                        } else {
                            groupTitle = "";
                        }
                        // Rows come in descending id order, so after the loop lastNewsId is the
                        // oldest id read, the cursor for the next page.
                        lastNewsId = id;
                        // The cursor is advanced before sameDay is computed, so the date read
                        // below belongs to the following row.
                        messagesCursor.moveToNext();
                    } catch (Exception ignored) {
                        messagesCursor.moveToNext();
                        continue;
                    }
                    // compares with the date of the following row
                    boolean sameDay = false;
                    try {
                        // On the last row the cursor is already past the end, so this read throws
                        // and sameDay stays false; a stored date of 0 also leaves it false.
                        lastMessageMillis = messagesCursor.getLong(4);
                        if (lastMessageMillis > 0) {
                            try {
                                Calendar lastMessageTime = Calendar.getInstance();
                                lastMessageTime.setTimeInMillis(lastMessageMillis);
                                Calendar nowTime = Calendar.getInstance();
                                nowTime.setTimeInMillis(date);
                                sameDay = (
                                        lastMessageTime.get(Calendar.YEAR)
                                                == nowTime.get(Calendar.YEAR))
                                        &&
                                        (
                                                lastMessageTime.get(Calendar.MONTH) ==
                                                        nowTime.get(Calendar.MONTH))
                                        && (
                                        lastMessageTime.get(Calendar.DAY_OF_MONTH) ==
                                                nowTime.get(Calendar.DAY_OF_MONTH));
                            } catch (Exception ignored) {
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        NewsItem item = new NewsItem();
                        item.id = id;
                        item.groupId = groupId;
                        item.title = title;
                        item.details = details;
                        item.date = date;
                        item.url = url != null ? url : "";
                        item.file = file;
                        if (searchMode) {
                            // formatOrGroup holds the group title in search mode and the n_format
                            // column otherwise.
                            item.formatOrGroup = groupTitle;
                        } else {
                            item.formatOrGroup = format;
                        }
                        item.allow = allow;
                        item.creator = creator;
                        item.sameDay = sameDay;
                        tempList.add(item);
                        // The cursor was already advanced above, so continue skips the advance at
                        // the end of the loop.
                        continue;
                    } catch (Exception ignored) {
                    }
                    messagesCursor.moveToNext();
                }
            }
            messagesCursor.close();
        } catch (Exception ignored) {
        }
        sqLiteDatabase.close();
        try {
            // An empty page leaves the adapter untouched; the no-results toast appears only in
            // search mode and only for a first page (lastNewsId still below 1).
            if (tempList.size() <= 0) {
                if (searchMode) {
                    if (lastNewsId < 1) {
                        Toast.makeText(this, "عفواً لا توجد اية رسائل مناسبة", Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            }
            // The online state is refreshed on each non-empty load before the new rows are added.
            adapter.online = AppUtils.isOnline(this);
        } catch (Exception ee) {
            return;
        }
        try {
            adapter.items.addAll(tempList);
            int positionStart = adapter.items.size() - 1;
            adapter.notifyItemInserted(positionStart);
        } catch (Exception ignored) {
        }
        try {
            adapter.notifyDataSetChanged();
            // Reverse layout puts adapter position 0, the newest row, at the bottom of the screen,
            // so older pages appear above it.
            layoutManager.setReverseLayout(true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs the search typed into the box, starting from the newest matching row.
     */
    public final void performSearch() {
        try {
            long t = SystemClock.elapsedRealtime();
            // Calls that arrive within 1000 ms of the last accepted one are dropped.
            if (t - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
        } catch (Exception ignored) {
        }
        query = "";
        try {
            query = searchEditText.getText().toString().trim();
        } catch (Exception ignored) {
        }
        // An empty or all-whitespace query shows a prompt and leaves the current results in place.
        if (query.length() < 1) {
            Toast.makeText(this, "ادخل مصطلح البحث", Toast.LENGTH_SHORT).show();
            return;
        }
        clearNews();
        try {
            recyclerView.removeAllViews();
        } catch (Exception ignored) {
        }
        lastNewsId = 0;
        try {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // When nothing has focus, a new View is used only to get a window token for hiding the
            // keyboard.
            View v = getCurrentFocus();
            if (v == null) {
                v = new View(this);
            }
            imm.hideSoftInputFromWindow(
                    v.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
        loadNews("", 50);
    }

    @Override
    public final void onItemLongClick(int position, NewsItem item) {
        this.position = position;
        try {
            AlertDialog.Builder alertDialog =
                    new AlertDialog.Builder(this);
            alertDialog.setTitle("تأكيد العملية");
            alertDialog.setMessage("هل تريد بالتأكيد حذف الرسالة ");
            String yes = "نعم";
            alertDialog.setPositiveButton(yes, new ConfirmDeleteListener(this, item));
            alertDialog.setNegativeButton("لا", MultiDismissListener.defaultDismiss);
            AlertDialog dialog = alertDialog.create();
            dialog.setIcon(R.mipmap.ic_launcher_foreground);
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onBackPressed() {
        if (!toolsExpanded) {
            if (hasChanged) {
                try {
                    setResult(Activity.RESULT_OK, new Intent());
                } catch (Exception ignored) {
                }
            }
            super.onBackPressed();
        } else {
            collapseTools();
        }
    }
}
