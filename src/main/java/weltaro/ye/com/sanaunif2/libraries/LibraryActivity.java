/*
 * Hub screen for one library. onCreate loads the library named by the "id" extra and shows its
 * name in the toolbar. onClick, a View click handler, opens one of three screens for that library,
 * passing the id under "library_id" to the catalogs and books screens and under "id" to the about
 * screen. The books screen also gets forSearch, so it waits for a query instead of loading.
 */
package weltaro.ye.com.sanaunif2.libraries;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.books.LibraryItem;
import app.library.AppHelper;

import base.BaseActivity;

import listeners.BackButtonListener;

import weltaro.ye.com.sanaunif2.R;

public class LibraryActivity extends BaseActivity {
    public static final int DEFAULT_ID = 0;
    /**
     * Elapsed-realtime milliseconds of the last accepted click, used for the 1000 ms debounce in
     * onClick.
     */
    public long lastClickTime = 0;
    /**
     * Set in onCreate; onClick reads its id for every target screen.
     */
    public LibraryItem library;

    /**
     * Clicks within 1000 ms of the last accepted one are ignored, so a double tap opens only one
     * screen.
     */
    public void onClick(View view) {
        try {
            long curTime = SystemClock.elapsedRealtime();
            if (curTime - lastClickTime < 1000) {
                return;
            }
            lastClickTime = curTime;
        } catch (Exception e) {
        }
        final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.keyboard_fade_in);
        // Every listener callback is empty, so navigation below does not wait for the animation to
        // end.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The clicked view is looked up again by id and animated; a failure is ignored so
        // navigation still happens.
        try {
            (this.findViewById(view.getId())).startAnimation(animation);
        } catch (Exception e) {
        }
        // Any other view id leaves i null, and nothing opens.
        Intent i = null;
        String param_id = "library_id";
        if (view.getId() == R.id.frl_library_index) {
            i = new Intent(LibraryActivity.this, CatalogsActivity.class);
        } else if (view.getId() == R.id.frl_library_about) {
            i = new Intent(LibraryActivity.this, LibraryViewActivity.class);
            param_id = "id";
        } else if (view.getId() == R.id.frl_library_search) {
            i = new Intent(LibraryActivity.this, BooksActivity.class);
            i.putExtra("forSearch", "1");
        }
        if (i != null) {
            i.putExtra(param_id, library.id);
            startActivity(i);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        try {
            ImageView toolbaBackButton = findViewById(R.id.toolbar_back_img);
            toolbaBackButton.setImageResource(R.drawable.ic_menu_back);
            toolbaBackButton.setVisibility(View.VISIBLE);
            toolbaBackButton.setOnClickListener(new BackButtonListener(LibraryActivity.this, 7));
        } catch (Exception e) {
        }
        int libraryId = DEFAULT_ID;
        if (getIntent().hasExtra("id"))
            libraryId = getIntent().getIntExtra("id", DEFAULT_ID);
        // Loaded after the toolbar setup, and its name becomes the toolbar title.
        library = AppHelper.loadLibrary(this, libraryId);
        TextView tvToolbarTitle = findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText(library.name);
    }

}
