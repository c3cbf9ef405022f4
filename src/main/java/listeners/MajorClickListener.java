package listeners;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import plans.ui.MajorAdapter;
import plans.ui.PlanMajor;

import weltaro.ye.com.sanaunif2.plans.PlansActivity;

/**
 * Tap on a major card of the plans list: opens that major's subjects.
 */
public final class MajorClickListener implements View.OnClickListener {
    public final MajorAdapter adapter;
    public final PlanMajor major;

    /**
     * kind is 1, the adapter's only click; there is no other.
     */
    public MajorClickListener(MajorAdapter adapter, PlanMajor major, int kind) {
        this.adapter = adapter;
        this.major = major;
    }

    @Override
    public void onClick(View v) {
        // Taps within 1000 ms of the adapter's last accepted tap are dropped.
        if (SystemClock.elapsedRealtime() - adapter.lastClickTime < 1000L) {
            return;
        }
        adapter.lastClickTime = SystemClock.elapsedRealtime();

        // PlansActivity looks the faculty up from the major.
        Intent intent = new Intent(adapter.context, PlansActivity.class);
        intent.putExtra("major_id", major.majorId);
        adapter.context.startActivity(intent);
    }
}
