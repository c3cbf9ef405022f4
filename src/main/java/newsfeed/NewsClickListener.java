package newsfeed;

import android.os.SystemClock;
import android.view.View;

import newsui.NewsItem;

import weltaro.ye.com.sanaunif2.news.NewsAdapter;

/**
 * A tap on a message's star toggles it; a long press on the message asks to delete it. Both go to
 * the adapter's listener with the position as it was at bind time.
 */
public final class NewsClickListener implements View.OnClickListener, View.OnLongClickListener {
    public final NewsAdapter adapter;
    public final NewsAdapter.NewsViewHolder holder;
    public final NewsItem item;
    public final int position;

    public NewsClickListener(NewsAdapter adapter, NewsAdapter.NewsViewHolder holder, NewsItem item, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Ignore repeated clicks within one second
        try {
            if (SystemClock.elapsedRealtime() - adapter.lastClickTime < 1000L) {
                return;
            }
            adapter.lastClickTime = SystemClock.elapsedRealtime();
        } catch (Exception ignored) {
        }
        if (adapter.listener != null) {
            adapter.listener.onItemClick(position, item);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (adapter.listener == null) {
            return false;
        }
        adapter.listener.onItemLongClick(position, item);
        return true;
    }
}
