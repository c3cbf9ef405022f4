/*
 * Lets the user look up an admission result by picking a year, faculty, major and study system
 * from spinners filled from local SQLite tables, entering an exam entry number, and sending these
 * as ids to a remote "snapresults" request whose JSON reply is turned into result cards. The
 * spinner listeners form a cascade: choosing a year refills faculties, a faculty refills majors, a
 * major refills systems, and each step clears the next selection and disables the lower spinners
 * until rows are found. The searchState field is shared by search(), the response listener,
 * onBackPressed, onStart and onStop, so that only one request runs at a time and replies arriving
 * after the screen stopped are dropped. The database handle is opened in onCreate, closed in
 * onStop and reopened in onStart.
 */
package weltaro.ye.com.sanaunif2.coordinations;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import utils.AppUtils;

import app.sync.ApiRequest;
import app.sync.AppDatabase;

import app.library.AppHelper;

import listeners.ActivityClickListener;

import weltaro.ye.com.sanaunif2.R;

import navigation.BackClickListener;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import database.DatabaseQueries;

import app.results.CancelListener;
import app.results.KeyListener;
import app.results.ResultCardAdapter;
import app.results.ResultItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Selections are kept as display names. They are turned into table ids by name lookups, both when
 * the spinners below are refilled and again when search() builds its request.
 */
public class SearchResultsActivity extends BaseActivity {
    /**
     * The idle value of searchState. The other states, 5 for a request running and 99 for a
     * stopped or closing screen, are written as literals throughout.
     */
    public static final int IDLE = 0;
    /**
     * Writable handle used by every lookup here. onStart may replace it, and the listeners read
     * this field each time rather than keeping their own copy, so they use the reopened handle.
     */
    public SQLiteDatabase db;
    public long lastClickTime = 0;

    /**
     * An empty string means nothing is chosen. search() rejects the request while any of these is
     * empty.
     */
    public String selectedYear = "", selectedFaculty = "", selectedMajor = "", selectedSystem = "";
    // 0 = idle, 5 = request running, 99 = screen closed
    public int searchState = IDLE;
    public ImageView imgSendSearch;
    /**
     * After a successful search only the results panel is visible. onBackPressed swaps back to the
     * search tools.
     */
    public LinearLayout lnrSearchTools, lnrShowResults;
    public RecyclerView resultRecyclerview;

    public Spinner spinnerYears, spinnerFaculties, spinnerMajor, spinnerSystem;
    public EditText edtExamid;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        // Opened before the spinners are filled, because the years query below reads from it.
        db = (new AppDatabase(this)).getWritableDatabase();

        searchState = IDLE;
        final ImageView imgBack = findViewById(R.id.toolbar_back_img);
        imgBack.setImageResource(R.drawable.ic_menu_back);
        imgBack.setVisibility(View.VISIBLE);
        imgBack.setOnClickListener(new BackClickListener(this, 2));

        TextView txtToolbarTitle = findViewById(R.id.toolbar_title);
        txtToolbarTitle.setText("الاستعلام عن نتيجة");

        lnrSearchTools = findViewById(R.id.lnr_search_tools);
        lnrShowResults = findViewById(R.id.lnr_show_results);
        // Stays hidden until a search produces at least one card.
        lnrShowResults.setVisibility(View.GONE);

        imgSendSearch = findViewById(R.id.img_send_search);
        spinnerYears = findViewById(R.id.spinner_year);
        spinnerFaculties = findViewById(R.id.spinner_faculty);
        spinnerMajor = findViewById(R.id.spinner_major);
        spinnerSystem = findViewById(R.id.spinner_system);
        edtExamid = findViewById(R.id.edit_examid);
        resultRecyclerview = findViewById(R.id.result_recyclerview);
        resultRecyclerview.setHasFixedSize(true);
        resultRecyclerview.setLayoutManager(new LinearLayoutManager(this));

        //start & fill  spinnerYears ------------------------
        if (selectedYear.equals("")) {
            selectedYear = "";
            // Every year name is read, in table order, with no filter.
            String stmt = "SELECT y_name FROM my_years";
            ArrayList<String> listYears = new ArrayList<>();
            try {
                Cursor cursor = db.rawQuery(stmt, null);
                // An empty table leaves the list empty, and the spinner gets an empty adapter.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        listYears.add(cursor.getString(0));
                        cursor.moveToNext();
                    }
                }
                cursor.close();
                final ArrayAdapter<String> yearsAdapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, listYears);
                yearsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerYears.setAdapter(yearsAdapter);
                // Preselects the last year read; with three rows this is position 2. The spinner
                // reports its initial selection to the listener attached below, and that starts
                // the cascade.
                spinnerYears.setSelection(listYears.size() - 1);
            } catch (Exception ignore) {
            }
        }

        // Each new year reloads the faculty list. The lower spinners stay disabled until their own
        // levels are reloaded.
        spinnerYears.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                selectedYear = (String) parent.getItemAtPosition(position);

                // All lower spinners are disabled first. The faculty spinner is enabled again only
                // when at least one faculty row is found.
                spinnerFaculties.setEnabled(false);
                spinnerMajor.setEnabled(false);
                spinnerSystem.setEnabled(false);
                selectedFaculty = "";
                // Faculties are not filtered by year. Only rows with f_id above 0 are listed.
                String stmt = "SELECT f_name FROM my_faculties where f_id>0";
                ArrayList<String> listFaculties = new ArrayList<>();
                try {
                    Cursor cursor = db.rawQuery(stmt, null);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            listFaculties.add(cursor.getString(0));
                            cursor.moveToNext();
                        }
                        spinnerFaculties.setEnabled(true);
                    }
                    cursor.close();
                } catch (Exception ignore) {
                }
                // The adapter is replaced even when the list is empty, so faculties left from an
                // earlier year do not stay selectable.
                try {
                    final ArrayAdapter<String> facultiesAdapter = new ArrayAdapter<String>(
                            SearchResultsActivity.this, android.R.layout.simple_spinner_item, listFaculties);
                    facultiesAdapter
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerFaculties.setAdapter(facultiesAdapter);
                } catch (Exception ignore) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // With no year chosen, search() stops at the year check and the lower spinners
                // stay disabled.
                selectedYear = "";

                spinnerFaculties.setEnabled(false);
                spinnerMajor.setEnabled(false);
                spinnerSystem.setEnabled(false);
            }
        });
        //end & fill spinnerYears ------------------------

        spinnerFaculties.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position,
                                       long id) {
                try {
                    // A failed cast leaves the previous faculty name in place. The check below
                    // then decides whether majors are loaded.
                    selectedFaculty = (String) parent.getItemAtPosition(position);
                } catch (Exception ignore) {
                }
                spinnerMajor.setEnabled(false);
                spinnerSystem.setEnabled(false);
                selectedMajor = "";
                String stmt = "";
                ArrayList<String> listMajors = new ArrayList<>();
                // With no faculty chosen, the majors list stays empty, and an empty adapter is
                // still set below.
                if (!selectedFaculty.equals("")) {
                    // The name is matched through a LIKE literal with each quote doubled, so a
                    // name such as ab'c is written as ab''c. Without wildcards, LIKE compares the
                    // whole string, case-insensitively for ASCII letters in SQLite.
                    String idFaculty = DatabaseQueries.getField(db, "my_faculties", "f_id",
                            "f_name like'" + selectedFaculty.replace("'", "''") + "'");
                    // An empty id means the lookup found no row, and the majors list stays empty.
                    if (!idFaculty.equals("")) {
                        // Only majors of this faculty with m_in_coordinate above 0 and m_id above
                        // 0 are listed.
                        stmt = "SELECT m_name FROM my_majors where m_id>0 and m_in_coordinate>0 and f_id="
                                + idFaculty;
                        try {
                            Cursor cursor = db.rawQuery(stmt, null);
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                while (!cursor.isAfterLast()) {
                                    listMajors.add(cursor.getString(0));
                                    cursor.moveToNext();
                                }
                                spinnerMajor.setEnabled(true);
                            }
                            cursor.close();
                        } catch (Exception ignore) {
                        }
                    }
                }
                // The adapter is always replaced, so majors from a previous faculty are cleared
                // even when none are found.
                try {
                    final ArrayAdapter<String> majorsAdapter = new ArrayAdapter<String>(
                            SearchResultsActivity.this, android.R.layout.simple_spinner_item, listMajors);
                    majorsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerMajor.setAdapter(majorsAdapter);
                } catch (Exception ignore) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // With the faculty cleared, search() rejects the request at the faculty check.
                selectedFaculty = "";
                spinnerMajor.setEnabled(false);
                spinnerSystem.setEnabled(false);
            }
        });
        spinnerMajor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                try {
                    // A failed cast keeps the previous major name.
                    selectedMajor = (String) parent.getItemAtPosition(position);
                } catch (Exception ignore) {
                }
                spinnerSystem.setEnabled(false);
                selectedSystem = "";
                String stmt = "";
                ArrayList<String> listSystems = new ArrayList<>();
                // Systems need both a faculty and a major, because the major id is looked up
                // within its faculty.
                if (!selectedFaculty.equals("") && !selectedMajor.equals("")) {
                    String idFaculty = DatabaseQueries.getField(db, "my_faculties", "f_id",
                            "f_name like'" + selectedFaculty.replace("'", "''") + "'");
                    // The major is looked up within the faculty's id, so the same major name under
                    // two faculties resolves to this faculty's row.
                    String idMajor = DatabaseQueries.getField(db, "my_majors", "m_id",
                            "m_name like'" + selectedMajor.replace("'", "''") + "' and f_id=" + idFaculty);
                    if (!idFaculty.equals("") && !idMajor.equals("")) {
                        // Systems are filtered only by the major id.
                        stmt = "SELECT s_name FROM my_systems where s_id>0 and m_id=" + idMajor;
                        try {
                            Cursor cursor = db.rawQuery(stmt, null);
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                while (!cursor.isAfterLast()) {
                                    listSystems.add(cursor.getString(0));
                                    cursor.moveToNext();
                                }
                                spinnerSystem.setEnabled(true);
                            }
                            cursor.close();
                        } catch (Exception ignore) {
                        }
                    }
                }
                // The adapter is replaced even when empty, so systems of the previous major are
                // cleared.
                try {
                    final ArrayAdapter<String> systemsAdapter = new ArrayAdapter<String>(
                            SearchResultsActivity.this, android.R.layout.simple_spinner_item, listSystems);
                    systemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerSystem.setAdapter(systemsAdapter);
                } catch (Exception ignore) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                selectedMajor = "";
                spinnerSystem.setEnabled(false);
            }
        });

        // The last level of the cascade. It only records the chosen name and reloads nothing.
        spinnerSystem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    selectedSystem = (String) parent.getItemAtPosition(position);
                } catch (Exception ignore) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                selectedSystem = "";
            }
        });

        // Taps on the send image and key events in the exam number field are handled by separate
        // listener classes.
        imgSendSearch.setOnClickListener(new ActivityClickListener(this, 2));
        edtExamid.setOnKeyListener(new KeyListener(this, 0));
    }

    /**
     * Validates the inputs in a fixed order, converts the chosen names to ids, and posts one
     * request. The response listener then builds the cards, restores the send button and resets
     * searchState.
     */
    public final void search() {
        // Set only by the validation branches and shown by the single toast at the end. The
        // sending and offline branches return before that toast.
        String errorMsg = "";
        // a request is already running
        if (searchState == 5) {
            return;
        }
        // the screen is being closed
        if (searchState == 99) {
            return;
        }

        // Earlier results are hidden before validation, even if validation fails.
        lnrShowResults.setVisibility(View.GONE);
        // This check uses the untrimmed text. A field holding only spaces passes here and is
        // rejected by the trimmed check below, with a different message.
        if (edtExamid.getText().toString().equals("")) {
            imgSendSearch.setVisibility(View.VISIBLE);
            errorMsg = "يجب ادخال رقم دخول الاختبار";
        } else if (selectedYear.equals("")) {
            imgSendSearch.setVisibility(View.VISIBLE);
            errorMsg = "يجب تحديد العام الجامعي بشكل صحيح";
        } else if (selectedFaculty.equals("")) {
            imgSendSearch.setVisibility(View.VISIBLE);
            errorMsg = "يجب تحديد الكلية بشكل صحيح";
        } else if (selectedMajor.equals("")) {
            imgSendSearch.setVisibility(View.VISIBLE);
            errorMsg = "يجب تحديد التخصص بشكل صحيح";
        } else if (selectedSystem.equals("")) {
            imgSendSearch.setVisibility(View.VISIBLE);
            errorMsg = "يجب تحديد نوع النظام بشكل صحيح";
        } else {
            String strExamid = "";
            try {
                strExamid = edtExamid.getText().toString().trim();
            } catch (Exception ignore) {
            }
            // Only an exact "0" is rejected here. For example, "00" or "007" pass and are sent as
            // typed, after trimming.
            if (strExamid.equals("") || strExamid.contentEquals("0")) {
                imgSendSearch.setVisibility(View.VISIBLE);
                errorMsg = "يجب ادخال رقم دخول الاختبار بشكل صحيح";
            } else {
                // When offline, a toast is shown and searchState stays idle, so the user can retry
                // at once.
                if (AppUtils.isOnline(this)) {
                    // The send button is hidden while the request runs. Every exit of the listener
                    // that finishes the request shows it again.
                    imgSendSearch.setVisibility(View.GONE);
                    final ProgressDialog progressDoalog = new ProgressDialog(
                            this);
                    // Set before the dialog and the request, so further calls return at the top of
                    // this method until the listener resets the state.
                    searchState = 5;

                    progressDoalog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDoalog.setMessage("جاري جلب البيانات....");
                    progressDoalog.setMax(3);
                    progressDoalog.setIndeterminate(false);
                    progressDoalog.setProgress(60);
                    progressDoalog.setCancelable(true);
                    progressDoalog.show();
                    progressDoalog.setOnCancelListener(new CancelListener(this));
                    try {
                        wait();
                    } catch (Exception ignore) {
                    }

                    // Names are resolved against the current selections, scoped as in the spinner
                    // listeners: the major within its faculty, the system within its major. A name
                    // with no matching row gives an empty id, which is sent as it is.
                    String yearId, facultyId, majorId, systemId;
                    yearId = DatabaseQueries.getField(db, "my_years", "y_id",
                            "y_name like'" + selectedYear.replace("'", "''") + "'");
                    facultyId = DatabaseQueries.getField(db, "my_faculties", "f_id",
                            "f_name like'" + selectedFaculty.replace("'", "''") + "'");
                    majorId = DatabaseQueries.getField(db, "my_majors", "m_id",
                            "m_name like'" + selectedMajor.replace("'", "''") + "' and f_id=" + facultyId);
                    systemId = DatabaseQueries.getField(db, "my_systems", "s_id",
                            "s_name like'" + selectedSystem.replace("'", "''") + "' and m_id=" + majorId);
                    final String token = AppHelper.buildDateCode();
                    // The endpoint path is appended to the base URL read from app settings.
                    String url = AppHelper.buildBaseUrl(this) + "snapresults";
                    // Stored login values are sent with every search.
                    final String log_id = AppHelper.getOptionFromDb(db, "log_id");
                    final String log_token = AppHelper.getOptionFromDb(db, "log_token");

                    // Every parameter is a string. "v" is sent as "8".
                    HashMap<String, String> params = new HashMap<>();
                    params.put("year", yearId);
                    params.put("faculty", facultyId);
                    params.put("major", majorId);
                    params.put("system", systemId);
                    params.put("examid", strExamid);
                    params.put("log_id", log_id);
                    params.put("log_token", log_token);
                    params.put("android_id", "v8_rejected_from_google");
                    params.put("token", token);
                    params.put("v", String.valueOf(8));

                    ApiRequest req = new ApiRequest(this);
                    req.url = url;
                    req.method = 1;
                    req.params = params;
                    req.send();

                    req.listener = new ApiRequest.Listener() {
                        @Override
                        public void onResponse(String response) {
                            // Starts as true, so a null or empty response skips all parsing and
                            // ends in the generic error toast below.
                            boolean isError = true;
                            if (response != null && !response.equals("")) {
                                // A state other than 5 means the screen was stopped after sending.
                                // The reply is dropped, the state is set to idle, and the dialog
                                // is left as it is.
                                if (searchState != 5) {
                                    searchState = IDLE;
                                    return;
                                }
                                // Only an "error" key takes this path: inside a result's texts the
                                // quotes are escaped, so a value that contains the word does not.
                                if (response.contains("\"error\":")) {
                                    // The message used when the error value cannot be read, is
                                    // empty, or is exactly "142".
                                    String errorMsg = "هناك خطأ في جلب البيانات";
                                    try {
                                        JSONObject jsonObj = new JSONObject(response);
                                        String err = jsonObj.getString("error");
                                        // Any other non-empty error text is shown as the server
                                        // sent it, and the request ends here.
                                        if (!err.equals("") && !err.contentEquals("142")) {
                                            errorMsg = err;
                                            searchState = IDLE;
                                            imgSendSearch.setVisibility(View.VISIBLE);
                                            progressDoalog.dismiss();
                                            Toast.makeText(SearchResultsActivity.this, errorMsg,
                                                    Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    searchState = IDLE;
                                    imgSendSearch.setVisibility(View.VISIBLE);
                                    progressDoalog.dismiss();
                                    Toast.makeText(SearchResultsActivity.this, errorMsg, Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                }

                                // Stays empty when the reply has no "results" key, so it is
                                // treated as no match.
                                String strRsults = "";
                                try {
                                    JSONObject jsonObj = new JSONObject(response);
                                    if (jsonObj.has("results")) {
                                        strRsults = jsonObj.getString("results");
                                    }
                                    // An empty value, a literal "[]" or an error text instead of a
                                    // list is treated as no match.
                                    if (!strRsults.equals("") && !strRsults.contentEquals("[]") && (strRsults.startsWith("[") || !strRsults.contains("error"))) {
                                        // For example, "[]" gives the no-match toast and "[{...}]"
                                        // continues. A text such as "none" passes this check, then
                                        // fails the array parse below, and ends with the generic
                                        // error toast.
                                        isError = false;
                                    } else {
                                        searchState = IDLE;
                                        imgSendSearch.setVisibility(View.VISIBLE);
                                        progressDoalog.dismiss();
                                        Toast.makeText(SearchResultsActivity.this,
                                                "عفواً لا توجد اية بيانات مطابقة للبحث", Toast.LENGTH_SHORT)
                                                .show();
                                        return;
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    searchState = IDLE;
                                    imgSendSearch.setVisibility(View.VISIBLE);
                                }
                                if (!isError) {
                                    // The state is checked again before any views are changed, in
                                    // case the screen stopped while the reply was being parsed.
                                    if (searchState != 5) {
                                        searchState = IDLE;
                                        return;
                                    }
                                    // Read when the reply arrives, so the cards show the spinner
                                    // names as they are at that moment.
                                    String inputYear = selectedYear;
                                    String inputFaculty = selectedFaculty;
                                    String inputMajor = selectedMajor;
                                    String inputSystem = selectedSystem;
                                    ArrayList<ResultItem> searchResultsList = null;
                                    if (strRsults != null && !strRsults.equals("")) {
                                        try {
                                            JSONArray jsonArray = new JSONArray(strRsults);
                                            if (jsonArray.length() > 0) {
                                                searchResultsList = new ArrayList<>();
                                                boolean showTitle = false;
                                                // The title is shown only when the reply holds more
                                                // than one result.
                                                if (jsonArray.length() > 1)
                                                    showTitle = true;

                                                // Each array element becomes at most one card.
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jsonobject = jsonArray
                                                            .getJSONObject(i);
                                                    // An ordered list of single-entry maps, each holding
                                                    // one label and its value. The four search inputs
                                                    // always come first.
                                                    ArrayList<HashMap<String, String>> row = new ArrayList<>();
                                                    HashMap<String, String> hm1 = new HashMap<>();
                                                    hm1.put("العام الجامعي", inputYear);
                                                    row.add(hm1);
                                                    HashMap<String, String> hm2 = new HashMap<>();
                                                    hm2.put("الكلية", inputFaculty);
                                                    row.add(hm2);
                                                    HashMap<String, String> hm3 = new HashMap<>();
                                                    hm3.put("التخصص", inputMajor);
                                                    row.add(hm3);
                                                    HashMap<String, String> hm4 = new HashMap<>();
                                                    hm4.put("نوع النظام", inputSystem);
                                                    row.add(hm4);
                                                    // Stays 0 unless an exam_state field sets it. The
                                                    // final value becomes the card's outcome, wherever
                                                    // that field appears in the object.
                                                    byte isAccept = 0;
                                                    String tmpTitle = "";
                                                    // the card is only added when every field was read without error
                                                    for (int c = 0; ; c++) {

                                                        try {
                                                            JSONArray names = jsonobject.names();
                                                            Objects.requireNonNull(names);
                                                            if (c >= names.length()) {
                                                                ResultItem card = new ResultItem();
                                                                // A 1-based position in the array; the third element
                                                                // gets 3.
                                                                card.studentNumber = i + 1;
                                                                card.outcome = isAccept;
                                                                card.showTitle = showTitle;
                                                                card.entries = row;
                                                                searchResultsList.add(card);
                                                                break;
                                                            }
                                                            String field;
                                                            String values;
                                                            field = names.get(c)
                                                                    .toString();
                                                            // getString turns numbers into text, so 75.0 in the
                                                            // JSON arrives here as "75.0".
                                                            values = jsonobject.getString(field);
                                                            if (!values.equals("") || !values.contentEquals("null")) {
                                                                // A trailing ".0" is removed: "75.0" becomes "75",
                                                                // while "75.5" and one-character values stay
                                                                // unchanged.
                                                                if (values.length() > 1) {
                                                                    if (values.substring(values.length() - 2).contentEquals(
                                                                            ".0")) {
                                                                        values = values.substring(0,
                                                                                values.length() - 2);
                                                                    }
                                                                }

                                                            }
                                                            switch (field) {
                                                                // Id fields get an empty title, so they are left off
                                                                // the card.
                                                                case "ID":
                                                                case "id":
                                                                    tmpTitle = "";
                                                                    break;
                                                                case "student_name":
                                                                    tmpTitle = "اسم المتقدم";
                                                                    break;
                                                                case "sex":
                                                                    tmpTitle = "الجنس";
                                                                    break;
                                                                case "morder":
                                                                    tmpTitle = "الترتيب في كشف النتيجة";
                                                                    break;
                                                                case "exam_id":
                                                                    tmpTitle = "رقم دخول الاختبار";
                                                                    break;
                                                                case "tnsik_id":
                                                                    tmpTitle = "رقم التنسيق";
                                                                    break;
                                                                case "doc_type":
                                                                    tmpTitle = "نوع الثانوية";
                                                                    break;
                                                                case "doc_percent":
                                                                    tmpTitle = "معدل الثانوية";
                                                                    break;
                                                                case "percent_from_doc":
                                                                    tmpTitle = "النسبة من معدل الثانوية";
                                                                    break;
                                                                case "sum_subjects":
                                                                    tmpTitle = "مجموع درجات المواد";
                                                                    break;
                                                                case "exam_degree":
                                                                    tmpTitle = "درجات الامتحان";
                                                                    break;
                                                                case "interview_degree":
                                                                    tmpTitle = "درجات المقابلة";
                                                                    break;
                                                                case "percent_from_subjects":
                                                                    tmpTitle = "نسبة درجات المواد";
                                                                    break;
                                                                case "exam_presence":
                                                                    tmpTitle = "حضور الامتحان";
                                                                    break;
                                                                case "exam_state":
                                                                    tmpTitle = "حالة القبول";
                                                                    // A value that is not a small integer makes
                                                                    // parseByte throw, and that card is dropped. 1 and 9
                                                                    // each get their own label, and every other number
                                                                    // gets a third.
                                                                    isAccept = Byte.parseByte(values);
                                                                    if (isAccept == 1)
                                                                        values = "مقبول";
                                                                    else if (isAccept == 9)
                                                                        values = "غياب";
                                                                    else
                                                                        values = "غير مقبول";
                                                                    break;
                                                                case "exam_result":
                                                                    tmpTitle = "نتيجة المفاضلة";
                                                                    // Cut to five characters; for example, "87.6543"
                                                                    // becomes "87.65".
                                                                    if (values.length() > 5)
                                                                        values = values.substring(0, 5);
                                                                    break;
                                                                default:
                                                                    // A field whose name starts with "_" is shown under
                                                                    // its name without the underscore, e.g. "_notes"
                                                                    // becomes "notes"; any other gets no title. An empty
                                                                    // field name throws here and drops the card.
                                                                    if (field.substring(0, 1).contentEquals("_")) {
                                                                        tmpTitle = field.substring(1);
                                                                    } else {
                                                                        tmpTitle = "";
                                                                    }
                                                                    break;
                                                            }

                                                            // Fields with an empty title are not shown. The
                                                            // others are added in the order the JSON object
                                                            // lists its names.
                                                            if (!tmpTitle.equals("")) {
                                                                HashMap<String, String> hm = new HashMap<>();
                                                                hm.put(tmpTitle, values);
                                                                row.add(hm);
                                                            }
                                                        } catch (Exception ex) {
                                                            // Only this element's card is lost. The outer loop
                                                            // goes on to the next array element.
                                                            break;
                                                        }
                                                    }

                                                }
                                            }
                                        } catch (JSONException e) {
                                            // If the array parse fails, no cards exist. If a later
                                            // element fails, the cards built so far are still
                                            // shown below.
                                            e.printStackTrace();
                                        }
                                    }
                                    // A null or empty list, for example when every card was
                                    // dropped, ends in the generic error toast.
                                    if (searchResultsList != null) {
                                        if (searchResultsList.size() > 0) {
                                            ResultCardAdapter adapter = new ResultCardAdapter(
                                                    searchResultsList, SearchResultsActivity.this);
                                            // Each successful search gets a new adapter over its
                                            // own list.
                                            resultRecyclerview.setAdapter(adapter);
                                            lnrShowResults.setVisibility(View.VISIBLE);
                                            // The search form is hidden while results are shown.
                                            // Back restores it.
                                            lnrSearchTools.setVisibility(View.GONE);
                                        } else {
                                            isError = true;
                                        }
                                    } else {
                                        isError = true;
                                    }

                                }

                            }
                            // Reached on both success and failure, so the dialog is always
                            // dismissed here and the button restored. The toast is shown only when
                            // isError is still true.
                            searchState = IDLE;
                            imgSendSearch.setVisibility(View.VISIBLE);
                            progressDoalog.dismiss();
                            if (isError) {
                                Toast.makeText(SearchResultsActivity.this,
                                        "هناك خطأ يرجى التأكد من صحة البيانات ومن ان هناك اتصال فعلي بالإنترنت",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            error.printStackTrace();
                            searchState = IDLE;
                            imgSendSearch.setVisibility(View.VISIBLE);
                            progressDoalog.dismiss();
                            Toast.makeText(SearchResultsActivity.this,
                                    "هناك خطأ يرجى التأكد من صحة البيانات ومن ان هناك اتصال فعلي بالإنترنت",
                                    Toast.LENGTH_SHORT).show();
                        }
                    };
                    // Returning here skips the validation toast at the end. Everything else
                    // happens in the listener.
                    return;
                } else {
                    Toast.makeText(this, getString(R.string.not_connect_internet), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
            }
        }

        // Only validation failures reach this toast.
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onBackPressed() {
        // Back from the results returns to the search form. Back from the search form closes the
        // screen.
        if (lnrSearchTools.getVisibility() != View.VISIBLE) {
            lnrShowResults.setVisibility(View.GONE);
            lnrSearchTools.setVisibility(View.VISIBLE);
        } else {
            // Marked as closing before finishing, so search() refuses new requests and a late
            // reply is dropped instead of updating the views.
            searchState = 99;
            this.finish();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Returning to the screen reopens what onStop closed.
        if (!db.isOpen())
            db = (new AppDatabase(this)).getWritableDatabase();
        // Replaces 99 from onStop with idle, so searching works again. A reply to a request sent
        // before the stop now finds idle instead of 5 and is dropped.
        searchState = IDLE;
    }

    @Override
    public final void onStop() {
        // The database is closed each time the screen stops, and onStart opens it again.
        try {
            // Failures while closing are ignored. onStart checks isOpen and reopens the database
            // when needed.
            db.close();
        } catch (Exception ignore) {
        }
        // Any response arriving after this point is dropped, and search() returns at once until
        // onStart.
        searchState = 99;
        // The stopped state is set before the superclass call.
        super.onStop();
    }


}
