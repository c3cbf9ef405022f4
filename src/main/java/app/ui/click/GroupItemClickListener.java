package app.ui.click;

import android.os.SystemClock;
import android.view.View;

import weltaro.ye.com.sanaunif2.groups.GroupsAdapter;

//لربط كل استقبال لحدوث نقره على كل عنصر من عناصر المجموعة؟
public final class GroupItemClickListener implements View.OnClickListener {
    public final GroupsAdapter adapter;
    public final int position;
    public final GroupsAdapter.GroupViewHolder holder;

    public GroupItemClickListener(final GroupsAdapter adapter, final int position, final GroupsAdapter.GroupViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public final void onClick(final View view) {
        try {
            // Clicks within 1000 ms of the adapter's last accepted click are dropped. The
            // timestamp is shared by every item in the adapter, so a fast tap on another group is
            // dropped too.
            if (SystemClock.elapsedRealtime() - adapter.lastClickTime < 1000L) {
                return;
            }
            // The timestamp moves only when a click is accepted.
            adapter.lastClickTime = SystemClock.elapsedRealtime();
        } catch (Exception ignored) {
            // ignored
        }
        // Uses the position captured when this listener was built, not the holder's current one.
        adapter.listener.onGroupClick(adapter.groups.get(position));
        try {
            // The badge is hidden only after the group callback has returned.
            holder.newMessageCount.setVisibility(View.GONE);//اخفاء عدد الرسائل
        } catch (Exception ignored) {
        }
    }
}
