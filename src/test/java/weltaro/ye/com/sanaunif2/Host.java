package weltaro.ye.com.sanaunif2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import androidx.startup.AppInitializer;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.library.AppHelper;
import app.sync.SyncManager;
import stubs.StandInServer;

/**
 * What the phone does around the app in the tests: the stand-in server answers from its own
 * threads, and the main looper delivers the answers when it runs.
 */
public final class Host {
    static {
        StandInServer.ensureStarted();
    }

    /**
     * The phone's part of the app's start: it is plugged in and on a validated network, and it
     * creates every provider of the app's manifest (WorkManager and Picasso start in theirs).
     */
    public static void startAsPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
        forgetLibraries();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
    }

    /** The unique news work that NotificationStartReceiver enqueues, as WorkManager tells it. */
    public static List<WorkInfo> newsWork() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            return WorkManager.getInstance(app).getWorkInfosForUniqueWork(app.getString(R.string.worker_name)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** androidx.startup, WorkManager and Picasso keep what the providers started in statics, which outlive a test's app. */
    public static void forgetLibraries() throws ReflectiveOperationException {
        Object[][] statics = {{AppInitializer.class, "sInstance"}, {WorkManagerImpl.class, "sDefaultInstance"},
                {WorkManagerImpl.class, "sDelegatedInstance"}, {Picasso.class, "singleton"}, {PicassoProvider.class, "context"}};
        for (Object[] name : statics) {
            Field field = ((Class<?>) name[0]).getDeclaredField((String) name[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds; false after 15 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        return run(condition, 15000);
    }

    /** Runs the main looper for a while, for what must not happen. */
    public static void idle(long ms) {
        run(() -> false, ms);
    }

    /** The user's tap, after the screens' one-second guard against double taps; then the looper runs. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in server's data, synced as the app syncs it (up to twice the usual wait). */
    public static void sync() {
        new SyncManager(RuntimeEnvironment.getApplication()).fetchAll(false);
        BooleanSupplier synced = () -> "1".equals(AppHelper.getOption(RuntimeEnvironment.getApplication(), "api_start_check"));
        assertTrue(waitFor(synced) || waitFor(synced));
    }

    private static boolean run(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }
}
