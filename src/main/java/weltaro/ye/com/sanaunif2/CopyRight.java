package weltaro.ye.com.sanaunif2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import listeners.ActivityClickListener;
import listeners.CopyRightCancelListener;
import listeners.CopyRightDialogClickListener;
import listeners.CopyRightTouchListener;
import listeners.DismissClickListener;

import app.library.AppHelper;

import app.sync.ApiRequest;
import app.sync.AppDatabase;
import app.sync.RecentsSync;
import app.sync.SyncSettings;

import androidx.core.widget.ImageViewCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import events.ActivityItem;

import newsui.NewsItem;

import com.android.volley.VolleyError;

import utils.AppUtils;

public class CopyRight extends BaseActivity {

	/**
	 * The ticker reposts itself through this handler.
	 */
	public final Handler handler = new Handler();
	/**
	 * step counts ticker runs and keeps growing past 3. state is 0 by default, 5 while a restore
	 * runs, and 99 while the activity is stopped.
	 */
	public int step = 0;
	/**
	 * Idle value of state, set again after every finished, failed or dropped restore.
	 */
	final static int DEFAULT = 0;
	public int state = DEFAULT;
	
	public final Runnable ticker = new Runnable() {

		@Override
		public void run() {
			// While stopped it returns without reposting, which ends the chain of posts; onRestart
			// resets state but does not post the ticker again.
			if (state == 99) return;

			try {
				// Counted on every run, so after the third run step keeps rising, the toasts stop,
				// and posting continues.
				step++;

				if (step == 1) {
					Toast.makeText(CopyRight.this, "تاريخ اخر تحديث", Toast.LENGTH_LONG).show();
				} else if (step == 2) {
					Toast.makeText(CopyRight.this, "استعادة كافة الرسائل المحذوفة", Toast.LENGTH_LONG).show();
				} else if (step == 3) {
					Toast.makeText(CopyRight.this, "استعادة كافة الأنشطة والفعاليات المحذوفة", Toast.LENGTH_LONG).show();
				}

				// Reposting is unconditional here; once step passes 3, confirmOperation falls to
				// its final branch.
				handler.postDelayed(ticker, 3000);               //here we have 3 seconds

			} catch (Exception e) {
			}
		}
	};
		
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_copy_right);
		
		ImageView toolbarImage;
		
		// Only the back icon setup is guarded, so a missing back view does not abort onCreate; the
		// info icon below is not guarded.
		try {
			toolbarImage = (ImageView) findViewById(R.id.toolbar_back_img);
			toolbarImage.setImageResource(R.drawable.ic_menu_back);
			toolbarImage.setVisibility(View.VISIBLE);
			toolbarImage.setOnClickListener(new ActivityClickListener(this, 0));
		} catch (Exception e) {
		}
		
		toolbarImage = (ImageView) findViewById(R.id.action_other_img);
		toolbarImage.setImageResource(R.drawable.ic_info);
		
		// 0xffffffff is opaque white in ARGB, tinting the info icon.
		ImageViewCompat.setImageTintList(toolbarImage, ColorStateList.valueOf(0xffffffff));
		toolbarImage.setVisibility(View.VISIBLE);
						
		TextView viewTitle = (TextView) findViewById(R.id.toolbar_title);
		viewTitle.setText("حول التطبيق");
	   
		String versionName;
		
	    try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On NameNotFoundException the exception message is shown in place of the version
			// name.
			versionName = e.getMessage();
			e.printStackTrace();
		}
	    
		((TextView) findViewById(R.id.copy_version_id)).setText("الإصدار\n"+versionName);

		final TextView copyrightInfo = (TextView) findViewById(R.id.app_copyright_info);

		@SuppressLint("SimpleDateFormat")
		final String year = new SimpleDateFormat("yyyy", Locale.US).format(new Date());

		copyrightInfo.setText(String.format(getString(R.string.app_copyright), year));
		
		final boolean hasInternet = AppUtils.isOnline(this);
		
		// Connectivity is checked once at creation; if offline then, the info icon never gets its
		// touch listener on this screen.
		if (hasInternet) {
			toolbarImage.setOnTouchListener(new CopyRightTouchListener(this));
		}
		
		state = DEFAULT;
	}

	@Override
	public final void onStop() {
		// Setting 99 stops the ticker at its next run and makes confirmOperation and restoreData
		// return early.
		state = 99;
		super.onStop();
	}

	// Back on the screen, the ticker and the confirmations work again.
	@Override
	public final void onRestart() {
		super.onRestart();
		state = DEFAULT;
	}

	public final void confirmOperation() {
		String operation;

		// Nothing happens until the ticker has run at least once.
		if (step < 1) return;
		if (state == 99) return;

		// Steps 1 to 3 pick the operation named in the dialog; any larger step shows a credits
		// toast instead and returns without a dialog.
		if (step == 1) {
			operation = "جلب تاريخ اخر تحديث";
		} else if (step == 2) {
			operation = "استرجاع كافة الرسائل المحذوفة";
		} else if (step == 3) {
			operation = "استرجاع كافة الأنشطة والفعاليات المحذوفة";
		} else {

		    try {
		        // contact number built digit by digit
		        String temp = ""+7;
		        temp = temp+0;
		        temp = temp+0;
		        temp = temp+1;
		        temp = temp+2;
		        temp = temp+3;
		        temp = temp+4;
		        temp = temp+5;
		        temp = temp+6;
		
                final Toast toast = Toast.makeText(CopyRight.this, "  تصميم وبرمجة " + "\n" +
                        " م.سامي المنصوري \n"+temp, Toast.LENGTH_LONG);
                toast.show();
            } catch (Exception e) {
            }
			return;
		}

		try {
			final AlertDialog.Builder building = new AlertDialog.Builder(this);
			building.setTitle("تأكيد العملية");
			building.setMessage("هل تريد بالتأكيد متابعة عملية "+operation);
			building.setPositiveButton("نعم", new CopyRightDialogClickListener(this));
			building.setNegativeButton("لا", DismissClickListener.instance);
			final AlertDialog dialog = building.create();
			dialog.setIcon(R.mipmap.ic_launcher_foreground);
			dialog.show();
		} catch (Exception e) {
		}
	}

	public final void restoreData(final String action) {

		// A second restore is refused while one is running (5) or while the activity is stopped
		// (99).
		if (state == 5) return;
		if (state == 99) return;
		
		// Also refused when SyncSettings.startCheck holds 5 or 99, the same values this class
		// uses.
		final SyncSettings syncSettings = new SyncSettings(this);

		if (syncSettings.startCheck == 5) return;
		if (syncSettings.startCheck == 99) return;

		
		boolean netConnection = AppUtils.isOnline(this);
		
		if (!netConnection) {
			Toast.makeText(this, "هناك خطأ في الاتصال بالإنترنت", Toast.LENGTH_SHORT).show();
			return;
		}
		
		final ProgressDialog progressDialog = new ProgressDialog(CopyRight.this);
		// state becomes 5 only after the online check, so an offline attempt leaves state as it
		// was.
		state = 5;
		
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("جاري تنفيذ العملية....");
		progressDialog.setMax(3);
		progressDialog.setIndeterminate(false);
		progressDialog.setProgress(60);
		progressDialog.setCancelable(true);
		progressDialog.show();
		progressDialog.setOnCancelListener(new CopyRightCancelListener(this));
	
		// The endpoint is the app's base URL followed by "snapcheck".
		String url = AppHelper.buildBaseUrl(this)+"snapcheck";
		
		try {
			final ApiRequest apiRequest = new ApiRequest(this);
			apiRequest.url = url;
			apiRequest.method = 1;
			apiRequest.send();
			
			apiRequest.listener = new ApiRequest.Listener() {
				
				@Override
				public void onResponse(String response) {
					// If state left 5 since the request started, the response is dropped and state
					// returns to DEFAULT without touching the dialog.
					if (state != 5) {
						state = DEFAULT;
						return;
					}
					
					// A null, empty, "0" or date-less response ends the restore as a failed one.
					if (response == null || response.contentEquals("0") || response.equals("") || !response.contains("date")) {
						progressDialog.dismiss();
						state = DEFAULT;
						Toast.makeText(CopyRight.this, "عفواً هناك خطأ في الاتصال بالخدمة", Toast.LENGTH_SHORT).show();
						return;
					}
										
					// A fresh writable database is opened per response and closed on both paths
					// below.
					final SQLiteDatabase db = new AppDatabase(CopyRight.this).getWritableDatabase();

					if (action.contentEquals("restore_deleted_news")) {
						final ContentValues values = new ContentValues();
						// News rows become ALLOW_VISIBLE.
						values.put("n_allow", NewsItem.ALLOW_VISIBLE);
					    
						try {
							// Only news rows whose n_allow equals ALLOW_DELETED are changed.
							db.update("my_news", values, "n_allow="+NewsItem.ALLOW_DELETED, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (action.contentEquals("restore_deleted_activities")) {
						final ContentValues values = new ContentValues();
						values.put("a_allow", ActivityItem.allowed);

						try {
							// With no where clause, every row in my_activities gets a_allow set to
							// ActivityItem.allowed.
							db.update("my_activities", values, null, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// Checked again after the updates: if the restore was cancelled meanwhile, the
					// database is closed and neither sync nor success toast happens, though the
					// updates already made remain.
					if (state != 5) {
						db.close();
						state = DEFAULT;
						return;
					}
					
					try {
						// Failures while sending recents are ignored, so the restore still reports
						// success.
						RecentsSync.sendRecents(CopyRight.this, db, false);
					} catch (Exception e) {
					}
					try {
						wait();
					} catch (Exception e) {
					}
					
					// Dismiss, close, reset state, then toast success, in that order.
					progressDialog.dismiss();
					db.close();					
					state = DEFAULT;

					Toast.makeText(CopyRight.this, "تمت العملية بنجاح", Toast.LENGTH_SHORT).show();					
				}
				
				@Override
				public void onError(VolleyError error) {
					// An error arriving after cancel or stop only resets state.
					if (state != 5) {
						state = DEFAULT;
						return;
					}
					
					progressDialog.dismiss();
					state = DEFAULT;
					
					Toast.makeText(CopyRight.this, "عفواً هناك خطأ في الاتصال بالخدمة", Toast.LENGTH_SHORT).show();
					error.printStackTrace();
				}
			};
			
		} catch (Exception e) {
			// A failure while building or sending the request takes this path; if state is still
			// 5, the spinner is dismissed and the user sees the connection error.
			if (state != 5) {
				state = DEFAULT;
				return;
			}
			
			progressDialog.dismiss();
			
			Toast.makeText(CopyRight.this, "عفواً هناك خطأ في الاتصال بالخدمة", Toast.LENGTH_SHORT).show();
		}
	}
	
}
