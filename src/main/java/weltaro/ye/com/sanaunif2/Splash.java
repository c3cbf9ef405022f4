/*
 * Shows the splash layout, then on its first resume opens the app database, seeds a welcome news
 * row when the stored "api_lastall" option is empty, closes the database and posts a StartMainTask
 * 300 ms later. onCreate only prepares TLS, and only on API levels below 22. onResume does its
 * database work once per activity instance, guarded by started. If opening the database fails, the
 * user sees a long toast instead of the delayed task.
 */
package weltaro.ye.com.sanaunif2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import callbacks.StartMainTask;

import app.sync.AppDatabase;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import newsui.NewsItem;

import news.NewsNotifier;

import database.DatabaseQueries;

import app.library.AppHelper;

public class Splash extends androidx.appcompat.app.AppCompatActivity {

	public static final int initialCode = 0;
	/**
	 * Set on the first onResume so that coming back to this activity neither reseeds nor posts a
	 * second StartMainTask.
	 */
	public boolean started = false;
	
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Log.i("splash_spider", "000000000");
        try {
            // Below API 22, Google Play services is asked to update the security provider, then a
            // TLSv1.2 context is built with the default managers and random source. The caught
            // exceptions only print a stack trace, and anything else falls to the outer catch, so
            // the splash continues either way.
            if (Build.VERSION.SDK_INT < 22) {
                Log.i("splash_spider", "AAAAAAAAAAAAAAAAAAAAAAAA");
                try {
                    com.google.android.gms.security.ProviderInstaller.installIfNeeded(getApplicationContext());
                } catch (com.google.android.gms.common.GooglePlayServicesRepairableException | com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
                // CREATING ENGINE FOR SSL
                try {
                    SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                    sslContext.init(null, null, null);
                    sslContext.createSSLEngine();
                } catch (NoSuchAlgorithmException | KeyManagementException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) { }
    }


    @Override
    public final void onResume() {
        if (!started) {
            Log.i("splash_spider", "BBBBBBBBBBBBBBBBBBBBBBBBBBBB");
            started = true;
            try {
				AppDatabase appdb = new AppDatabase(Splash.this);
				SQLiteDatabase mDb = appdb.getWritableDatabase();
                //force creating database
                if (mDb != null && mDb.isOpen()) {
                    Log.i("splash_spider", "CCCCCCCCCCCCCCCCCCCC");
					// A missing option, the value "x" and any exception while reading it all count
					// as empty, which triggers the welcome seed.
					String lastall = "";
					try {
						lastall = AppHelper.getOption(Splash.this, "api_lastall");
						if (lastall.contentEquals("x")) {
							lastall = "";
						}
					}
					catch (Exception e) {
						lastall = "";
					}
                    if (lastall.equals("")) {
                        // seed welcome message
                        seedWelcomeNews(mDb);
                    }
                    Log.i("splash_spider", "EEEEEEEEEEEEEEEEEEEEEEEEE");
                    try {
                        // seedWelcomeNews has already run synchronously on this handle, so it can
                        // be closed before the task is posted.
                        mDb.close();
                    }
					catch (Exception e) { }
                    
                    Handler handler = new Handler();
                    handler.postDelayed(
                            new StartMainTask(this, 7),
                            300);
                } else {
                    Toast.makeText(this,"معذرة هناك خطأ في تشغيل التطبيق يرجى اعادة تثبيته او الاتصال بالإدارة العامة لنظم المعلومات بالجامعة", Toast.LENGTH_LONG).show();
                }
            }
			catch (Exception e) {
				// Opening the database failed: the same message as when no open database was obtained.
				Toast.makeText(this,"معذرة هناك خطأ في تشغيل التطبيق يرجى اعادة تثبيته او الاتصال بالإدارة العامة لنظم المعلومات بالجامعة", Toast.LENGTH_LONG).show();
			}
        }
        super.onResume();
    }


    public final void seedWelcomeNews(SQLiteDatabase db) {
        // count stays empty when the query throws or getField returns null, and both cases are
        // treated like "0".
        String count = "";
        try {
            String data = DatabaseQueries.getField(db, "my_news", "count(n_id)", "n_id=1");
            count = data == null ? "" : data;
        } catch (Exception ex) {

        }
        // Only an absent row 1 triggers the insert, so a repeat call finds count "1" and does
        // nothing, which keeps the fixed n_id unique.
        if (count.equals("") || count.contentEquals("0")) {
            try {
                ContentValues cv;
                String title, details;
                // n_date holds the current epoch milliseconds; title and details are kept in
                // locals so the notification repeats the same text.
                long ts = System.currentTimeMillis();
                cv = new ContentValues();
                cv.put("n_id", 1);
                cv.put("g_id", 0);
                cv.put("n_title", title = "مرحباً بك في تطبيق معهد الواحة");
                cv.put("n_details", details = "تهديكم الإدارة العامة لنظم المعلومات بمعهد الواحة اطيب تحياتها وتشكركم على تحميلكم لتطبيق الجامعة\n" +
                        "وتسعدنا ملاحظاتكم واقتراحاتكم\n" +
                        "وتقبلوا خالص التحية\n");
                cv.put("n_date", ts);
                cv.put("n_url", "");
                cv.put("n_file", "");
                cv.put("n_format", "");
                cv.put("n_allow", NewsItem.ALLOW_VISIBLE);
                cv.put("n_creator", "");
                db.insert("my_news", null, cv);
                // Reached only when building and inserting the row threw nothing; any exception
                // skips the notification silently.
                NewsNotifier.showNotification(this.getApplicationContext(), 0, title, details);
            } catch (Exception e1) { }
        }
    }
}
