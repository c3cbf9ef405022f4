/*
 * Screen where the user enters or scans a group code and subscribes to that group. subscribe
 * checks connectivity, shows a spinner, reads the highest news id, the current group ids and the
 * stored login values from the local database, and posts them with the code to the server. In the
 * response, the groups array is matched against my_groups: active groups are inserted or updated,
 * and inactive groups that are already stored are deleted together with their news rows and files.
 * Any messages are then stored through NewsSync. On success the code is returned to the caller as
 * the activity result and the screen finishes; otherwise the button comes back and a toast is
 * shown. The database is opened once per call and closed inside the request callbacks.
 */
package weltaro.ye.com.sanaunif2.groups;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.fragment.app.FragmentActivity;

import callbacks.CalendarsRefreshListener;

import androidx.core.content.ContextCompat;

import database.DatabaseQueries;

import app.ui.click.DisplayItem;

import app.download.MediaFileManager;

import app.library.AppHelper;

import listeners.ActivityClickListener;
import listeners.BackButtonListener;
import listeners.NavigationClickListener;

import com.android.volley.VolleyError;

import news.NewsNotifier;
import news.NewsSync;

import java.util.ArrayList;
import java.util.HashMap;

import weltaro.ye.com.sanaunif2.BarcodeScanningActivity;
import weltaro.ye.com.sanaunif2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sync.ApiRequest;
import app.sync.AppDatabase;
import app.sync.RecentsSync;

import utils.AppUtils;

public class SubscribeActivity extends FragmentActivity {

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity is started. Scanner results go to the CalendarsRefreshListener built here.
     */
    public ActivityResultLauncher<Intent> scannerLauncher = registerForActivityResult(
            new StartActivityForResult(),
            new CalendarsRefreshListener(this,6));

    public EditText codeInput;
    public Button subscribeButton;

    public static final int DEFAULT_CODE=0;

    public long lastPressTime=0;


   /**
    * Needs subscribeButton to be set, which onCreate does. The server reply is handled later in
    * the listener, so this method returns before the subscription is done, and the outer catch
    * swallows any failure while the request is being set up.
    */
   public final void subscribe(final Context context, final String code){

       // Returns before the button is hidden, so when offline the screen stays usable and only the
       // toast appears.
       if(!AppUtils.isOnline(context)) {
           Toast.makeText(context, getString(R.string.not_connect_internet), Toast.LENGTH_SHORT).show();
           return;
       }

        try {

            // Hidden so the request cannot be sent twice while it runs; the response and error
            // callbacks make it visible again.
            subscribeButton.setVisibility(View.INVISIBLE);
            final ProgressDialog dialog = new ProgressDialog(SubscribeActivity.this);

            try {

                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage("جاري جلب البيانات....");
                dialog.setMax(3);
                dialog.setIndeterminate(false);
                dialog.setProgress(60);
                dialog.setCancelable(true);
                dialog.show();

            } catch (Exception ignored) {
            }

            try {
                this.wait();
            } catch (Exception ignored) {
            }

            String token = AppHelper.buildDateCode();
            AppDatabase appDatabase = new AppDatabase(context);
            // This writable handle is captured by the listener and used after this method returns,
            // which is why the callbacks close it rather than this method.
            final  SQLiteDatabase db = appDatabase.getWritableDatabase();


            String urlString = AppHelper.buildBaseUrl(context)+"snapsubscripe";

            // The highest stored news id is sent as "id". A null result or a value of "1" becomes
            // an empty string; for example, 57 is sent as "57", while an empty table sends "".
            String id = DatabaseQueries.getField(db,"my_news","max(n_id)","n_id>0");
            if(id==null) id="";
            if(id.contentEquals("1")) id="";

            // Sent as the list's toString form; for example, ids 3 and 7 go out as "[3, 7]".
            ArrayList<?> myGroups = DatabaseQueries.getGroupIds(context);

            String log_id = AppHelper.getOptionFromDb(db, "log_id");
            String log_token = AppHelper.getOptionFromDb(db, "log_token");

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("log_id", log_id);
            params.put("log_token", log_token);
            params.put("android_id", "v8_rejected_from_google");
            params.put("qrcode", code);
            params.put("id", id);
            params.put("groups", myGroups.toString());
            params.put("token", token);
            params.put("v", String.valueOf(8));
            

            try {

                ApiRequest apiRequest = new ApiRequest(context);

                apiRequest.url = urlString;
                apiRequest.method = 1;
                apiRequest.params = params;
                apiRequest.send();


                // The callbacks use the final dialog, db and code captured from this call, so they
                // work on the same database handle and spinner that were opened above.
                apiRequest.listener = new ApiRequest.Listener() {

                    @Override
                    public void onResponse(String response) {

                        boolean success = false;

                        // A null or empty reply skips all parsing and leaves success false, which
                        // leads to the failure toast below.
                        if(!(response==null || response.equals(""))){

                            String groups = "";
                            String messages = "";
                            long lastGet = 0;

                            try {

                                JSONObject jObject = new JSONObject(response);

                                // Each key is optional: a missing "groups" or "messages" stays an
                                // empty string, and a missing "lastget" stays 0.
                                if(jObject.has("groups")){ groups = jObject.getString("groups"); }
                                if(jObject.has("messages")){ messages = jObject.getString("messages"); }
                                if(jObject.has("lastget")){
                                    lastGet = jObject.getLong("lastget");
                                }
                                // At this point success means only that the reply was valid JSON.
                                success = true;


                            } catch (JSONException e) {
                                e.printStackTrace();
                                subscribeButton.setVisibility(View.VISIBLE);
                            }



                            //success
                            if(success) {

                                // An empty array and a missing key are handled the same way:
                                // either one makes the whole subscription fail.
                                if(groups.contentEquals("[]")) groups="";
                                if(groups.equals("")) success=false;


                                if(success) {

                                    if (messages.contentEquals("[]")) messages = "";


                                    if (!groups.equals("")) {

                                        // Reset here so that success comes back true only when at
                                        // least one active group is inserted or updated. A reply
                                        // listing only inactive groups therefore ends in the
                                        // failure toast, even though their rows are removed.
                                        success = false;

                                        try {

                                            JSONArray jsonArray = new JSONArray(groups);

                                            // Created lazily on the first stored group that needs
                                            // file work, then reused for the rest of the loop.
                                            MediaFileManager newsFiles = null;


                                            if (jsonArray.length() > 0) {

                                                for (int i = 0; i < jsonArray.length(); i++) {

                                                    JSONObject object = jsonArray.getJSONObject(i);

                                                    int group_id = 0, g_active = 0;
                                                    String image = "";
                                                    String title = "";
                                                    String desc = "";
                                                    String url = "";
                                                    long gdate = 0;


                                                    // Keys are matched by name and unknown keys are
                                                    // ignored. Any of the three date keys sets gdate, so
                                                    // when more than one is present, the one that comes
                                                    // last in names() order wins.
                                                    for (int k = 0; k < object.names().length(); k++) {

                                                        String key = object.names().get(k).toString();


                                                        if (key.contentEquals("id")) group_id = object.getInt(key);

                                                        else if (key.contentEquals("name")) title = object.getString(key);

                                                        else if (key.contentEquals("desc"))
                                                            desc = object.getString(key);

                                                        else if (key.contentEquals("created_at") || key.contentEquals("updated_at") || key.contentEquals("date"))
                                                            gdate = object.getLong(key);

                                                        else if (key.contentEquals("url")) {

                                                            url = object.getString(key);
                                                            // org.json returns the text "null" for a JSON null,
                                                            // so that text is turned back into an empty value
                                                            // here; the same is done for image below.
                                                            if (url.contentEquals("null")) url = "";
                                                        } else if (key.contentEquals("image")) {

                                                            image = object.getString(key);
                                                            if (image.contentEquals("null")) image = "";
                                                        } else if (key.contentEquals("active")) {

                                                            g_active = object.getInt(key);

                                                            // Any value other than 1 counts as inactive; for
                                                            // example, 2 becomes 0.
                                                            if (g_active != 1) g_active = 0;
                                                        }

                                                    }


                                                    // Entries without a positive id or a non-empty name
                                                    // are skipped entirely, with no insert, update or
                                                    // delete.
                                                    if (group_id > 0 && !title.equals("")) {


                                                        ContentValues values = new ContentValues();

                                                        // g_allow is added later and only in the insert and
                                                        // update branches, each time as FLAG_NORMAL.
                                                        values.put("g_id", group_id);
                                                        values.put("g_title", title);
                                                        values.put("g_desc", desc);
                                                        values.put("g_date", gdate);
                                                        values.put("g_url", url);
                                                        values.put("g_image", image);


                                                        String checkIfExistId = DatabaseQueries.getField(db, "my_groups", "g_id", "g_id=" + group_id);


                                                        // An empty result or "0" means the group is not
                                                        // stored yet; a new group that is inactive is then
                                                        // ignored.
                                                        if (checkIfExistId.equals("") || checkIfExistId.contentEquals("0")) {


                                                            if (g_active == 1) {

                                                                try {

                                                                    values.put("g_allow", DisplayItem.FLAG_NORMAL);
                                                                    db.insert("my_groups", null, values);
                                                                    // The notification is shown only after the insert
                                                                    // call returns, and success is set in the same try
                                                                    // block, so an exception at either step leaves
                                                                    // success unchanged.
                                                                    NewsNotifier.showNotification(context, group_id, "تم الاشتراك بالمجموعة", title);
                                                                    success = true;

                                                                } catch (Exception e) {
                                                                }

                                                                try {
                                                                    // Records the new group in recents with marker "i",
                                                                    // while the update branch below uses "l"; a failure
                                                                    // here does not undo the insert.
                                                                    RecentsSync.saveRecent(db, "groups", group_id, "i");
                                                                } catch (Exception ignored) {
                                                                }

                                                            }

                                                        }
                                                        //Already exists in the database
                                                        else if (g_active == 1) {

                                                            // For a stored group that is still active, the file
                                                            // named by the old g_image is deleted when the
                                                            // incoming image is empty or different. For example,
                                                            // stored "a.jpg" with incoming "b.jpg" deletes
                                                            // a.jpg, but incoming "a.jpg" keeps it.
                                                            String old_pic = "";


                                                            try {

                                                                if (newsFiles == null)
                                                                    newsFiles = new MediaFileManager(context, "news");

                                                                old_pic = DatabaseQueries.getField(db, "my_groups", "g_image", "g_id=" + group_id);

                                                            } catch (Exception ignored) {
                                                            }


                                                            if (!old_pic.equals("")) {

                                                                try {


                                                                    if (image.equals("") || !old_pic.contentEquals(image)) {

                                                                        newsFiles.deleteFile(old_pic);
                                                                    }

                                                                } catch (Exception ignored) {
                                                                }
                                                            }


                                                            try {
                                                                values.put("g_allow", DisplayItem.FLAG_NORMAL);
                                                                // All six fields are overwritten, so a key missing
                                                                // from the reply replaces the stored value with its
                                                                // default; for example, a missing desc clears
                                                                // g_desc.
                                                                db.update("my_groups", values, "g_id=" + group_id, null);

                                                                try {
                                                                    RecentsSync.saveRecent(db, "groups", group_id, "l");
                                                                } catch (Exception ignored) {
                                                                }

                                                                // Set even if saveRecent failed, because that call
                                                                // has its own try block.
                                                                success = true;
                                                            } catch (Exception ignored) {
                                                            }

                                                        } else {

                                                            // Reached for a stored group that came back
                                                            // inactive. Its image, the files of its news, its
                                                            // news rows and then its own row are removed in that
                                                            // order. The files go first because their names are
                                                            // read from the rows that are deleted later.
                                                            String old_image = "";


                                                            try {

                                                                if (newsFiles == null)
                                                                    newsFiles = new MediaFileManager(context, "news");

                                                                old_image = DatabaseQueries.getField(db, "my_groups", "g_image", "g_id=" + group_id);

                                                            } catch (Exception ignored) {
                                                            }

                                                            if (!old_image.equals("")) {

                                                                try {

                                                                    newsFiles.deleteFile(old_image);

                                                                } catch (Exception ignored) {
                                                                }
                                                            }


                                                            Cursor c;

                                                            try {

                                                                // Every news file name for the group is read before
                                                                // the my_news rows are deleted, because afterwards
                                                                // those names are gone.
                                                                c = db.rawQuery("SELECT n_file FROM my_news where g_id=" + group_id, null);
                                                                int news_count = c.getCount();

                                                                if (news_count > 0) {

                                                                    c.moveToFirst();

                                                                    while (!c.isAfterLast()) {

                                                                        String old_file = c.getString(0);

                                                                        try {
                                                                            // newsFiles is null only if its construction
                                                                            // failed; those files then stay on disk.
                                                                            if (newsFiles != null) newsFiles.deleteFile(old_file);
                                                                        } catch (Exception ignored) {
                                                                        }


                                                                        c.moveToNext();

                                                                    }
                                                                }
                                                                try {
                                                                    c.close();
                                                                } catch (Exception ignored) {
                                                                }

                                                            } catch (Exception ignored) {
                                                            }


                                                            try {

                                                                // News rows are removed before the group row; each
                                                                // delete has its own try, so one failure does not
                                                                // stop the other.
                                                                db.delete("my_news", "g_id=" + group_id, null);

                                                            } catch (Exception ignored) {
                                                            }

                                                            try {

                                                                db.delete("my_groups", "g_id=" + group_id, null);

                                                            } catch (Exception ignored) {
                                                            }


                                                        }


                                                    }


                                                }

                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }



                                        try {
                                            // Runs once after the whole loop, including when the
                                            // groups array failed to parse, so changes recorded
                                            // before a failure are still sent.
                                            RecentsSync.sendRecents(context, db, false);
                                        } catch (Exception ignored) {
                                        }

                                    } else {
                                        success = false;
                                    }
                                }

                            }


                            // Shown again here once the reply is handled; the failure branch below
                            // sets it again as well.
                            subscribeButton.setVisibility(View.VISIBLE);

                            if (success) {

                                if (!messages.equals("")) {

                                    // Messages are stored only when the subscription succeeded,
                                    // using lastGet, which is 0 if the reply had no "lastget".
                                    NewsSync.storeNews(context, db, messages, lastGet);
                                }

                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("code",code);
                                // The caller gets RESULT_OK with the code in the "code" extra; on
                                // failure no result is set, so the caller sees RESULT_CANCELED
                                // once the screen closes.
                                setResult(RESULT_OK, returnIntent);

                            }
                        }


                        // Dismissing the dialog and closing the database happen for both outcomes,
                        // after storeNews has finished with db.
                        dialog.dismiss();


                        try {

                            db.close();

                        } catch (Exception ignored) {
                        }


                        //either returen code for excution next steps
                        //or shwo codeinput

                        if(success){

                            // Finishing here delivers the result set above back to the caller.
                            finish();

                        }
                        else{

                            subscribeButton.setVisibility(View.VISIBLE);
                            // The screen stays open with the button visible so the user can
                            // correct the code and try again.
                            Toast.makeText(context,"هناك خطأ يرجى التأكد من كود المجموعة المدخل ومن ان هناك اتصال فعلي بالإنترنت", Toast.LENGTH_SHORT).show();

                        }



                    }

                    @Override
                    public void onError(VolleyError error) {
                        int errorCode = error.networkResponse.statusCode;

                        try{
                            db.close();
                        }catch (Exception ignored){}

                        subscribeButton.setVisibility(View.VISIBLE);
                        dialog.dismiss();

                        // Default error text; status 401 and status 142 each replace it with their
                        // own message.
                        String messageError = "هناك خطأ يرجى التأكد من كود المجموعة المدخل";

                        if(errorCode == 401) messageError = "معذرة الخدمة أثناء الصيانة";
                        else if(errorCode == 142) messageError = "خطأ في اعدادات مزامنة الوقت والتاريخ";

                        Toast.makeText(context,messageError, Toast.LENGTH_LONG).show();
                    }
                };


            } catch (Exception e) {

                // Setting up or sending the request failed, so the database opened for this call
                // is closed here and a generic error toast is shown.
                try {

                    db.close();

                } catch (Exception ee) {
                }

                Toast.makeText(context,"هناك خطأ يرجى التأكد من كود المجموعة المدخل ومن ان هناك اتصال فعلي بالإنترنت", Toast.LENGTH_SHORT).show();

            }
        }
        catch (Exception ignored){}


    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_group);


        // In its own try block so that a problem with the toolbar back image does not stop the
        // rest of the screen from being set up.
        try{
            ImageView toolbarBack = (ImageView) findViewById(R.id.toolbar_back_img);

            toolbarBack.setImageResource(R.drawable.ic_menu_back);
            toolbarBack.setVisibility(View.VISIBLE);
            toolbarBack.setOnClickListener(new ActivityClickListener(SubscribeActivity.this,4));
        }
        catch(Exception ignored){}


        ((TextView) findViewById(R.id.toolbar_title)).setText("اشتراك");


        codeInput = (EditText)findViewById(R.id.input_subscribe_code);
        subscribeButton = (Button) findViewById(R.id.button_subscribe);
        // The subscribe button's clicks are handled by NavigationClickListener, which is built
        // with this activity and 3.
        subscribeButton.setOnClickListener(new NavigationClickListener(SubscribeActivity.this,3));

        Button qrCodeButton = (Button)findViewById(R.id.qrcode_subscribe);

        // The QR button appears only above API level 21; for example, API 22 shows it and API 21
        // hides it.
        if(Build.VERSION.SDK_INT>21) {

            qrCodeButton.setVisibility(View.VISIBLE);

            qrCodeButton.setOnClickListener(new BackButtonListener(SubscribeActivity.this,4));

        }
        else {
            qrCodeButton.setVisibility(View.GONE);
        }



    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // Only this request code is handled; for any other code nothing runs, not even the
            // super call.
            case 118: {


                try {


                    // Camera access is checked again through ContextCompat instead of reading
                    // grantResults, and the scanner opens only when it is now granted.
                    int permissionCheck = ContextCompat.checkSelfPermission(SubscribeActivity.this, Manifest.permission.CAMERA);

                    if(permissionCheck == PackageManager.PERMISSION_GRANTED)startScanner();


                }
                catch (Exception ignored){}

                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }


        }
    }

    /**
     * Opens BarcodeScanningActivity in QR mode through scannerLauncher, so its result goes to the
     * listener registered with that launcher. Any exception while launching is ignored, so nothing
     * opens and no message is shown.
     */
    public final void startScanner(){

        try {
            Intent intent = new Intent(SubscribeActivity.this, BarcodeScanningActivity.class);
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            scannerLauncher.launch(intent);
        }
        catch (Exception ignored){}

    }


}
