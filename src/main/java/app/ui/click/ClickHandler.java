/*
 * Serves as one click listener whose kind selects what a click does. Kind 0 copies a group code to
 * the clipboard. Kinds 1 to 4 and the default open a book, a catalog or books list, a news link, a
 * faculty's plans or a system view. For every kind but 0, target is an adapter whose context
 * launches the screen and whose lastClickTime is read and written to drop repeated clicks within
 * one second.
 */
package app.ui.click;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import app.books.BookAdapter;
import app.books.BookItem;
import app.books.CatalogAdapter;
import app.books.CatalogItem;

import weltaro.ye.com.sanaunif2.groups.GroupCodeActivity;
import weltaro.ye.com.sanaunif2.libraries.BookViewActivity;
import weltaro.ye.com.sanaunif2.libraries.BooksActivity;
import weltaro.ye.com.sanaunif2.libraries.CatalogsActivity;
import weltaro.ye.com.sanaunif2.news.NewsAdapter;
import weltaro.ye.com.sanaunif2.plans.PlansActivity;
import weltaro.ye.com.sanaunif2.systems.SystemViewActivity;

import newsui.NewsItem;

import plans.ui.FacultyAdapter;
import plans.ui.PlanFaculty;

import systemlist.System;
import systemlist.SystemsAdapter;

public final class ClickHandler implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value outside 0 to 4 falls to the systems branch.
     */
    public final int kind;

    /**
     * Cast per kind: a GroupCodeActivity for 0, otherwise the adapter that owns the clicked row.
     */
    public final Object target;

    /**
     * The clicked item, or the code string for kind 0.
     */
    public final Object payload;

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                GroupCodeActivity activity = (GroupCodeActivity) target;
                String code = (String) payload;
                // Any failure while reaching the clipboard is swallowed, and then no toast shows.
                try {
                    ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Copied Text", code));
                    // The toast appears only after the copy succeeded.
                    Toast.makeText(activity, "تم النسخ الى الذاكرة!", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // ignored
                }
                break;
            }
            case 1: {
                BookAdapter adapter = (BookAdapter) target;
                BookItem book = (BookItem) payload;
                try {
                    // Clicks within 1000 ms of the adapter's last accepted click are dropped. For
                    // example, last click 5000 and now 5600 gives 600 < 1000, so break leaves the
                    // switch and nothing opens. Because lastClickTime lives on the adapter, all
                    // rows of that adapter share the limit.
                    if (SystemClock.elapsedRealtime() - adapter.lastClickTime < 1000L) {
                        break;
                    }
                    adapter.lastClickTime = SystemClock.elapsedRealtime();
                } catch (Exception e) {
                    // ignored
                }
                try {
                    Intent intent = new Intent(adapter.context, BookViewActivity.class);
                    // The book view screen gets "type" and "id" extras; any launch failure is
                    // swallowed.
                    intent.putExtra("type", "books");
                    intent.putExtra("id", book.id);
                    adapter.context.startActivity(intent);
                } catch (Exception e2) {
                    // ignored
                }
                break;
            }
            case 2: {
                CatalogAdapter adapter = (CatalogAdapter) target;
                CatalogItem catalog = (CatalogItem) payload;
                try {
                    if (SystemClock.elapsedRealtime() - adapter.lastClickTime < 1000L) {
                        break;
                    }
                    adapter.lastClickTime = SystemClock.elapsedRealtime();
                } catch (Exception e) {
                    // ignored
                }
                // Code length picks the screen: three or more characters open BooksActivity,
                // shorter codes open CatalogsActivity with the same four extras. For example, "12"
                // goes to CatalogsActivity and "123" to BooksActivity.
                int length = catalog.code.length();
                try {

                    Intent intent;
                    if (length >= 3) {

                        intent = new Intent(adapter.context, BooksActivity.class);
                        intent.putExtra("type", "books");
                        intent.putExtra("library_id", adapter.library.id);
                        intent.putExtra("catalog_key", catalog.code);
                        intent.putExtra("catalog_id", catalog.id);

                    } else {


                        intent = new Intent(adapter.context, CatalogsActivity.class);
                        intent.putExtra("type", "books");
                        intent.putExtra("library_id", adapter.library.id);
                        intent.putExtra("catalog_id", catalog.id);
                        intent.putExtra("catalog_key", catalog.code);
                    }

                    adapter.context.startActivity(intent);

                } catch (Exception e2) {
                    // ignored
                }
                break;
            }
            case 3: {
                NewsAdapter adapter = (NewsAdapter) target;
                NewsItem item = (NewsItem) payload;
                try {
                    if (SystemClock.elapsedRealtime() - adapter.lastClickTime < 1000L) {
                        break;
                    }
                    adapter.lastClickTime = SystemClock.elapsedRealtime();
                } catch (Exception e) {
                    // ignored
                }
                try {
                    // Opens the item's url in whatever app handles ACTION_VIEW. Only
                    // ActivityNotFoundException is caught and turned into a toast, so other
                    // exceptions leave onClick.
                    adapter.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.url)));
                } catch (ActivityNotFoundException e3) {
                    Toast.makeText(adapter.context, "No Application can handle this request.Please install a webbrowser", Toast.LENGTH_SHORT).show();
                    e3.printStackTrace();
                }
                break;
            }
            case 4: {
                FacultyAdapter adapter = (FacultyAdapter) target;
                PlanFaculty faculty = (PlanFaculty) payload;
                try {
                    if (SystemClock.elapsedRealtime() - adapter.lastClickTime < 1000L) {
                        break;
                    }
                    adapter.lastClickTime = SystemClock.elapsedRealtime();
                } catch (Exception e) {
                    // ignored
                }
                // This launch has no try block, so a failure here propagates from onClick. Only
                // faculty_id is passed.
                Intent intent2 = new Intent(adapter.context, PlansActivity.class);
                intent2.putExtra("faculty_id", faculty.id);
                adapter.context.startActivity(intent2);
                break;
            }
            // Every kind other than 0 to 4 lands here.
            default: {
                SystemsAdapter adapter = (SystemsAdapter) target;
                System system = (System) payload;
                try {
                    if (SystemClock.elapsedRealtime() - adapter.lastClickTime < 1000L) {
                        break;
                    }
                    adapter.lastClickTime = SystemClock.elapsedRealtime();
                } catch (Exception e) {
                    // ignored
                }
                try {
                    Intent intent3 = new Intent(adapter.context, SystemViewActivity.class);
                    intent3.putExtra("type", "systems");
                    // The system id is sent as a string through String.valueOf.
                    intent3.putExtra("id", String.valueOf(system.id));
                    adapter.context.startActivity(intent3);
                } catch (Exception e2) {
                    // ignored
                }
                break;
            }
        }
    }

    public ClickHandler(final Object target, final Object payload, final int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }
}
