/*
 * Drives the library screens under Robolectric against the data that Host.sync stores before each
 * test: the libraries list, one library's tiles, the catalogue tree, the book search and the
 * offline book list. Each test builds an activity, taps views through Host.tap, and then follows
 * the intent the app recorded with next, which checks the target class and builds that activity
 * from it. Assertions read the visible TextView texts through texts and read the database through
 * DatabaseQueries.queryScalar, while sql changes the database between steps. Searches answer off
 * the main thread, so search and await poll until the reply has been handled.
 */
package weltaro.ye.com.sanaunif2.libraries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static weltaro.ye.com.sanaunif2.Host.tap;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.download.MediaFileManager;
import app.library.AppHelper;
import app.sync.AppDatabase;
import database.DatabaseQueries;
import weltaro.ye.com.sanaunif2.Host;
import weltaro.ye.com.sanaunif2.R;

@RunWith(RobolectricTestRunner.class)
public class LibrariesTest {
    /**
     * The Robolectric application that every activity, file manager and database here is built on;
     * its shadow records the activities the screens start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The synced data of the stand-in server, as the app stores it. */
    @Before
    public void sync() {
        Host.sync();
    }

    @Test
    public void librariesShowTheSyncedCardsACardOpensItsLibraryAndARefreshWithOneLeftOpensIt() throws Exception {
        // setup() takes the activity through create, start and resume, so the list is already
        // bound and laid out when it is read.
        LibrariesActivity libraries = Robolectric.buildActivity(LibrariesActivity.class).setup().get();
        RecyclerView list = libraries.findViewById(R.id.faculty_recyclerview);
        // Card titles come back in view order, so this also checks the order of the two synced
        // libraries.
        assertEquals(List.of("المكتبة المركزية", "مكتبة كلية الطب"), texts(list, R.id.main_card_title));
        assertEquals(List.of("1975", "1985"), texts(list, R.id.main_card_details));
        // Tapping the second card must start LibraryActivity for the library whose id is 2.
        tap(list.getChildAt(1));
        assertEquals(2, next(LibraryActivity.class).library.id);

        // With library 2 removed only one library remains, and a refresh that finds a single
        // library is expected to open it directly.
        sql("DELETE FROM my_libraries WHERE l_id=2");
        // SwipeRefreshLayout keeps its listener in a private field, and reading it by reflection
        // lets the test call onRefresh as a swipe would, without simulating the gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(libraries.refreshLayout)).onRefresh();
        assertEquals("المكتبة المركزية", next(LibraryActivity.class).library.name);
        // After handing over to the one remaining library, the list screen finishes itself.
        assertTrue(libraries.isFinishing());
    }

    @Test
    public void libraryTilesOpenTheCatalogueTheRenderedPageAndTheSearch() {
        // open copies the extras onto an explicit intent, and id 1 picks the library whose name
        // appears in the catalogue and search titles below.
        LibraryActivity library = open(LibraryActivity.class, new Intent().putExtra("id", 1));
        tap(library.findViewById(R.id.frl_library_index));
        assertEquals("فهارس المكتبة المركزية", title(next(CatalogsActivity.class)));
        tap(library.findViewById(R.id.frl_library_about));
        LibraryViewActivity page = next(LibraryViewActivity.class);
        // texts with id 0 collects every visible TextView of the rendered page, so the check looks
        // for one paragraph among them.
        assertTrue(texts(page.findViewById(R.id.faculty_linear), 0).contains("مفتوحة من الثامنة صباحا حتى الرابعة عصرا."));
        tap(library.findViewById(R.id.frl_library_search));
        BooksActivity search = next(BooksActivity.class);
        // The search tile opens BooksActivity in search mode, with a title built from the library
        // name.
        assertTrue(search.searchMode);
        assertEquals("بحث في فهارس المكتبة المركزية", title(search));
    }

    @Test
    public void theCatalogueTreeGoesDownLevelByLevelAndAThreeCharacterKeyOpensItsBooks() {
        CatalogsActivity top = open(CatalogsActivity.class, new Intent().putExtra("library_id", 1));
        RecyclerView list = top.findViewById(R.id.faculty_recyclerview);
        assertEquals(List.of("000 - المعارف العامة", "500 - العلوم البحتة", "600 - العلوم التطبيقية"), texts(list, R.id.main_card_title));
        tap(list.getChildAt(1));
        CatalogsActivity second = next(CatalogsActivity.class);
        // The 500 row passes the key "5", and the next level lists that entry, with its parent
        // named in the header.
        assertEquals("5", second.catalogKey);
        assertEquals("التابعة لـ: 500 - العلوم البحتة", ((TextView) second.findViewById(R.id.faculty_top_title)).getText().toString());
        list = second.findViewById(R.id.faculty_recyclerview);
        // The first row repeats the parent itself and is followed by its children.
        assertEquals(List.of("500 - العلوم البحتة", "510 - الرياضيات"), texts(list, R.id.main_card_title));
        tap(list.getChildAt(1));
        CatalogsActivity third = next(CatalogsActivity.class);
        list = third.findViewById(R.id.faculty_recyclerview);
        assertEquals(List.of("510 - الرياضيات", "512 - الجبر"), texts(list, R.id.main_card_title));
        // Tapping 512, a three-character key, starts BooksActivity instead of another
        // CatalogsActivity.
        tap(list.getChildAt(1));

        // the books of the catalogue: posted with its key, stored, listed with their author
        BooksActivity books = next(BooksActivity.class);
        assertEquals("512", books.catalogKey);
        RecyclerView found = books.findViewById(R.id.books_recyclerview);
        // The books are fetched asynchronously, so the test waits until the adapter is set and at
        // least one row is laid out.
        assertTrue(await(() -> found.getAdapter() != null && found.getChildCount() > 0));
        assertEquals(List.of("الجبر الخطي"), texts(found, R.id.main_card_title));
        assertEquals(List.of("أحمد علي"), texts(found, R.id.main_card_details));
        // The fetched book is also stored, and the where clause "1" makes the count cover the
        // whole my_books table.
        assertEquals("1", DatabaseQueries.queryScalar(app, "my_books", "count(b_id)", "1"));
    }

    @Test
    public void aSearchStoresTheReplyByActiveAndRemovesStaleImages() throws Exception {
        // The "books" directory of MediaFileManager holds cover images, and two files are planted
        // in it so that their removal can be observed.
        MediaFileManager files = new MediaFileManager(app, "books");
        new File(files.getDirectory()).mkdirs();
        File old1 = new File(files.getDirectory(), "old1.jpg"), old4 = new File(files.getDirectory(), "old4.jpg");
        assertTrue(old1.createNewFile() && old4.createNewFile());
        // Books 1 and 4 are stored first, with image urls whose file names match the planted
        // files, so that the reply decides which rows are updated or deleted.
        sql("INSERT INTO my_books (b_id, l_id, c_id, b_name, b_author, b_date, b_image, b_info) VALUES "
                + "(1, 1, '512', 'قديم', '', '', 'https://localhost:8443/files/old1.jpg', ''), "
                + "(4, 1, '000', 'موسوعة المعارف', '', '', 'https://localhost:8443/files/old4.jpg', '')");
        // A short term that matches several books; search returns only after the reply is handled.
        BooksActivity books = search("ال");
        // 1 updated, 2 and 3 inserted, 4 (inactive) deleted with its image
        assertEquals(List.of("أساسيات البرمجة بلغة جافا", "التفاضل والتكامل", "الجبر الخطي"),
                texts(books.findViewById(R.id.books_recyclerview), R.id.main_card_title));
        // queryScalar gives an empty string when no row matches, which shows that book 4 is gone.
        assertEquals("", DatabaseQueries.queryScalar(app, "my_books", "b_id", "b_id=4"));
        // Book 1 is kept and updated, yet its old image file is removed just like the deleted
        // book's file.
        assertFalse(old1.exists());
        assertFalse(old4.exists());
        // a book whose texts speak of errors is stored like any other
        assertEquals(List.of("Error-Correcting Codes"), texts(search("Codes").findViewById(R.id.books_recyclerview), R.id.main_card_title));
    }

    @Test
    public void aSearchAndABookStillWorkAfterReturningFromTheBook() {
        // The controller is kept so that this same instance can be paused, stopped and restarted
        // later, and forSearch "1" opens the search mode.
        ActivityController<BooksActivity> controller = Robolectric.buildActivity(BooksActivity.class,
                new Intent(app, BooksActivity.class).putExtra("library_id", 1).putExtra("forSearch", "1")).setup();
        BooksActivity books = controller.get();
        RecyclerView list = books.findViewById(R.id.books_recyclerview);
        // Clearing earlier toasts makes the next check see only the toast from this tap.
        ShadowToast.reset();
        // An empty search text shows a prompt toast and fetches nothing, so my_books stays empty.
        tap(books.findViewById(R.id.search_imbtn));
        assertEquals("ادخل مصطلح البحث", ShadowToast.getTextOfLatestToast());
        assertEquals("0", DatabaseQueries.queryScalar(app, "my_books", "count(b_id)", "1"));

        books.searchEdit.setText("جافا");
        tap(books.findViewById(R.id.search_imbtn));
        // Exactly one book matches this term, and waiting for one child also waits for the
        // adapter.
        assertTrue(await(() -> list.getAdapter() != null && list.getChildCount() == 1));
        tap(list.getChildAt(0));
        BookViewActivity book = next(BookViewActivity.class);
        assertTrue(texts(book.findViewById(R.id.faculty_linear), 0).contains("البرمجة الكائنية خطوة خطوة."));
        // Stopping and restarting the same instance checks that searching still works after the
        // book view was opened from it.
        controller.pause().stop();
        controller.restart().resume();

        books.searchEdit.setText("الجبر");
        // Pressing Enter in the search field starts a search just as the button does.
        books.searchEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The previous result stays on screen until the new reply arrives, so the list is polled
        // until it changes.
        assertTrue(await(() -> texts(list, R.id.main_card_title).equals(List.of("الجبر الخطي"))));
    }

    @Test
    public void noMatchSaysSoAndClosesAndOfflineListsWhatIsStored() {
        // A term with no match shows a toast, and the search screen finishes.
        BooksActivity books = search("لا يوجد هذا");
        assertEquals("عفواً لا يوجد اية سجلات مطابقة", ShadowToast.getTextOfLatestToast());
        assertTrue(books.isFinishing());

        // A successful search stores a book first, so there is something to list offline.
        search("جافا");
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Changing the stored author proves that the offline list is read from the database and
        // not fetched.
        sql("UPDATE my_books SET b_author='محلي'");
        BooksActivity offline = open(BooksActivity.class, new Intent().putExtra("library_id", 1).putExtra("catalog_key", "015"));
        assertEquals(List.of("محلي"), texts(offline.findViewById(R.id.books_recyclerview), R.id.main_card_details));
    }

    /** The library's book search, run with the given text until its reply has been handled. */
    private BooksActivity search(String text) {
        // A fresh search-mode screen is opened for library 1 on each call.
        BooksActivity books = open(BooksActivity.class, new Intent().putExtra("library_id", 1).putExtra("forSearch", "1"));
        books.searchEdit.setText(text);
        tap(books.findViewById(R.id.search_imbtn));
        // loadState reaching 0 is taken as the sign that the reply has been handled, and Host.idle
        // then gives the remaining queued work time to run before the screen is read.
        assertTrue(await(() -> books.loadState == 0));
        Host.idle(200);
        return books;
    }

    /** Host.waitFor with room for a busy machine: 30 s. */
    private static boolean await(BooleanSupplier condition) {
        // The second wait runs only when the first one returns false, which doubles the time
        // allowed.
        return Host.waitFor(condition) || Host.waitFor(condition);
    }

    private <T extends Activity> T open(Class<T> screen, Intent extras) {
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtras(extras)).setup().get();
    }

    private <T extends Activity> T next(Class<T> screen) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
        // one started activity, in order.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A failure here names the screen that was expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }


    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** The texts of the views with this id (0: every TextView) in the tree, in order. */
    private static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        // Views that are invisible or gone are skipped, together with everything beneath them.
        if (root.getVisibility() != View.VISIBLE) return found;
        // EditText is a TextView, so it is excluded to keep typed input out of the results.
        if (root instanceof TextView && !(root instanceof EditText) && (id == 0 || root.getId() == id))
            found.add(((TextView) root).getText().toString());
        // Children are walked depth first, so the list follows layout order.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        return found;
    }

    private void sql(String statement) {
        // A new connection is opened and closed for each statement, so no handle stays open while
        // the screens use the database.
        SQLiteDatabase db = new AppDatabase(app).getWritableDatabase();
        db.execSQL(statement);
        db.close();
    }
}
