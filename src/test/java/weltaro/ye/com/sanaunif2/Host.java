package weltaro.ye.com.sanaunif2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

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
