package weltaro.ye.com.sanaunif2.systems;

import static org.junit.Assert.assertEquals;
import static weltaro.ye.com.sanaunif2.Screens.open;
import static weltaro.ye.com.sanaunif2.Screens.row;
import static weltaro.ye.com.sanaunif2.Screens.tap;
import static weltaro.ye.com.sanaunif2.Screens.texts;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sync.SyncManager;
import weltaro.ye.com.sanaunif2.R;

@RunWith(RobolectricTestRunner.class)
public class SystemsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aMajorsSystemsOpenASystemsPage() {
        new SyncManager(app).loadInitialData();
        assertEquals(3, count(open(SystemsActivity.class, new Intent(app, SystemsActivity.class))));
        SystemsActivity systems = open(SystemsActivity.class, new Intent(app, SystemsActivity.class).putExtra("major", 3));
        assertEquals("انواع الأنظمة: الهندسة المدنية", texts(systems, R.id.toolbar_title));
        assertEquals(1, count(systems));
        assertEquals("النظام العام", texts(row(systems, 0)));
        Activity system = open(SystemViewActivity.class, tap(row(systems, 0)));
        assertEquals("القبول حسب المعدل.", texts(system, R.id.faculty_linear));
    }

    private static int count(Activity list) {
        return ((RecyclerView) list.findViewById(R.id.faculty_recyclerview)).getAdapter().getItemCount();
    }
}
