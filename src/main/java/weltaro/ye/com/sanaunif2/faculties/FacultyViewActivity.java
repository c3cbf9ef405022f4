/*
 * Shows detail content for one faculty, one center, or the university "about" page, selected by
 * the "type" extra. FacultyRepository.loadFaculty supplies a FacultyInfo. ContentRenderer turns
 * that object's JSON items array into views inside faculty_linear. Media for those views comes
 * from a MediaFileManager scoped to "faculties" or "centers".
 */
package weltaro.ye.com.sanaunif2.faculties;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import app.download.MediaFileManager;

import facultylist.FacultyInfo;

import repository.FacultyRepository;

import app.sync.ContentRenderer;

import navigation.BackClickListener;

import weltaro.ye.com.sanaunif2.R;

import org.json.JSONArray;

public class FacultyViewActivity extends BaseActivity {

    public static final int DEFAULT_ID = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty_view);

        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        boolean is_about = false;
        boolean is_fac = false;
        // "", "faculties" or "faculty" mark a faculty. "about" also counts as a faculty and sets
        // the about title as well. Any other value means a center.
        if (type.equals("") || type.contentEquals("faculties") || type.contentEquals("faculty")) {
            is_fac = true;
        }
        if (type.contentEquals("about")) {
            is_fac = true;
            is_about = true;
        }

        int id = DEFAULT_ID;
        if (getIntent().hasExtra("id")) {
            id = getIntent().getIntExtra("id", 0);
        }
        // Only centers require a positive id. Faculty and about views go on with id 0 when the
        // extra is missing, and loadFaculty receives that id.
        if (id<1 && !is_fac) {finish();return;}

        ImageView back = findViewById(R.id.toolbar_back_img);
        back.setImageResource(R.drawable.ic_menu_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new BackClickListener(this,4));

        LinearLayout linearlayout = findViewById(R.id.faculty_linear);

        // Faculty and about views share the "faculties" media folder.
        String sub_folder = is_fac ? "faculties" : "centers";

        MediaFileManager mfm = new MediaFileManager(this, sub_folder);
        FacultyInfo faculty = FacultyRepository.loadFaculty(this, id, is_fac);
        JSONArray items = faculty.items;

        TextView textView_toolbar_title = findViewById(R.id.toolbar_title);
        // The about title takes priority over the faculty title. Centers get their own title.
        textView_toolbar_title.setText(is_about ? "عن الجامعة" : is_fac ? "الكليات" : "المراكز");

        new ContentRenderer(this).renderItems(items, linearlayout, mfm, null);
    }

}
