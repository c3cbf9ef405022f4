/*
 * Opens a detail screen when a content row is tapped. The row is hidden first, so repeat taps do
 * nothing until a ViewRunnable posted for it runs one second later. A kind of 0 starts the major
 * or system viewer, chosen by the item's type. Any other kind starts the plans screen. The
 * ContentRenderer's Context starts every activity.
 */
package app.sync;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import tasks.ViewRunnable;

import weltaro.ye.com.sanaunif2.majors.MajorViewActivity;
import weltaro.ye.com.sanaunif2.plans.PlansActivity;
import weltaro.ye.com.sanaunif2.systems.SystemViewActivity;

public final class ActivityLinkClickListener implements View.OnClickListener {

    public final ContentItem item;
    public final LinearLayout row;
    public final ContentRenderer navigator;
    // 0 view major or system detail
    // other plan
    public final int kind;

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                // Only a visible row reacts. Hiding it before the launch makes a second quick tap
                // fail this check, so one tap burst starts one activity.
                if (row.getVisibility() == View.VISIBLE) {
                    row.setVisibility(View.INVISIBLE);
                    // A type other than "majors" or "systems" starts nothing, but the row is still
                    // hidden and the delayed runnable still posted.
                    if (item.type.contentEquals("majors")) {
                        Intent intent = new Intent(navigator.context, MajorViewActivity.class);
                        intent.putExtra("id", item.id);
                        navigator.context.startActivity(intent);
                    } else if (item.type.contentEquals("systems")) {
                        Intent intent = new Intent(navigator.context, SystemViewActivity.class);
                        intent.putExtra("id", item.id);
                        navigator.context.startActivity(intent);
                    }
                    try {
                        // new Handler() binds to the calling thread's Looper and throws if there
                        // is none. The catch then shows the row again at once rather than leaving
                        // it hidden.
                        new Handler().postDelayed(new ViewRunnable(row, 8), 1000L);
                    } catch (Exception e) {
                        row.setVisibility(View.VISIBLE);
                    }
                }
                return;
            }
            default: {
                if (row.getVisibility() == View.VISIBLE) {
                    row.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(navigator.context, PlansActivity.class);
                    // The extra's key comes from item.data, not a fixed name; its value is
                    // item.id.
                    intent.putExtra(item.data, item.id);
                    navigator.context.startActivity(intent);
                    try {
                        new Handler().postDelayed(new ViewRunnable(row, 7), 1000L);
                    } catch (Exception e) {
                        row.setVisibility(View.VISIBLE);
                    }
                }
                return;
            }
        }
    }


    public ActivityLinkClickListener(ContentRenderer contentRenderer, LinearLayout llRow, ContentItem dbItem, int index) {
        this.kind = index;
        this.navigator = contentRenderer;
        this.row = llRow;
        this.item = dbItem;
    }
}
