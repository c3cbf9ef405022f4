package weltaro.ye.com.sanaunif2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.library.AppHelper;

/** What the tests of the screens do as a user: open the app, tap, read a screen's texts. */
public final class Screens {
    static {
        Host.idle(0);
    }

    /** The start screen once its first sync with the stand-in server has ended. */
    public static MainActivity started() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Host.waitFor(() -> !AppHelper.getOption(app, "api_lastall").equals("x")));
        return main;
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps a second after the last tap (taps within a second are dropped) and gives the screen it starts. */
    public static Intent tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The list's row at a position, bound as the list binds it. Given more positions, the one row is
     * bound to each in turn, as the list rebinds a recycled row.
     */
    public static View row(RecyclerView list, int... positions) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(positions[0]));
        for (int position : positions) adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static int count(Activity screen) {
        return ((RecyclerView) screen.findViewById(R.id.faculty_recyclerview)).getAdapter().getItemCount();
    }

    public static View row(Activity screen, int position) {
        return row((RecyclerView) screen.findViewById(R.id.faculty_recyclerview), position);
    }

    /** FileProvider keeps the file roots it first read in a static map, and each test has new folders. */
    public static void forgetFileRoots() throws ReflectiveOperationException {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The texts of the visible text views of a view tree, in order. */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    public static String texts(Activity screen, int id) {
        return texts(screen.findViewById(id));
    }
}
