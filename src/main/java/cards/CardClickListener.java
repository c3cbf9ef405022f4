/*
 * One click listener serves three kinds of card, and the selector decides how owner and item are
 * cast. Selector 1 takes a MediaFileManager and a file path, 2 takes a LibraryAdapter and a
 * LibraryItem, and any other value takes a NewsAdapter and a NewsItem. Case 2 and the default case
 * start an activity from the adapter's context with one int extra. Only case 2 debounces, using
 * the adapter's lastClickTime. A mismatched owner or item throws ClassCastException in those two
 * cases.
 */
package cards;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import app.books.LibraryAdapter;
import app.books.LibraryItem;
import app.download.MediaFileManager;

import newsui.NewsItem;

import utils.AppUtils;

import weltaro.ye.com.sanaunif2.libraries.LibraryActivity;
import weltaro.ye.com.sanaunif2.news.NewsActivity;
import weltaro.ye.com.sanaunif2.news.NewsAdapter;

/**
 * The selector picks the owner's and the item's class: 1 opens a stored file, 2 opens a library,
 * 3 opens the news of a message's group from the search results.
 */
public final class CardClickListener implements View.OnClickListener {
    public final int selector;
    public final Object owner;
    public final Object item;

    public CardClickListener(Object owner, Object item, int selector) {
        this.selector = selector;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        switch (selector) {
            case 1: {
                // A missing file or no viewer is ignored.
                try {
                    AppUtils.openFile(((MediaFileManager) owner).context, (String) item);
                } catch (Exception ignored) {
                }
                break;
            }
            case 2: {
                LibraryAdapter adapter = (LibraryAdapter) owner;
                // Ignore repeated clicks within one second
                try {
                    // For example, with lastClickTime at 2000 ms, a click at 2500 gives 500 and
                    // returns, while a click at 3100 passes.
                    if (SystemClock.elapsedRealtime() - adapter.lastClickTime < 1000L) {
                        return;
                    }
                    // This is stored on the adapter, so one accepted tap blocks every library card
                    // for a second.
                    adapter.lastClickTime = SystemClock.elapsedRealtime();
                } catch (Exception ignored) {
                }
                Intent intent = new Intent(adapter.context, LibraryActivity.class);
                // The library reaches LibraryActivity only as its id under "id".
                intent.putExtra("id", ((LibraryItem) item).id);
                adapter.context.startActivity(intent);
                break;
            }
            default: {
                // 3
                NewsAdapter adapter = (NewsAdapter) owner;
                Intent intent = new Intent(adapter.context, NewsActivity.class);
                // NewsActivity receives only the message's groupId, under "group_id".
                intent.putExtra("group_id", ((NewsItem) item).groupId);
                adapter.context.startActivity(intent);
                break;
            }
        }
    }
}
