/*
 * Tests group subscription and the groups screens. subscribe() types a code, taps the button and
 * waits until the screen finishes or shows the check-the-code toast. A known code stores the group
 * and its active news, posts a notification, sends the pending recents and returns the trimmed
 * code; an unknown or empty code keeps the screen open. Other tests pull to refresh the news, open
 * a group's news, search and add screens with their results handed back by hand, check card
 * colours while scrolling, and check the group code screen's copy and offline behaviour.
 */
package weltaro.ye.com.sanaunif2.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static weltaro.ye.com.sanaunif2.Host.tap;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import actions.NewsActions;
import app.sync.AppDatabase;
import app.sync.RecentsSync;
import database.DatabaseQueries;
import weltaro.ye.com.sanaunif2.Host;
import weltaro.ye.com.sanaunif2.R;
import weltaro.ye.com.sanaunif2.news.NewsActivity;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    /**
     * This is the toast that makes subscribe() stop waiting on a rejected code; the unknown-code
     * test also checks for it.
     */
    private static final String CHECK_THE_CODE = "هناك خطأ يرجى التأكد من كود المجموعة المدخل";
    private final Application app = RuntimeEnvironment.getApplication();

    static {
        // Running this in the class initializer means it has happened before any test or field
        // setup.
        Host.idle(0); // starts the stand-in server
    }

    /** Types the code, taps subscribe and waits for the answer. */
    private static SubscribeActivity subscribe(SubscribeActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.input_subscribe_code)).setText(code);
        tap(screen.findViewById(R.id.button_subscribe));
        // The wait's result is ignored. Callers check for themselves whether the screen finished
        // or refused the code, so a timeout shows up in their assertions.
        Host.waitFor(() -> screen.isFinishing() || CHECK_THE_CODE.equals(ShadowToast.getTextOfLatestToast()));
        return screen;
    }

    private static SubscribeActivity subscribe(String code) {
        return subscribe(Robolectric.buildActivity(SubscribeActivity.class).setup().get(), code);
    }

    private static GroupsAdapter.GroupViewHolder card(GroupsActivity groups, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets pending adapter updates lay out. findViewHolderForAdapterPosition
        // returns null for a position that is not laid out.
        return (GroupsAdapter.GroupViewHolder) groups.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private static String text(TextView view) {
        // Hidden views are reported as (hidden), so one assertion checks both visibility and text,
        // as for the new-message count.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "(hidden)";
    }

    @Test
    public void aKnownCodeStoresTheGroupAndItsMessagesNotifiesSendsTheRecentsAndReturnsTheCode() {
        SQLiteDatabase db = new AppDatabase(app).getWritableDatabase();
        // One pending recent is stored before subscribing, so the test can see it sent together
        // with the group's own.
        RecentsSync.saveRecent(db, "books", 5, "v"); // waiting to be sent
        db.close();
        // The spaces around the code must be trimmed before the code is sent and returned, as the
        // IT2025 checks below expect.
        SubscribeActivity screen = subscribe(" IT2025 ");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("IT2025", shadowOf(screen).getResultIntent().getStringExtra("code"));
        assertEquals("طلاب تقنية المعلومات", DatabaseQueries.queryScalar(app, "my_groups", "g_title", "g_id=1 and g_allow=1"));
        // 103 and 104; 105 is inactive
        assertEquals("2", DatabaseQueries.queryScalar(app, "my_news", "count(n_id)", "g_id=1"));
        // This proves that news item 105 was not stored.
        assertEquals("", DatabaseQueries.queryScalar(app, "my_news", "n_id", "n_id=105"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1));
        // snaprecents took the waiting recent and the group's: both deleted
        assertTrue(Host.waitFor(() -> "0".equals(DatabaseQueries.queryScalar(app, "my_recents", "count(r_id)", "1"))));
    }

    @Test
    public void anUnknownCodeSaysSoAndAnEmptyFieldIsRefused() {
        SubscribeActivity screen = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        // With the field still empty, the tap is refused by a toast before any request.
        tap(screen.findViewById(R.id.button_subscribe));
        assertEquals("يرجى ادخال الكود", ShadowToast.getTextOfLatestToast());
        subscribe(screen, "NOPE42");
        assertEquals(CHECK_THE_CODE, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_subscribe).getVisibility());
        // No group row is written for a refused code.
        assertEquals("0", DatabaseQueries.queryScalar(app, "my_groups", "count(g_id)", "g_id>0"));
    }

    @Test
    public void pullingTheGroupsFetchesTheNewsAndShowsWhatArrived() throws Exception {
        GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        assertEquals("اخبار عامة", text(card(groups, 0).title));
        assertEquals("(hidden)", text(card(groups, 0).newMessageCount));
        // SwipeRefreshLayout offers no public way to fire its listener. So the private mListener
        // field is read by reflection and onRefresh is called directly, as a pull gesture would.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(groups.refreshLayout)).onRefresh();
        // The count reads 2 once the fetched news is stored and the card rebound. After that the
        // description shows a fetched message and the refresh spinner must have stopped.
        assertTrue(Host.waitFor(() -> "2".equals(text(card(groups, 0).newMessageCount))));
        assertEquals("تعطل الدراسة يوم الخميس.", text(card(groups, 0).description));
        assertFalse(groups.refreshLayout.isRefreshing());
    }

    @Test
    public void aGroupOpensItsNewsReadTheSearchIconSearchesAndAddSubscribesAndReloads() {
        subscribe("IT2025");
        GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        GroupsAdapter.GroupViewHolder it = card(groups, 0);
        assertEquals("طلاب تقنية المعلومات", text(it.title));
        assertEquals("2", text(it.newMessageCount));
        assertEquals("محاضرة هياكل البيانات يوم السبت.", text(it.description));
        // Two cards: the subscribed group and the general news group.
        assertEquals(2, groups.recyclerView.getAdapter().getItemCount());

        // Opening a group hides its new-message count at once. Starting NewsActivity with that
        // intent then marks the news read, so the stored count becomes 0.
        tap(it.itemView);
        assertEquals("(hidden)", text(it.newMessageCount));
        // The news screen is started for a result, and group_id carries the group's database id 1.
        Intent news = shadowOf(groups).getNextStartedActivityForResult().intent;
        assertEquals(1, news.getIntExtra("group_id", -1));
        Robolectric.buildActivity(NewsActivity.class, news).setup();
        assertEquals(0, NewsActions.getNewMessageCount(app, 1));

        tap(groups.findViewById(R.id.action_other_img));
        Intent search = shadowOf(groups).getNextStartedActivityForResult().intent;
        assertEquals(NewsActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.hasExtra("forSearch"));

        tap(groups.findViewById(R.id.group_add_fab));
        ShadowActivity.IntentForResult add = shadowOf(groups).getNextStartedActivityForResult();
        // The add button's intent drives a real SubscribeActivity, and its result is handed back
        // by hand. The groups screen then reloads with three cards, the new group first.
        SubscribeActivity screen = subscribe(Robolectric.buildActivity(SubscribeActivity.class, add.intent).setup().get(), "MED3");
        shadowOf(groups).receiveResult(add.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(3, groups.recyclerView.getAdapter().getItemCount());
        assertEquals("أخبار كلية الطب", text(card(groups, 0).title));
    }

    @Test
    public void scrolledCardsAreYellowOnlyForHighlightedGroups() {
        SQLiteDatabase db = new AppDatabase(app).getWritableDatabase();
        // Ids 1 to 8 get g_allow 4 and ids 9 to 16 get 1. Sixteen rows make the list scroll, so
        // cards get recycled between the two kinds.
        for (int id = 1; id <= 16; id++)
            db.execSQL("INSERT INTO my_groups(g_id, g_title, g_allow) VALUES (?, ?, ?)", new Object[]{id, "group " + id, id <= 8 ? 4 : 1});
        db.close();
        GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        // Host.idle(2000) gives the smooth scroll time to finish before the visible cards are
        // read.
        groups.recyclerView.smoothScrollToPosition(16);
        Host.idle(2000);
        for (int i = 0; i < groups.recyclerView.getChildCount(); i++) {
            GroupsAdapter.GroupViewHolder it = (GroupsAdapter.GroupViewHolder) groups.recyclerView.getChildViewHolder(groups.recyclerView.getChildAt(i));
            // The expected colour comes from the adapter's own group at that position: flags of 4
            // or more means yellow, anything lower means white. A recycled card must therefore
            // reset its colour.
            boolean highlighted = ((GroupsAdapter) groups.recyclerView.getAdapter()).groups.get(it.getAdapterPosition()).flags >= 4;
            assertEquals(highlighted ? app.getColor(R.color.yellow) : Color.WHITE, ((ColorDrawable) it.partContainer.getBackground()).getColor());
        }
    }

    @Test
    public void theGroupCodeShowsNameCodeAndImageATapCopiesItAndOfflineItCloses() {
        SQLiteDatabase db = new AppDatabase(app).getWritableDatabase();
        db.execSQL("INSERT INTO my_groups(g_id, g_title, g_allow) VALUES (1, 'طلاب تقنية المعلومات', 1)");
        db.close();
        Intent intent = new Intent(app, GroupCodeActivity.class).putExtra("id", 1);
        GroupCodeActivity screen = Robolectric.buildActivity(GroupCodeActivity.class, intent).setup().get();
        TextView code = screen.findViewById(R.id.group_code_code);
        // The code for group 1 arrives asynchronously, so the test polls until IT2025 appears.
        assertTrue(Host.waitFor(() -> code.getText().toString().equals("IT2025")));
        assertEquals("طلاب تقنية المعلومات", ((TextView) screen.findViewById(R.id.group_code_name)).getText().toString());
        ImageView image = screen.findViewById(R.id.group_code_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        // Tapping the code copies it to the clipboard and leaves the screen open.
        tap(code);
        assertEquals("IT2025", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(screen.isFinishing());

        // With no active network, a fresh GroupCodeActivity finishes at once and shows the
        // not-connected toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(Robolectric.buildActivity(GroupCodeActivity.class, intent).setup().get().isFinishing());
        assertEquals(app.getString(R.string.not_connect_internet), ShadowToast.getTextOfLatestToast());
    }
}
