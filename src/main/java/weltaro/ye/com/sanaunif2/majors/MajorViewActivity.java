/*
 * Shows one major, chosen by the "id" string extra. A missing, empty or non-positive id closes the
 * screen at once. Otherwise the major is loaded and its rows in my_plans are counted. Its plans
 * array is then rendered into the layout's linear container, with an open-plans link item attached
 * only when that count is positive.
 */
package weltaro.ye.com.sanaunif2.majors;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import loaders.MajorLoader;

import base.BaseActivity;

import app.sync.ContentRenderer;

import app.download.MediaFileManager;

import weltaro.ye.com.sanaunif2.R;

import major.Major;

import database.DatabaseQueries;

import app.sync.ContentItem;

public class MajorViewActivity extends BaseActivity {
    public static final int defaultId = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty_view);
        // Starts at 0, so an absent or empty "id" extra falls through to the id < 1 check and ends
        // the activity.
        int id = defaultId;


        if (getIntent().hasExtra("id")&&(!getIntent().getStringExtra("id").equals(""))) {
            id = Integer.parseInt(getIntent().getStringExtra("id"));
        }
        // After finish() nothing else is set up, so no view lookups or database queries run for an
        // invalid id.
        if (id < 1) {
            finish();
        } else {

            ImageView backButton = findViewById(R.id.toolbar_back_img);
            backButton.setImageResource(R.drawable.ic_menu_back);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(v -> finish());


            LinearLayout content = (LinearLayout) findViewById(R.id.faculty_linear);
            MediaFileManager mediaFileManager = new MediaFileManager(this, "majors");
            Major major = MajorLoader.loadMajor(this, id);
            TextView toolbar_title = findViewById(R.id.toolbar_title);
            toolbar_title.setText("التخصصات");
            ContentRenderer renderer = new ContentRenderer(this);
            ContentItem open_plans = null;
            // For id 7 the condition is "m_id=7". A result of "3" becomes 3 below, while an empty
            // result is treated as 0 plans.
            String total = DatabaseQueries.queryScalar(this, "my_plans", "count(p_id)", "m_id=" + id);
            int number_plans = 0;
            if (!total.equals("")) {
                number_plans = Integer.parseInt(total);
            }
            // The plans link is only added when the major has plans
            if (number_plans > 0) {
                open_plans = new ContentItem("open_plans", "major_id", String.valueOf(id));
                renderer.renderItems(major.plans, content, mediaFileManager, open_plans);
            } else {
                // Here open_plans is still null, so the same plans render without the link item.
                renderer.renderItems(major.plans, content, mediaFileManager, open_plans);
            }

        }
    }
}
