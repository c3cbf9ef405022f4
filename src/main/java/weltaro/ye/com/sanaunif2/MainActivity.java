/*
 * Drives the home screen. onCreate wires the header views, resets the stored sync status and
 * requests missing permissions. Each onResume then runs refreshConnectionState, which reloads that
 * status, checks connectivity and battery optimisation, triggers a data sync and refreshes the
 * unread-news badge. The status code held in connectionState.alertError is the shared state:
 * setStatusIcon updates it and maps it to the alert icon, while onClick and showConnectionError
 * read it to choose between syncing, showing an error or throttling. onClick also routes every
 * menu tile to its activity or to an external link.
 */
package weltaro.ye.com.sanaunif2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import base.BaseActivity;

import callbacks.CalendarsRefreshListener;

import androidx.core.content.ContextCompat;

import database.DatabaseQueries;

import app.library.AppHelper;

import listeners.ActivityClickListener;
import listeners.BackButtonListener;
import listeners.MainExitClickListener;
import listeners.MainPermissionClickListener;
import listeners.MultiDismissListener;
import listeners.NavigationClickListener;
import listeners.SimpleDismissListener;

import weltaro.ye.com.sanaunif2.activities.ActivitiesActivity;
import weltaro.ye.com.sanaunif2.calendars.CalendarsActivity;
import weltaro.ye.com.sanaunif2.configs.ReaderService;
import weltaro.ye.com.sanaunif2.coordinations.CoordinationActivity;
import weltaro.ye.com.sanaunif2.faculties.FacultiesActivity;
import weltaro.ye.com.sanaunif2.faculties.FacultyViewActivity;
import weltaro.ye.com.sanaunif2.groups.GroupsActivity;
import weltaro.ye.com.sanaunif2.libraries.LibrariesActivity;
import weltaro.ye.com.sanaunif2.news.NewsActivity;
import weltaro.ye.com.sanaunif2.notifications.NotificationStartReceiver;
import weltaro.ye.com.sanaunif2.plans.PlansActivity;
import weltaro.ye.com.sanaunif2.rules.RulesActivity;

import actions.NewsActions;

import news.NewsSync;

import androidx.core.app.ActivityCompat;

import app.sync.SyncManager;
import app.sync.SyncSettings;

import utils.AppUtils;

import androidx.core.widget.ImageViewCompat;

public class MainActivity extends BaseActivity {
	/**
	 * Elapsed-realtime milliseconds of the last click onClick accepted. Any click within 1 s of it
	 * is ignored, and so is a refresh click that only shows an error within 10 s.
	 */
	public long lastClickTime = 0;

	/**
	 * Rebuilt from SyncSettings on each refresh. Its alertError holds the status code handled by
	 * setStatusIcon, so this field must be set before that method runs.
	 */
	public SyncSettings connectionState;
	public ImageView alertImage;
	public LinearLayout needConnectLayout;
	/**
	 * True while no api_lastall option is stored; while it is true, refreshConnectionState tries
	 * the initial load instead of a normal sync.
	 */
	public boolean apiEmpty;
	public TextView newMessageBadge;

	public static final int RESULT_NONE = 0;
	/**
	 * Opens the battery optimisation settings prompt for requestBatteryExemption; its result goes
	 * to the CalendarsRefreshListener given in the constructor.
	 */
	public ActivityResultLauncher<Intent> batteryLauncher;

	public MainActivity() {
		// Registered in the constructor because AndroidX requires result launchers to be
		// registered before the activity reaches the started state.
		this.batteryLauncher = this.registerForActivityResult(new StartActivityForResult(),
				new CalendarsRefreshListener(this, 4));
	}

	/**
	 * Checks whether the app is exempt from battery optimisation. If it is exempt, or there is no
	 * PowerManager, the status is cleared to "". If it is not exempt, request true opens the
	 * system exemption prompt through batteryLauncher, and request false only sets the "BAT"
	 * status. Any exception also yields "BAT". isIgnoringBatteryOptimizations needs API 23, which
	 * is why the callers here check the SDK level first.
	 */
	@SuppressLint({"BatteryLife"})
	public final void requestBatteryExemption(final boolean request) {
		try {
			final Intent intent = new Intent();
			final String packageName = this.getPackageName();
			final PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(packageName)) {
				if (request) {
					intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
					intent.setData(Uri.parse("package:" + packageName));
					this.batteryLauncher.launch(intent);
				} else {
					this.setStatusIcon("BAT");
				}
			} else {
				this.setStatusIcon("");
			}
		} catch (Exception e) {
			this.setStatusIcon("BAT");
		}
	}

	/**
	 * Reloads the sync status and brings the alert icon, the sync work and the offline banner in
	 * line with it, then refreshes the badge. A startCheck of 99 aborts at once, before any of
	 * this, badge included.
	 */
	public final void refreshConnectionState() {
		this.connectionState = new SyncSettings(this);
		if (this.connectionState.startCheck == 99) {
			return;
		}
		boolean online = false;
		try {
			// If the connectivity check throws, the device is treated as offline.
			online = AppUtils.isOnline(this);
		} catch (Exception ignored) {}
		try {
			if (online) {
				// A stored "BAT" status is left alone here. Otherwise the battery check runs,
				// which either sets "BAT" or clears the icon, replacing a stale "WIF".
				if (!this.connectionState.alertError.equals("BAT")) {
					try {
						if (Build.VERSION.SDK_INT >= 23) {
							this.requestBatteryExemption(false);
						} else {
							this.setStatusIcon("");
						}
					} catch (Exception ignored) {
						this.setStatusIcon("");
					}
				}
			} else {
				this.setStatusIcon("WIF");
			}
		} catch (Exception ignored) {}
		try {
			// Once the first load succeeds, apiEmpty is cleared and the refresh runs again with the
			// loaded data, badge included. Because the flag is now false, this branch does not repeat.
			if (this.apiEmpty) {
				if (new SyncManager(this).loadInitialData()) {
					this.apiEmpty = false;
					this.refreshConnectionState();
					return;
				}
			} else if (online) {
				// A sync starts only when startCheck is not 5 and success is false.
				if (this.connectionState.startCheck != 5 && !this.connectionState.success) {
					final String option = AppHelper.getOption(this, "api_lastall");
					// When api_lastall is empty or "x", the full fetch runs directly. Otherwise
					// ReaderService is started, with fetchAll as the fallback if the service
					// cannot be started.
					if (option.equals("") || option.contentEquals("x")) {
						new SyncManager(this).fetchAll(true);
					} else {
						try {
							this.startService(new Intent(this, ReaderService.class));
						} catch (Exception ignored) {
							new SyncManager(this).fetchAll(true);
						}
					}
				}
			} else {
				// Offline, the need-connect banner is shown only when api_lastall is empty or "x",
				// so it stays hidden once any other value is stored.
				final String option = AppHelper.getOption(this, "api_lastall");
				if (option.equals("") || option.contentEquals("x")) {
					this.needConnectLayout.setVisibility(View.VISIBLE);
				} else {
					this.needConnectLayout.setVisibility(View.GONE);
				}
			}
		} catch (Exception ignored) {}
		// Also reached when the initial load fails, so the badge is refreshed from whatever is
		// stored.
		this.updateNewMessageBadge();
	}

	/**
	 * Explains the current status. For "BAT" it opens a yes/no dialog, whose yes button is handled
	 * by MainPermissionClickListener, and returns; if the dialog cannot be built, the battery
	 * message falls through to the toast. "SSL" and every other code show a short toast.
	 */
	public final void showConnectionError() {
		String s;
		if (this.connectionState.alertError.equals("BAT")) {
			s = "يحتاج التطبيق ان تقوم بتغيير إعداداته الخاصة بموفر البطارية";
			try {
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("موفر البطارية");
				builder.setMessage("يقوم نظام الأندوريد بتقييد خدمة رسائل الاخبار الخاصة بالتطبيق والتي تعمل بالخلفية عندما يكون التطبيق مغلق\n\nلإزالة هذا القيد واستلام الرسائل بشكل فوري حتى وإن كان التطبيق مغلق ستتطلب تغيير اعدادات موفر البطارية الخاصة بالتطبيق الى (لا توجد قيود)\n\nهل تريد فتح اعدادات موفر البطارية لتطبيق الجامعة؟");
				builder.setPositiveButton("نعم", new MainPermissionClickListener(this));
				builder.setNegativeButton("لا", SimpleDismissListener.mainDismiss);
				final AlertDialog dialog = builder.create();
				dialog.setIcon(R.mipmap.ic_launcher_foreground);
				dialog.show();
				return;
			} catch (Exception ignored) {
			}
		} else if (this.connectionState.alertError.equals("SSL")) {
			s = "خطأ في الإتصال بالخدمة يرجى مراجعة الدعم الفني";
		} else {
			s = this.getString(R.string.not_connect_internet);
		}
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Single click handler for the home screen views. A guard phase drops rapid clicks. An
	 * accepted click then has its time stored and a fade-in animation played on the view. Finally
	 * the view id picks either an Intent, started at the end, or a branch that acts and returns by
	 * itself.
	 */
	public void onClick(final View view) {
		try {
			// Any click within 1000 ms of the last accepted one is dropped, whatever the view.
			if (SystemClock.elapsedRealtime() - this.lastClickTime < 1000L) {
				return;
			}
			if (view.getId() == R.id.main_refresh) {
				// Refresh clicks that only show an error are limited to one every 10 seconds
				boolean throttle;
				try {
					final boolean online = AppUtils.isOnline(this);
					// Example: a stored "WIF" while now online clears the status through the
					// battery check without throttling, so the refresh goes ahead. A stored "SSL",
					// or "WIF" while still offline, shows the error and throttles. Any other
					// status throttles, and shows the error only when offline.
					if (this.connectionState.alertError.equals("SSL") || this.connectionState.alertError.equals("WIF")) {
						if (!online || !this.connectionState.alertError.equals("WIF")) {
							this.showConnectionError();
							throttle = true;
						} else {
							throttle = false;
							try {
								if (Build.VERSION.SDK_INT >= 23) {
									this.requestBatteryExemption(false);
								} else {
									this.setStatusIcon("");
								}
							} catch (Exception ignored) {
								this.setStatusIcon("");
							}
						}
					} else {
						if (!online) {
							this.setStatusIcon("WIF");
							this.showConnectionError();
						}
						throttle = true;
					}
				} catch (Exception ignored) {
					throttle = true;
				}
				// Example: last accepted click at 0 s, refresh at 4 s while offline. The error
				// shows, and since 4000 < 10000 it returns without updating lastClickTime; a
				// refresh at 11 s passes.
				if (throttle && SystemClock.elapsedRealtime() - this.lastClickTime < 10000L) {
					return;
				}
			}
		} catch (Exception ignored) {}
		try {
			// Stored only after the guards pass, so dropped clicks never extend the waiting
			// period.
			this.lastClickTime = SystemClock.elapsedRealtime();
		} catch (Exception ignored) {}
		try {
			final Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.keyboard_fade_in);
			animation.setAnimationListener(new EmptyAnimationListener());
			// With EmptyAnimationListener nothing waits for the animation, so the navigation below
			// starts immediately.
			this.findViewById(view.getId()).startAnimation(animation);
		} catch (Exception ignored) {}
		// Stays null only on branches that return, so the final startActivity always receives an
		// Intent.
		Intent intent = null;
		try {
			if (view.getId() == R.id.frl_main_about) {
				intent = new Intent(this, FacultyViewActivity.class);
				intent.putExtra("type", "about");
				intent.putExtra("id", 0);
			} else if (view.getId() == R.id.frl_main_rules) {
				intent = new Intent(this, RulesActivity.class);
			} else if (view.getId() == R.id.frl_main_news) {
				// With unread items the group list opens; otherwise the news list opens.
				if (DatabaseQueries.getUnreadCount(this) > 0) {
					intent = new Intent(this, GroupsActivity.class);
				} else {
					intent = new Intent(this, NewsActivity.class);
				}
			} else if (view.getId() == R.id.frl_main_coordination) {
				intent = new Intent(this, CoordinationActivity.class);
			} else if (view.getId() == R.id.frl_main_libraries) {
				intent = new Intent(this, LibrariesActivity.class);
			} else if (view.getId() == R.id.frl_main_plans) {
				intent = new Intent(this, PlansActivity.class);
			} else if (view.getId() == R.id.frl_main_faculties) {
				intent = new Intent(this, FacultiesActivity.class);
				intent.putExtra("type", "faculties");
			} else if (view.getId() == R.id.frl_main_centers) {
				intent = new Intent(this, FacultiesActivity.class);
				intent.putExtra("type", "centers");
			} else if (view.getId() == R.id.frl_main_activites) {
				intent = new Intent(this, ActivitiesActivity.class);
			} else if (view.getId() == R.id.frl_main_calendar) {
				intent = new Intent(this, CalendarsActivity.class);
			} else if (view.getId() == R.id.main_refresh) {
				try {
					// Reloads the status so the checks below see what sync last stored; if this
					// throws, the previous object is reused.
					this.connectionState = new SyncSettings(this);
				} catch (Exception ignored) {}
				try {
					// A startCheck of 99 ignores the refresh. A stored "SSL" status is shown and
					// stops the refresh before any sync.
					if (this.connectionState.startCheck == 99) {
						return;
					}
					if (this.connectionState.alertError.equals("SSL")) {
						this.setStatusIcon(this.connectionState.alertError);
						this.showConnectionError();
						return;
					}
				} catch (Exception ignored) {
					return;
				}
				boolean online = false;
				try {
					try {
						online = AppUtils.isOnline(this);
					} catch (Exception ignored) {}
					// Online: re-check the battery status, start a full fetch unless startCheck is
					// 5, then update the badge and fetch news. Offline: mark "WIF" and show the
					// no-connection toast.
					if (online) {
						try {
							if (Build.VERSION.SDK_INT >= 23) {
								this.requestBatteryExemption(false);
							} else {
								this.setStatusIcon("");
							}
						} catch (Exception ignored) {
							this.setStatusIcon("");
						}
						if (this.connectionState.startCheck != 5) {
							try {
								new SyncManager(this).fetchAll(true);
							} catch (Exception ignored) {}
						}
						this.updateNewMessageBadge();
						NewsSync.fetchNews(this.getApplicationContext());
						return;
					}
					this.setStatusIcon("WIF");
					Toast.makeText(this, this.getString(R.string.not_connect_internet), Toast.LENGTH_SHORT).show();
					return;
				} catch (Exception ignored) {
					return;
				}
			} else if (view.getId() == R.id.main_info) {
				intent = new Intent(this, CopyRight.class);
			} else if (view.getId() == R.id.main_rating) {
				// Tries the store app's market URI first and falls back to the web listing; if
				// neither can be handled, nothing happens.
				final String packageName = this.getPackageName();
				try {
					this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
					return;
				} catch (ActivityNotFoundException notFound) {
					try {
						this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
						return;
					} catch (ActivityNotFoundException browserNotFound) {
						return;
					}
				}
			} else if (view.getId() == R.id.main_share) {
				final String packageName = this.getPackageName();
				final Intent shareIntent = new Intent();
				shareIntent.setAction("android.intent.action.SEND");
				shareIntent.putExtra("android.intent.extra.SUBJECT", "لتحميل التطبيق");
				shareIntent.putExtra("android.intent.extra.TEXT", "لتحميل تطبيق معهد النخيل يرجى فتح الرابط: https://play.google.com/store/apps/details?id=" + packageName);
				shareIntent.setType("text/plain");
				// The chooser Intent is started by the shared startActivity at the end.
				intent = Intent.createChooser(shareIntent, "يرجى اختيار التطبيق المستخدم للمشاركة");
			} else if (view.getId() == R.id.main_website) {
				// A stored univ_url_website overrides the built-in resource; if both are empty, a
				// toast says there is no link.
				final String option = AppHelper.getOption(this, "univ_url_website");
				final String s = option.equals("") ? this.getResources().getString(R.string.univ_url_website) : option;
				if (!s.equals("")) {
					try {
						this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(s)));
						return;
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, "No Application can handle this request.Please install a webbrowser", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
						return;
					}
				}
				Toast.makeText(this, "لا يوجد رابط", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Any other view id ends here without doing anything.
				if (view.getId() != R.id.frl_main_service) {
					return;
				}
				final String option = AppHelper.getOption(this, "univ_url_services");
				String url;
				if (option.equals("")) {
					url = this.getResources().getString(R.string.univ_url_services);
				} else {
					url = option;
				}
				// Unlike the website branch, this URL is not checked for emptiness; a failed start
				// is caught by the outer handler, which returns.
				this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
				return;
			}
		} catch (Exception ignored) {
			return;
		}
		try {
			this.startActivity(intent);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Builds the screen and resets the stored status before the first onResume runs
	 * refreshConnectionState. An EXIT extra finishes the activity right after setContentView,
	 * before any view is wired. connectionState gets startCheck 0 and an empty alertError, so no
	 * old status survives a restart, and apiEmpty is true when no api_lastall is stored. Missing
	 * permissions are then requested, the battery status is checked without prompting, and
	 * NotificationStartReceiver is sent an explicit broadcast.
	 */
	@Override
	@SuppressLint("HardwareIds")
	public final void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.activity_main);
		try {
			if (this.getIntent().getBooleanExtra("EXIT", false)) {
				this.finish();
				return;
			}
		} catch (Exception ignored) {
		}
		((ImageView) this.findViewById(R.id.action_other_img)).setVisibility(View.VISIBLE);
		((ImageView) this.findViewById(R.id.action_other_img)).setOnClickListener(new ActivityClickListener(this, 1));
		this.needConnectLayout = (LinearLayout) this.findViewById(R.id.need_connect_layout);
		(this.newMessageBadge = (TextView) this.findViewById(R.id.main_txv_newmessage)).setVisibility(View.GONE);
		(this.alertImage = (ImageView) this.findViewById(R.id.action_alert_img)).setOnClickListener(new NavigationClickListener(this, 0));
		(this.connectionState = new SyncSettings(this)).setStartCheck(0);
		this.connectionState.setAlertError("");
		try {
			this.apiEmpty = AppHelper.getOption(this, "api_lastall").equals("");
		} catch (Exception ignored) {
		}
		if (Build.VERSION.SDK_INT > 22) {
			try {
				// lacksPermission is true when the permission is missing, so only missing
				// permissions are requested. READ_EXTERNAL_STORAGE is requested only on API 23.
				// Every request uses code 101, which onRequestPermissionsResult matches.
				if (Build.VERSION.SDK_INT <= 23 && this.lacksPermission("android.permission.READ_EXTERNAL_STORAGE")) {
					ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 101);
				}
				if (this.lacksPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
					ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 101);
				}
				if (this.lacksPermission("android.permission.ACCESS_NOTIFICATION_POLICY")) {
					ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_NOTIFICATION_POLICY"}, 101);
				}
			} catch (Exception ignored) {
			}
		}
		try {
			// Checked on every SDK level, unlike the storage and notification-policy requests
			// above.
			if (this.lacksPermission("android.permission.RECEIVE_BOOT_COMPLETED")) {
				ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECEIVE_BOOT_COMPLETED"}, 101);
			}
		} catch (Exception ignored) {
		}
		if (Build.VERSION.SDK_INT >= 23) {
			try {
				this.requestBatteryExemption(false);
			} catch (Exception ignored) {
			}
		}
		try {
			// Explicit broadcast, addressed to NotificationStartReceiver by class.
			this.sendBroadcast(new Intent(this, NotificationStartReceiver.class));
		} catch (Exception ignored) {
		}
		this.needConnectLayout.setOnClickListener(new BackButtonListener(this, 0));
	}

	/**
	 * Only request code 101, the one used in onCreate, is handled; other codes return without
	 * calling super. After a result, the battery status is re-checked without prompting, on SDK
	 * levels above 23 only.
	 */
	@Override
	public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		if (requestCode != 101) {
			return;
		}
		try {
			if (Build.VERSION.SDK_INT > 23) {
				this.requestBatteryExemption(false);
			}
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Refreshes the status on every return to the screen, including the first display after
	 * onCreate.
	 */
	@Override
	public final void onResume() {
		this.refreshConnectionState();
		super.onResume();
	}

	// Status codes: "BAT" battery optimisation active, "SSL" service error, "WIF" no connection, "" none.
	public final void setStatusIcon(final String status) {
		// A stored "SSL" can be replaced only by "WIF"; any other stored code accepts every new
		// code. Example: with "SSL" stored, setStatusIcon("") keeps "SSL" and the yellow icon
		// stays. With "BAT" stored, setStatusIcon("WIF") switches to the wifi-off icon.
		final boolean sslStored = this.connectionState.alertError.equals("SSL");
		final boolean allowed = true;
		boolean canChange;
		if (sslStored) {
			canChange = status.equals("WIF");
		} else {
			canChange = (allowed | status.equals("SSL"));
		}
		if (canChange) {
			// Writes through to SyncSettings only when the code actually changes.
			if (!this.connectionState.alertError.equals(status)) {
				this.connectionState.setAlertError(status);
			}
		}
		try {
			// The icon always reflects the stored code, even when the requested one was rejected.
			// "BAT" shows an untinted error icon, "SSL" an error icon tinted yellow, and "WIF" a
			// wifi-off icon; anything else hides it.
			switch (connectionState.alertError) {
				case "BAT":
					alertImage.setImageResource(R.drawable.ic_error);
					ImageViewCompat.setImageTintList(alertImage, null);
					alertImage.setVisibility(View.VISIBLE);
					break;
				case "SSL":
					alertImage.setImageResource(R.drawable.ic_error);
					ImageViewCompat.setImageTintList(alertImage, ColorStateList.valueOf(Color.YELLOW));
					alertImage.setVisibility(View.VISIBLE);
					break;
				case "WIF":
					alertImage.setImageResource(R.drawable.ic_signal_wifi_off);
					ImageViewCompat.setImageTintList(alertImage, null);
					alertImage.setVisibility(View.VISIBLE);
					break;
				default:
					alertImage.setVisibility(View.GONE);
					break;

			}

		}
		catch(Exception e){
			// Icon failures are reported as a long toast with the exception message.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	// Returns true when the permission has not been granted yet.
	public final boolean lacksPermission(final String permission) {
		// If the check throws, false is returned, so the permission is treated as granted and is
		// not requested.
		try {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		} catch (Exception ignored) {
		}
		return false;
	}

	/**
	 * Shows the new-message count from NewsActions, queried with -1, on the badge, visible only
	 * when above zero; any failure hides the badge.
	 */
	public final void updateNewMessageBadge() {
		try {
			final int newMessageCount = NewsActions.getNewMessageCount(this, -1);
			this.newMessageBadge.setText(String.valueOf(newMessageCount));
			this.newMessageBadge.setVisibility(((newMessageCount > 0) ? View.VISIBLE : View.GONE));
		} catch (Exception e) {
			this.newMessageBadge.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks for confirmation before leaving, with yes handled by MainExitClickListener. If the
	 * dialog cannot be built, the activity finishes directly.
	 */
	@Override
	public final void onBackPressed() {
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("اغلاق");
			builder.setMessage("هل تريد بالتأكيد اغلاق التطبيق؟");
			builder.setPositiveButton("نعم", new MainExitClickListener(this));
			builder.setNegativeButton("لا", MultiDismissListener.mainDismiss);
			final AlertDialog dialog = builder.create();
			dialog.setIcon(R.mipmap.ic_launcher_foreground);
			dialog.show();
		} catch (Exception e) {
			this.finish();
		}
	}
}
