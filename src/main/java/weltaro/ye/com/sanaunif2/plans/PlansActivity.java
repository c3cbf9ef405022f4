/*
 * Shows study plans from the local SQLite tables at one of three depths, chosen in onCreate from
 * intent extras. A major id leads to its plan's subject list, which is downloaded first when no
 * subjects for the plan are stored locally. A faculty id alone leads to that faculty's majors with
 * their level requirements. Neither extra leads to the faculties that have plans. loadPlans and
 * loadPlanSubjects query the database opened in onCreate, which onStop closes before setting
 * loadState to 99.
 */
package weltaro.ye.com.sanaunif2.plans;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.books.ResetOnCancelListener;
import app.library.AppHelper;
import app.sync.ApiRequest;
import app.sync.AppDatabase;

import base.BaseActivity;

import listeners.BackButtonListener;

import java.util.ArrayList;
import java.util.HashMap;

import weltaro.ye.com.sanaunif2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plans.ui.FacultyAdapter;
import plans.ui.LevelRequirement;
import plans.ui.MajorAdapter;
import plans.ui.PlanFaculty;
import plans.ui.PlanMajor;
import plans.PlanSubject;
import plans.ui.PlanSubjectsCallback;
import plans.SubjectAdapter;

import database.DatabaseQueries;

import utils.AppUtils;

import levels.LevelFormatter;

public class PlansActivity extends BaseActivity {

    /**
     * Opened as a writable database in onCreate and closed in onStop; every loader in this class
     * queries it, so they run between those two calls.
     */
    public SQLiteDatabase database ;
    public RecyclerView plansList ;
    public static final int DEFAULT_STATE = 0 ;
    /**
     * Values used in this class: 0 by default, 5 once a subject download starts, and 99 after
     * onStop.
     */
    public int loadState = DEFAULT_STATE;

    /**
     * Parses the plan's levels_rows JSON array into LevelRequirement objects, mapping keys "i",
     * "s" and "h" to level, minHours and maxHours. For example, [{"i":1,"s":12,"h":18}] gives one
     * requirement with level 1, minHours 12 and maxHours 18.
     */
    public ArrayList<LevelRequirement> loadPlanLevels (int planId) {
        int levelId ;
        int minHours, maxHours;
        ArrayList<LevelRequirement>  planLevels = new ArrayList<  LevelRequirement >();

        String sql = "SELECT levels_rows FROM my_plans where p_id=" + planId;

        JSONArray jsonLevels = null;
        Cursor planCursor = this.database.rawQuery(sql, null);
        if (planCursor.getCount() > 0) {
            planCursor.moveToFirst();
            String plansJson = planCursor.getString(0);

            // An empty string or a missing plan row gives an empty list. Malformed JSON only
            // prints the stack trace, so requirements parsed before the bad element are kept.
            if (!plansJson.equals("")) {
                try {
                    jsonLevels = new JSONArray(plansJson);

                    for (int i = 0; i < jsonLevels.length(); i++) {

                        JSONObject plansObject = jsonLevels.getJSONObject(i);
                        levelId = plansObject.getInt("i");
                        minHours = plansObject.getInt("s");
                        maxHours = plansObject.getInt("h");
                        LevelRequirement requirement = new LevelRequirement();

                        requirement.level = levelId;
                        requirement.maxHours = maxHours;
                        requirement.minHours = minHours;
                        planLevels.add(requirement);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        planCursor.close();

        return planLevels;
    }

    /**
     * Lists the plans of one faculty, joined with my_majors for the major name and ordered by
     * major id. When showLevels is true, each plan also gets its level requirements through one
     * extra query in loadPlanLevels; when it is false, the levels are null.
     */
    public ArrayList<PlanMajor> loadPlans (int facultyId, Boolean showLevels) {
        ArrayList<LevelRequirement>  planLevels ;
        String majorName, sql ;
        int planId , majorId , termYears , subjectsCount , totalHours ;
        ArrayList<PlanMajor>  plans = new ArrayList< PlanMajor >();

        sql = "SELECT p_id, my_plans.m_id, levels, spec, two_term, ph_hours, s_count, h_count, m_name FROM my_plans";
        sql += " inner join my_majors on (my_plans.m_id=my_majors.m_id) ";
        sql += " where my_plans.f_id=" + facultyId +  " order by my_plans.f_id, my_plans.m_id";

        int itemNo = 1 ;
        Cursor planCursor = this.database.rawQuery(sql, null);
        if (planCursor.getCount() > 0) {
            planCursor.moveToFirst();
            while (!planCursor.isAfterLast()) {
                try {
                    planId = planCursor.getInt(0);
                    majorId = planCursor.getInt(1);
                    termYears = planCursor.getInt(2);
                    planCursor.getInt(3);
                    planCursor.getInt(4);
                    planCursor.getInt(5);
                    subjectsCount  = planCursor.getInt(6);
                    totalHours  = planCursor.getInt(7);
                    majorName  = planCursor.getString(8);

                    if (showLevels) {
                        planLevels = loadPlanLevels(planId);
                    }
                    else {
                        planLevels = null ;
                    }

                    // itemNo is a 1-based running number. It is incremented only after a row is
                    // added, so a row that throws does not use up a number.
                    plans.add(new PlanMajor(itemNo, majorId , facultyId , termYears , subjectsCount , totalHours, majorName , planLevels ));
                    itemNo ++ ;

                }
                catch (Exception ex) {}

                planCursor.moveToNext();
            }
        }

        planCursor.close();

        return plans;
    }

    /**
     * Builds the flat list for SubjectAdapter: a header row whenever level, term or major changes
     * between consecutive rows, followed by subject rows. Because headers depend on consecutive
     * rows, the query orders them by level, term and major.
     */
    public void loadPlanSubjects(int planId) {

        ArrayList<PlanSubject> subjects = new ArrayList<PlanSubject>();
        int termId, levelId, lastTerm, subjectCode, subjectNo, termYears, planHours, lastLevel ;
        int lectureHours, labHours, totalHours;
        String levelTitle, levelTerm, subjectName, subjectArName, subjectEnName, majorName, currentMajor, subjectRequirement, sql;

        subjectNo = 1;
        PlanSubject planItem;

        // A planId below 1 skips every query, so the list ends up with an adapter over an empty
        // list.
        if (planId >= 1) {
            try {
                sql = "SELECT two_term, ph_hours FROM my_plans where p_id=" + planId;

                Cursor planCursor = this.database.rawQuery(sql, null);

                if (planCursor.getCount() > 0) {
                    planCursor.moveToFirst();
                    // two_term and ph_hours are read once per plan and copied into every subject
                    // row.
                    termYears = planCursor.getInt(0);
                    planHours = planCursor.getInt(1);

                    planCursor.close();

                    sql = "SELECT s_id, arname, enname, s_key, major_name, level_id, term_id, t_hours, p_hours, a_hours, req FROM my_plans_subjects";
                    sql += " where p_id=" + planId + " order by level_id, term_id, major_name, s_id";

                    planCursor = this.database.rawQuery(sql, null);
                    lastTerm = 0;

                    if (planCursor.getCount() > 0) {
                        planCursor.moveToFirst();
                        currentMajor = "";
                        // Starting from level 0, term 0 and an empty major makes the first row
                        // produce a header, unless that row's level and term are 0 and its major
                        // is empty.
                        lastLevel = 0;
                        lastTerm = 0;
                        // Once set to 1 this flag never resets. For example, subjects of majors A
                        // then B in level 1 term 1 get headers without and then with " - B"; any
                        // later header, even one for major A, also carries its major name.
                        int severalMajors=0;
                        while (!planCursor.isAfterLast()) {
                            subjectCode = planCursor.getInt(0);
                            subjectArName = planCursor.getString(1);
                            subjectEnName = planCursor.getString(2);
                            subjectName = planCursor.getString(3);
                            majorName = planCursor.getString(4);
                            levelId = planCursor.getInt(5);
                            termId = planCursor.getInt(6);
                            lectureHours = planCursor.getInt(7);
                            labHours = planCursor.getInt(8);
                            totalHours = planCursor.getInt(9);
                            subjectRequirement = planCursor.getString(10);

                            if (lastLevel != levelId || lastTerm != termId ||!currentMajor.equals(majorName)) {

                                // A header row is an all-zero PlanSubject with only title and
                                // termLabel filled in. Its title is never empty, while subject
                                // rows always get an empty title.
                                planItem = new PlanSubject(0, 0, 0, 0, 0, 0, 0, 0, "", "", "", "", "");

                                // Subject numbering restarts only when the level changes, so
                                // numbers run on across the terms and majors within one level.
                                if (lastLevel != levelId) {
                                    subjectNo = 1;
                                }

                                levelTitle = "المستوى " + LevelFormatter.levelFromValue(levelId);

                                // add the flag to show if many majors with diff name exist
                                if(!currentMajor.equals(""))
                                {
                                    if(!currentMajor.equals(majorName))
                                    {
                                        currentMajor=majorName;
                                        severalMajors=1;
                                    }
                                }
                                else
                                {
                                    currentMajor=majorName;
                                }

                                // Add the majorName to the title once more than one major has appeared
                                if(severalMajors==1)
                                {
                                    levelTitle += " - " + majorName;
                                }

                                planItem.title = levelTitle;

                                // The term label is filled in only when the term changes. A header
                                // caused only by a change of major within the same term has an
                                // empty termLabel.
                                if (lastTerm != termId) {
                                    levelTerm = "الترم " + LevelFormatter.levelFromValue(termId);
                                    planItem.termLabel = levelTerm;
                                    lastTerm = termId;
                                } else {
                                    planItem.termLabel = "";
                                }

                                subjects.add(planItem);
                                lastLevel = levelId ;
                            }

                            // A subject row that fails to build is skipped without using up a
                            // number.
                            try {
                                planItem = new PlanSubject(
                                        subjectNo, levelId, termId, termYears,
                                        planHours, lectureHours, labHours, totalHours,
                                        subjectArName, subjectEnName, subjectName, majorName, subjectRequirement);
                                planItem.title = "";
                                planItem.termLabel = "";
                                subjects.add(planItem);

                                subjectNo++;
                            } catch (Exception ex) {
                            }

                            planCursor.moveToNext();

                        }
                    }

                    planCursor.close();
                } else planCursor.close();

            } catch (Exception ex) {
            }
        }

        // Replaces whatever adapter plansList had, so plansList must already be set, as onCreate
        // does before calling this.
        RecyclerView.Adapter adapter = new SubjectAdapter(subjects, this);
        this.plansList.setAdapter(adapter);
    }


    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plans);

        // The database stays open until onStop, and every query below runs on it.
        this.database = new AppDatabase(this).getWritableDatabase() ;

        try {
            ImageView backImage = findViewById(R.id.toolbar_back_img);
            backImage.setImageResource(R.drawable.ic_menu_back);
            backImage.setVisibility(View.VISIBLE);
            backImage.setOnClickListener(new BackButtonListener(this, 8));

        } catch (Exception ex) {

        }


        ((TextView) findViewById(R.id.toolbar_title)).setText("الخطط الدراسية");
        this.plansList = (RecyclerView) findViewById (R.id.plans_recyclerview);
        this.plansList.setHasFixedSize(true);
        this.plansList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        int majorId, facultyId;
        TextView textView = (TextView) findViewById(R.id.plans_subtitle);
        String idText = "" ;
        // Both extras default to 0 when they are absent.
        facultyId = getIntent().getIntExtra("faculty_id", 0);
        majorId = getIntent().getIntExtra("major_id", 0);

        // getIntExtra returns the default 0 when major_id was stored as a String, so the string is
        // parsed here; for example, an extra of "12" gives majorId 12.
        if (majorId < 1 && getIntent().hasExtra("major_id")) {
            idText = getIntent().getStringExtra("major_id");
            if (idText != null) {
                if (!idText.equals("")) {
                    majorId = Integer.parseInt(idText);
                }
            }
        }

        this.loadState = DEFAULT_STATE;

        // When only the major is known, its faculty is looked up from my_majors.f_id so the
        // subtitle can show the faculty name.
        if (majorId > 0 && facultyId < 1) {
            idText = DatabaseQueries.getField(this.database, "my_majors", "f_id", "m_id=" + majorId);

            if (!idText.equals("")) {
                facultyId = Integer.parseInt(idText);
            }
        }

        if ((Build.VERSION.SDK_INT > 22) && (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED)) {
            // Request code 101 is matched in onRequestPermissionsResult, which takes no action on
            // the result.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET}, 101);
        }

        if (majorId > 0) {
            ///show the subjects of this major only
            String facultyName = DatabaseQueries.getField(this.database, "my_faculties", "f_name", "f_id=" + facultyId);
            String majorName = DatabaseQueries.getField(this.database, "my_majors", "m_name", "m_id=" + majorId);

            if (facultyName == null) {
                facultyName = "";
            }

            try {
                if (majorName == null) {
                    majorName = "";
                }

                textView.setText(facultyName + ": " + majorName);
            } catch (Exception ex) {
                textView.setText("خطأ");
            }

            textView.setVisibility(View.VISIBLE);

            int planId = 0;
            // The major's plan id is taken from my_plans; an empty result or "0" leaves planId at
            // 0, and loadPlanSubjects then shows an empty list.
            String textValue = DatabaseQueries.getField(this.database, "my_plans", "p_id", "m_id=" + majorId);

            if (!(textValue.equals("") || textValue.contentEquals("0"))) {
                planId = Integer.parseInt(textValue);
            }


            int subjectCount = 0;

            if (planId >= 1) {
                // Counts the subjects stored locally for the plan; a count of zero starts a
                // download instead of showing the list.
                textValue = DatabaseQueries.getField(this.database, "my_plans_subjects", "count(s_id)", "p_id=" + planId);

                if (!(textValue.equals("") || textValue.contentEquals("0"))) {
                    subjectCount = Integer.parseInt(textValue);
                }

                if (subjectCount <= 0) {
                    // A download already marked as started (5), or an activity that has been
                    // stopped (99), ends onCreate here.
                    if (this.loadState == 5 || this.loadState == 99) {
                        return;
                    }

                    // Offline, a toast is shown and onCreate returns before any adapter is set.
                    if (!AppUtils.isOnline(this)) {
                        String message = this.getString(R.string.not_connect_internet);
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    final ProgressDialog myProgressDialog = new ProgressDialog(this);
                    this.loadState = 5;
                    myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    myProgressDialog.setMessage("جاري جلب مواد الخطة الدراسية....");
                    myProgressDialog.setMax(3);
                    myProgressDialog.setIndeterminate(false);
                    myProgressDialog.setProgress(60);
                    myProgressDialog.setCancelable(true);

                    myProgressDialog.show();

                    // Cancelling the dialog is handled by ResetOnCancelListener with argument 1.
                    myProgressDialog.setOnCancelListener(new ResetOnCancelListener(this, 1));

                    // the monitor is not held here, so the call ends in the ignored exception
                    try {
                        wait();
                    }
                    catch (Exception ex) {
                    }

                    String dateCode = AppHelper.buildDateCode();
                    String targetUrl = AppHelper.buildBaseUrl(this) + "snapplanssubjects";
                    String logonId = AppHelper.getOptionFromDb(this.database, "log_id");
                    String logonToken = AppHelper.getOptionFromDb(this.database, "log_token");

                    // The request carries the plan id, the stored log_id and log_token options, a
                    // date code from AppHelper, a fixed android_id value and version 8.
                    HashMap<String, String> httpParams = new HashMap<>();
                    httpParams.put("id", String.valueOf(planId));
                    httpParams.put("log_id", logonId);
                    httpParams.put("log_token", logonToken);
                    httpParams.put("android_id", "v8_rejected_from_google");
                    httpParams.put("token", dateCode);
                    httpParams.put("v", String.valueOf(8));

                    ApiRequest apiRequest = new ApiRequest(this);
                    apiRequest.url = targetUrl;
                    apiRequest.method = 1;
                    apiRequest.params = httpParams;
                    apiRequest.send();

                    // The callback is given the plan id and the progress dialog.
                    apiRequest.listener = new PlanSubjectsCallback(this, planId, myProgressDialog);

                    // Returns without setting an adapter; this method leaves the list empty in
                    // this case.
                    return;
                }
            }
            loadPlanSubjects(planId);
        }
        else {
            RecyclerView.Adapter adapter;

            if (facultyId > 0) {
                String facultyName = DatabaseQueries.getField(this.database, "my_faculties", "f_name", "f_id=" + facultyId);

                if (facultyName == null) facultyName= "";

                try {
                    textView.setText(facultyName);
                } catch (Exception ex) {
                    textView.setText("خطأ");
                }

                textView.setVisibility(View.VISIBLE);
                ArrayList<PlanMajor> items;
                // Level requirements are loaded here, because the faculty view lists majors with
                // their levels.
                items = loadPlans(facultyId, true);

                adapter = new MajorAdapter(items, this);
            }
            else {
                // list of faculties with plans
                textView.setVisibility(View.GONE);

                int facId, planSpec;
                String facultyName, sql;
                ArrayList<PlanFaculty> items = new ArrayList<PlanFaculty>();
                // DISTINCT over both f_id and spec lists a faculty once per distinct spec value.
                // For example, a faculty with plans of spec 0 and spec 1 appears twice, and each
                // entry holds the faculty's full major list, because loadPlans does not filter by
                // spec.
                String selectedColumns = "DISTINCT f_id, spec";
                sql = "SELECT " + selectedColumns + " FROM my_plans";

                int itemId=1;
                Cursor planCursor = this.database.rawQuery(sql, null);
                if (planCursor.getCount() > 0) {
                    planCursor.moveToFirst();

                    while (!planCursor.isAfterLast()) {
                        facId = planCursor.getInt(0);
                        planSpec = planCursor.getInt(1);

                        facultyName = DatabaseQueries.getField(this.database, "my_faculties", "f_name", "f_id=" + facId);

                        ArrayList<PlanMajor> majorItems;

                        try {
                            majorItems = loadPlans(facId, false);
                            // itemId is incremented only after a successful add, so a faculty that
                            // fails to load does not leave a gap in the numbering.
                            items.add(new PlanFaculty(itemId, facId, majorItems.size(), planSpec, facultyName, majorItems));
                            itemId += 1;
                        }
                        catch (Exception ex) {

                        }

                        planCursor.moveToNext();
                    }
                }

                planCursor.close();

                adapter = new FacultyAdapter(items, this);
            }

            this.plansList.setAdapter(adapter);
        }
    }


    @Override
    public void onStop () {
        try {
            // A failed close is ignored, and loadState is still set to 99 afterwards.
            this.database.close();

        } catch (Exception ex) {
        }
        this.loadState = 99;
        super.onStop();
    }


    /**
     * Returns true only for text that parses as an int above zero; for example "5" gives true,
     * while "0", "abc" and null give false.
     */
    public final boolean isPositiveNumber(String value) {
        try {
            return (Integer.parseInt(value) > 0);
        } catch (NumberFormatException err) {
            return false;
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 101, the INTERNET request made in onCreate, is consumed with no action; other codes
        // go to the superclass.
        switch (requestCode) {
            case 101:
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
