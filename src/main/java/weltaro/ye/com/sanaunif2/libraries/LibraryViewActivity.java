/*
 * Shows the about page of one library. It reads the library id from the "id" extra, using 0 when
 * the extra is absent, and loads the library through AppHelper.loadLibrary. It then passes the
 * library's info JSON array to ContentRenderer, which fills the faculty_linear layout using a
 * MediaFileManager created with the "libraries" string. The toolbar shows a fixed title and a back
 * image wired to NavigationClickListener; a failure while setting up that image is ignored.
 */
package weltaro.ye.com.sanaunif2.libraries;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.books.LibraryItem;
import app.download.MediaFileManager;
import app.library.AppHelper;
import app.sync.ContentRenderer;

import base.BaseActivity;

import listeners.NavigationClickListener;

import weltaro.ye.com.sanaunif2.R;

public class LibraryViewActivity extends BaseActivity {
    public static final int DEFAULT_ID = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty_view);
        int libraryId = DEFAULT_ID;
        if (getIntent().hasExtra("id"))
            libraryId = getIntent().getIntExtra("id", DEFAULT_ID);
        try {
            ImageView toolbaBackButton = findViewById(R.id.toolbar_back_img);
            toolbaBackButton.setImageResource(R.drawable.ic_menu_back);
            toolbaBackButton.setVisibility(View.VISIBLE);
            toolbaBackButton.setOnClickListener(new NavigationClickListener(LibraryViewActivity.this, 5));
        } catch (Exception e) {
        }
        LinearLayout llLibraryDetails = findViewById(R.id.faculty_linear);
        MediaFileManager mediaFileManager = new MediaFileManager(this, "libraries");
        LibraryItem libraryItem = AppHelper.loadLibrary(this, libraryId);
        TextView tvToolbarTitle = findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText("عن المكتبة");
        ContentRenderer contentRenderer = new ContentRenderer(this);
        contentRenderer.renderItems(libraryItem.info, llLibraryDetails, mediaFileManager, null);
    }
}
