/*
 * Checks the news tile's choice of screen: GroupsActivity while general messages are unread,
 * NewsActivity once group 0 is marked read. The static block starts the server through Host, and
 * the test waits for the first sync's two unread messages before tapping.
 */
package weltaro.ye.com.sanaunif2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import actions.NewsActions;
import weltaro.ye.com.sanaunif2.groups.GroupsActivity;
import weltaro.ye.com.sanaunif2.news.NewsActivity;

@RunWith(RobolectricTestRunner.class)
public class NewsTileTest {
    private final Application app = RuntimeEnvironment.getApplication();

    static {
        Host.idle(0); // starts the stand-in server
    }

    private String tapNews(MainActivity main) {
        // Two seconds of looper time pass the tile's one-second guard between taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.findViewById(R.id.frl_main_news).performClick();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theNewsTileOpensTheGroupsWhileMessagesAreUnreadElseTheNews() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the first sync brings the general news, unread
        assertTrue(Host.waitFor(() -> NewsActions.getNewMessageCount(app, 0) == 2));
        assertEquals(GroupsActivity.class.getName(), tapNews(main));
        // Marking group 0 read leaves no unread message, so the same tile now opens the news list.
        NewsActions.markGroupRead(app, 0);
        assertEquals(NewsActivity.class.getName(), tapNews(main));
    }
}
