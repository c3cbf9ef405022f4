/*
 * Tests the news screen for group messages: ordering with date headers and links, paging of older
 * messages, starring, deleting and restoring, leaving a group, the group code and subscribe links,
 * and search. Most tests store messages directly: group inserts a group and passes JSON items to
 * NewsSync.storeNews, so the screen reads them from my_news without any network. After each action
 * the main looper is idled so posted UI work runs, and allow reads the stored n_allow value to
 * check what the action saved. AlertDialog confirmations are accepted through yes.
 */
package weltaro.ye.com.sanaunif2.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static weltaro.ye.com.sanaunif2.Host.tap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.StringJoiner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.sync.AppDatabase;
import database.DatabaseQueries;
import news.NewsSync;
import newsui.NewsItem;
import weltaro.ye.com.sanaunif2.CopyRight;
import weltaro.ye.com.sanaunif2.Host;
import weltaro.ye.com.sanaunif2.R;
import weltaro.ye.com.sanaunif2.groups.GroupCodeActivity;
import weltaro.ye.com.sanaunif2.groups.SubscribeActivity;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    static {
        Host.idle(0); // starts the stand-in server
    }

    private static void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click lets the dialog's handler and the work it posts finish before the
        // test checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A subscribed group (ids the stand-in has not) with messages stored as snapnews items. */
    private void group(int id, String... messages) {
        SQLiteDatabase db = new AppDatabase(app).getWritableDatabase();
        // INSERT OR IGNORE lets a test call group twice with the same id without a duplicate-key
        // failure.
        db.execSQL("INSERT OR IGNORE INTO my_groups(g_id, g_title, g_allow) VALUES (?, ?, 1)", new Object[]{id, "group " + id});
        StringJoiner items = new StringJoiner(",", "[", "]");
        // Each fragment is wrapped into an object carrying the group id and active 1, and the
        // objects are joined into one JSON array.
        for (String m : messages) items.add("{\"group\":" + id + ",\"active\":1," + m + "}");
        NewsSync.storeNews(app, db, items.toString(), 0);
        db.close();
    }

    /** Message id: title "t<id>", a minute newer with each id. */
    private static String message(int id) {
        // The date is a fixed base plus id minutes, so id 11 lies 660000 ms after the base and id
        // 12 one minute later, which makes a higher id always newer.
        return "\"id\":" + id + ",\"title\":\"t" + id + "\",\"date\":" + (1735689600000L + id * 60000L);
    }

    private NewsActivity open(Intent intent) {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        // setup alone leaves the load posted on the main looper, and idling runs it so the adapter
        // is filled.
        shadowOf(Looper.getMainLooper()).idle();
        return news;
    }

    private NewsActivity openGroup(int id) {
        return open(new Intent(app, NewsActivity.class).putExtra("group_id", id));
    }

    private static NewsAdapter.NewsViewHolder row(NewsActivity news, int position) {
        // A row outside the laid-out area has no view holder, so it is scrolled into view and laid
        // out first.
        news.recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return (NewsAdapter.NewsViewHolder) news.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private String allow(int id) {
        // n_allow holds the message state and is compared with NewsItem's ALLOW constants.
        return DatabaseQueries.queryScalar(app, "my_news", "n_allow", "n_id=" + id);
    }

    @Test
    public void aSubscribedGroupsNewsShowNewestFirstWithDateHeadersAndLinks() {
        SubscribeActivity subscribe = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        ((EditText) subscribe.findViewById(R.id.input_subscribe_code)).setText("READ7");
        tap(subscribe.findViewById(R.id.button_subscribe));
        // The subscription completes asynchronously, and the screen finishing marks success.
        assertTrue(Host.waitFor(subscribe::isFinishing));
        // on the day of 107, later, with a link and a file
        group(2, "\"id\":110,\"title\":\"ملف\",\"date\":1735862460000,\"url\":\"https://example.org/club\",\"file\":\"https://example.org/guide.pdf\"");

        NewsActivity news = openGroup(2);
        assertEquals("نادي القراءة", ((TextView) news.findViewById(R.id.toolbar_title)).getText().toString());
        // Opening the group marks its messages as read, including 106, which the subscription
        // brought.
        assertEquals(String.valueOf(NewsItem.ALLOW_NO), allow(106)); // opened: read
        // The message stored above joins the subscribed group's own, three in all.
        assertEquals(3, news.adapter.getItemCount());
        NewsAdapter.NewsViewHolder newest = row(news, 0), next = row(news, 1), oldest = row(news, 2);
        assertEquals("ملف", newest.titleText.getText().toString());
        assertEquals("https://example.org/club", newest.linkText.getText().toString());
        assertEquals("https://example.org/guide.pdf", newest.linkImageText.getText().toString());
        // A file link makes the attachment image visible.
        assertEquals(View.VISIBLE, newest.messageImage.getVisibility());
        assertEquals("مسابقة القراءة", next.titleText.getText().toString());
        assertEquals("لقاء النادي", oldest.titleText.getText().toString());
        assertEquals("النادي", oldest.userNameText.getText().toString());
        // A message without a url hides its link text.
        assertEquals(View.GONE, oldest.linkText.getVisibility());
        // a date header above a message whose older neighbour is of another day
        assertEquals(View.GONE, newest.dateText.getVisibility());
        assertEquals(View.VISIBLE, next.dateText.getVisibility());
    }

    @Test
    public void scrollingUpToTheOldestShownLoadsTheFiftyBeforeIt() {
        String[] messages = new String[60];
        // Ids 1001 to 1060 are a minute apart, so 1060 is the newest.
        for (int i = 0; i < 60; i++) messages[i] = message(1001 + i);
        group(7, messages);
        NewsActivity news = openGroup(7);
        // Only 50 are loaded at first, the newest from 1060 down to 1011.
        assertEquals(50, news.adapter.getItemCount());
        assertEquals(1060, news.adapter.items.get(0).id);
        assertEquals(1011, news.adapter.items.get(49).id);
        // the newest at the bottom, the oldest shown at the top
        assertTrue(news.layoutManager.getReverseLayout());
        // Scrolling to the last loaded position, the oldest shown, loads older messages, and the
        // remaining ten arrive asynchronously.
        news.recyclerView.smoothScrollToPosition(49);
        assertTrue(Host.waitFor(() -> news.adapter.getItemCount() == 60));
        // Older messages are appended at the end, so the very oldest, 1001, comes last.
        assertEquals(1001, news.adapter.items.get(59).id);
    }

    @Test
    public void theAvatarStarsAMessageAndImportantOnlyShowsTheStarred() {
        group(7, message(11), message(12), message(13));
        NewsActivity news = openGroup(7);
        // Position 1 is message 12, since position 0 holds the newest, 13.
        tap(row(news, 1).profileImage);
        assertEquals(String.valueOf(NewsItem.ALLOW_YES), allow(12));
        // A starred message's avatar gets a tint, and the others have none.
        assertNotNull(row(news, 1).profileImage.getImageTintList());
        assertNull(row(news, 0).profileImage.getImageTintList());

        tap(news.findViewById(R.id.group_tools_fab));
        // The tools button reveals the special button, which filters the list to starred messages.
        tap(news.findViewById(R.id.group_special_fab));
        assertEquals(1, news.adapter.getItemCount());
        // Tapping the avatar again in the filtered list unstars the message and stores ALLOW_NO.
        tap(row(news, 0).profileImage);
        assertEquals(String.valueOf(NewsItem.ALLOW_NO), allow(12));
        tap(news.findViewById(R.id.group_tools_fab));
        tap(news.findViewById(R.id.group_special_fab));
        // Toggling the filter again shows all three messages.
        assertEquals(3, news.adapter.getItemCount());
    }

    @Test
    public void aLongPressDeletesOneMessageAndTheAboutRestoreBringsItBack() {
        group(7, message(11), message(12));
        NewsActivity news = openGroup(7);
        // Position 0 is the newest, message 12, and the long press asks for confirmation.
        row(news, 0).itemView.performLongClick();
        yes();
        assertEquals(1, news.adapter.getItemCount());
        assertEquals(String.valueOf(NewsItem.ALLOW_DELETED), allow(12));

        // restoreData with this key makes deleted messages visible again; it runs asynchronously,
        // so the test polls.
        Robolectric.buildActivity(CopyRight.class).setup().get().restoreData("restore_deleted_news");
        assertTrue(Host.waitFor(() -> String.valueOf(NewsItem.ALLOW_VISIBLE).equals(allow(12))));
        // A freshly opened group shows both messages again.
        assertEquals(2, openGroup(7).adapter.getItemCount());
    }

    @Test
    public void theDeleteButtonDeletesTheGroupsMessagesAndLogoutLeavesTheGroup() {
        group(7, message(11), message(12));
        group(8, message(21));
        NewsActivity news = openGroup(7);
        tap(news.findViewById(R.id.group_tools_fab));
        tap(news.findViewById(R.id.group_delete_fab));
        yes();
        assertEquals(0, news.adapter.getItemCount());
        // Only group 7's messages are marked deleted, while group 8's stay visible.
        assertEquals(String.valueOf(NewsItem.ALLOW_DELETED), allow(11));
        assertEquals(String.valueOf(NewsItem.ALLOW_VISIBLE), allow(21));

        tap(news.findViewById(R.id.group_tools_fab));
        tap(news.findViewById(R.id.group_logout_fab));
        yes();
        // Leaving the group finishes the screen with RESULT_OK.
        assertTrue(news.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(news).getResultCode());
        // The group row is removed, so only group 8 remains.
        assertEquals("8", DatabaseQueries.queryScalar(app, "my_groups", "group_concat(g_id)", "g_id>0"));
        // Group 7's messages are removed from my_news rather than only marked.
        assertEquals("21", DatabaseQueries.queryScalar(app, "my_news", "group_concat(n_id)", "g_id in (7, 8)"));
    }

    @Test
    public void theCodeButtonOpensTheGroupCodeAndWithoutAGroupThePanelOpensSubscribe() {
        group(7, message(11));
        NewsActivity news = openGroup(7);
        tap(news.findViewById(R.id.group_tools_fab));
        tap(news.findViewById(R.id.group_get_code_fab));
        Intent code = shadowOf(news).getNextStartedActivity();
        assertEquals(GroupCodeActivity.class.getName(), code.getComponent().getClassName());
        // The code screen receives the group id as an int extra.
        assertEquals(7, code.getIntExtra("id", 0));

        SQLiteDatabase db = new AppDatabase(app).getWritableDatabase();
        // With the group gone and no group_id extra, the general news screen shows the subscribe
        // panel.
        db.delete("my_groups", "g_id=7", null);
        db.close();
        NewsActivity general = open(new Intent(app, NewsActivity.class));
        View panel = general.findViewById(R.id.activity_subscripe_lnr);
        assertEquals(View.VISIBLE, panel.getVisibility());
        tap(panel);
        assertEquals(SubscribeActivity.class.getName(), shadowOf(general).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scrolledRowsShowAndOpenNoEarlierRowsLinkOrFile() {
        String[] messages = new String[16];
        for (int i = 0; i < 16; i++)
            messages[i] = message(31 + i) + (i < 8 ? ",\"url\":\"uni.org/" : ",\"file\":\"https://uni.org/f.pdf\",\"url\":\"https://uni.org/") + i + "\"";
        group(7, messages);
        NewsActivity news = openGroup(7);
        news.recyclerView.smoothScrollToPosition(15);
        // Host.idle lets the smooth scroll finish and the rows be rebound.
        Host.idle(2000);
        for (int i = 0; i < news.recyclerView.getChildCount(); i++) {
            NewsAdapter.NewsViewHolder row = (NewsAdapter.NewsViewHolder) news.recyclerView.getChildViewHolder(news.recyclerView.getChildAt(i));
            // For every shown row whose link is not http, clicking must start nothing and the file
            // text must be empty.
            if (!row.linkText.getText().toString().startsWith("http")) {
                row.linkText.performClick();
                assertEquals("", row.linkImageText.getText().toString());
            }
        }
        assertNull(shadowOf(news).getNextStartedActivity());
    }

    @Test
    public void searchFindsByTitleTextAuthorOrLinkAndRefusesAnEmptyOne() {
        // Each message can be found only by a different field: title, message text, creator or
        // url.
        group(7, "\"id\":11,\"title\":\"exam\"", "\"id\":12,\"title\":\"b\",\"message\":\"hall 5\"");
        group(8, "\"id\":21,\"title\":\"c\",\"creator\":\"dean\"", "\"id\":22,\"title\":\"d\",\"url\":\"https://uni.org/fees\"");
        NewsActivity search = open(new Intent(app, NewsActivity.class).putExtra("forSearch", "1"));
        // In search mode the group tools button is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.group_tools_fab).getVisibility());
        EditText text = search.findViewById(R.id.news_search_txt);
        String[][] cases = {{"exam", "11"}, {"hall", "12"}, {"dean", "21"}, {"fees", "22"}};
        for (String[] c : cases) {
            text.setText(c[0]);
            tap(search.findViewById(R.id.news_search_imbtn));
            // The search term is used as the assertion message, so a failure names its case.
            assertEquals(c[0], 1, search.adapter.getItemCount());
            assertEquals(c[0], Integer.parseInt(c[1]), search.adapter.items.get(0).id);
        }
        // Results show their group's title, and the last match, 22, belongs to group 8.
        assertEquals("group 8", row(search, 0).groupText.getText().toString());

        text.setText("  ");
        tap(search.findViewById(R.id.news_search_imbtn));
        // A blank term is refused with a toast, and the previous result stays in the list.
        assertEquals("ادخل مصطلح البحث", ShadowToast.getTextOfLatestToast());
        assertEquals(1, search.adapter.getItemCount());
    }
}
