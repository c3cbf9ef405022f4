package events;

import android.os.SystemClock;
import android.view.View;

import weltaro.ye.com.sanaunif2.activities.ActivityAdapter;

/**
 * A tap on an activity card goes to the adapter's listener with the position as it was at bind
 * time.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final ActivityAdapter adapter;
    public final int position;

    public ItemClickListener(ActivityAdapter adapter, int position) {
        this.adapter = adapter;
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
            adapter.listener.onItemClick(position, adapter.items.get(position));
        }
    }
}
