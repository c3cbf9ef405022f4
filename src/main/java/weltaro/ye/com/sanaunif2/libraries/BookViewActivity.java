/*
 * Shows the details of one book. It reads the book id from the launching intent and loads that row
 * from the my_books table. It then parses the row's b_info column as a JSON array and hands the
 * array to ContentRenderer, which fills the faculty_linear layout, with a MediaFileManager created
 * with the "books" string. If no row matches, or b_info is empty or not valid JSON, renderItems
 * receives null instead of an array.
 */
package weltaro.ye.com.sanaunif2.libraries;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download.MediaFileManager;
import app.sync.AppDatabase;
import app.sync.ContentRenderer;

import base.BaseActivity;

import weltaro.ye.com.sanaunif2.R;

import listeners.BackButtonListener;

import org.json.JSONArray;

public class BookViewActivity extends BaseActivity {
    public static final int DEFAULT_ID = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty_view);
        // Without an "id" extra the query runs with 0, so it only finds a book whose b_id is 0.
        int bookId = DEFAULT_ID;
        if (getIntent().hasExtra("id"))
            bookId = getIntent().getIntExtra("id", DEFAULT_ID);
        // The toolbar setup sits in a try so that a failure while wiring the back image is dropped
        // and the rest of onCreate still runs.
        try {
            ImageView toolbaBackButton = findViewById(R.id.toolbar_back_img);
            toolbaBackButton.setImageResource(R.drawable.ic_menu_back);
            toolbaBackButton.setVisibility(View.VISIBLE);
            toolbaBackButton.setOnClickListener(new BackButtonListener(BookViewActivity.this, 5));
        } catch (Exception e) {
        }
        LinearLayout llLibraryDetails = findViewById(R.id.faculty_linear);
        MediaFileManager mediaFileManager = new MediaFileManager(this, "books");
        // Stays null unless a matching row has a non-empty b_info that parses as a JSON array.
        JSONArray resultItems = null;
        int book_id = bookId;
        AppDatabase appDatabase = new AppDatabase(this);
        SQLiteDatabase db = appDatabase.getWritableDatabase();
        String sql = "SELECT b_id, b_name, c_id, b_author, b_date, b_image, b_info FROM my_books where b_id=" + book_id;
        Cursor cur = db.rawQuery(sql, null);
        int cnt = cur.getCount();
        // Only the first matching row is read; with no match, resultItems stays null and the
        // cursor is still closed below.
        if (cnt > 0) {
            cur.moveToFirst();

            int b_id = cur.getInt(0);
            String b_name = cur.getString(1);
            String c_id = cur.getString(2);
            String b_author = cur.getString(3);
            String b_date = cur.getString(4);
            String b_image = cur.getString(5);
            String b_info = cur.getString(6);
            // An empty b_info skips parsing, and a malformed one is caught, so both cases end with
            // resultItems null.
            if (!b_info.equals("")) {
                try {
                    resultItems = new JSONArray(b_info);
                } catch (Exception e) {
                    resultItems = null;
                }
            }
        }
        // Cursor and database are closed before rendering, so renderItems works only from the
        // parsed array.
        cur.close();
        db.close();
        TextView tvToolbarTitle = findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText("تفاصيل المادة");
        ContentRenderer contentRenderer = new ContentRenderer(this);
        contentRenderer.renderItems(resultItems, llLibraryDetails, mediaFileManager, null);
    }
}
