package weltaro.ye.com.sanaunif2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.WorkInfo;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServer;

/**
 * Starts the app the way a phone does, with Robolectric as its host; not a test of the app
 * (its name keeps it out of the test run). It starts the stand-in server, does the phone's part
 * of the start (Host.startAsPhone), launches the manifest's LAUNCHER activity, runs the main
 * looper, follows each screen that is started, waits for the news work, and prints the resumed
 * screen and each notification posted; then it taps the view ids of the property "taps" in turn.
 * Run: ./run [view-id ...]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ArrayDeque<Activity> screens = new ArrayDeque<>();
    private final Set<Notification> printed = Collections.newSetFromMap(new IdentityHashMap<>());

    @Test
    public void launch() throws Exception {
        StandInServer.ensureStarted();
        Host.startAsPhone();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // the unique news work that MainActivity's broadcast enqueued runs under WorkManager's executors
        Host.waitFor(() -> !Host.newsWork().isEmpty() && Host.newsWork().get(0).getState().isFinished());
        List<WorkInfo> work = Host.newsWork();
        System.out.println("-- news work: " + (work.isEmpty() ? "none" : work.get(0).getState()));
        settle();
        print();
        for (String id : System.getProperty("taps", "").trim().split("[ ,]+")) {
            if (id.isEmpty()) continue;
            System.out.println("-- tap " + id);
            View view = screens.peek().findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
            if (view == null) System.out.println("   (no such view on this screen)");
            else view.performClick();
            settle();
            print();
        }
    }

    private void start(Intent intent) throws Exception {
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        screens.push(Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get());
        settle();
    }

    /** Runs the main looper a while (the server answers from other threads) and follows starts. */
    private void settle() throws Exception {
        for (int round = 0; round < 10; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            Thread.sleep(100);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                start(next);
                return;
            } else if (next != null) {
                System.out.println("   started outside the app: " + next);
            }
            while (screens.size() > 1 && screens.peek().isFinishing()) screens.pop();
        }
    }

    private void print() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification posted : shadowOf(notifications).getAllNotifications()) {
            if (printed.add(posted))
                System.out.println("-- notification: " + posted.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + posted.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        Activity screen = screens.peek();
        System.out.println("== " + screen.getClass().getSimpleName());
        texts(screen.getWindow().getDecorView());
    }

    private void texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() > 0 ? app.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println("   " + id + ": " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
        }
    }
}
