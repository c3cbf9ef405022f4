/*
 * One click listener that chooses its action by kind and casts its two payload objects, which must
 * match that kind. Kind 0 opens the given string as a URI with an ACTION_VIEW intent, kind 1 opens
 * MajorViewActivity for a major, and any other value toggles a schedule row between its expanded
 * and collapsed views. The last two debounce through the adapter's lastClickTime, so all rows of
 * one adapter share a single 1000 ms window.
 */
package app.download;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;

import weltaro.ye.com.sanaunif2.majors.MajorViewActivity;

import major.Major;
import major.MajorAdapter;

import plans.ui.ClassScheduleAdapter;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;

    public final Object first;

    public final Object second;

    public ClickHandler(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(View v) {

        switch (kind) {
            case 0: {

                MediaFileManager fileManager = (MediaFileManager) first;
                String filePath = (String) second;

                try {
                    // If no app can handle the URI, ActivityNotFoundException is caught and the
                    // click has no visible effect.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(filePath));

                    fileManager.context.startActivity(i);

                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

            }
            break;

            case 1: {

                MajorAdapter adapter = (MajorAdapter) first;
                Major major = (Major) second;

                // Prevent double click
                try {

                    long now = SystemClock.elapsedRealtime();
                    // Example: a click at 5000 ms followed by one at 5600 ms gives 600 < 1000, so
                    // the second is dropped. elapsedRealtime does not jump when the wall clock is
                    // changed.
                    if (now - adapter.lastClickTime < 1000) {
                        return;
                    }
                    adapter.lastClickTime = SystemClock.elapsedRealtime();

                } catch (Exception ex) {
                }

                try {
                    Intent intent = new Intent(adapter.context, MajorViewActivity.class);
                    intent.putExtra("type", "majors");
                    // The major id is sent as a String extra, together with type "majors".
                    intent.putExtra("id", String.valueOf(major.id));
                    adapter.context.startActivity(intent);
                } catch (Exception ex) {
                }

            }
            break;

            default: {

                ClassScheduleAdapter scheduleAdapter = (ClassScheduleAdapter) first;
                ClassScheduleAdapter.ViewHolder holder = (ClassScheduleAdapter.ViewHolder) second;

                // Prevent double click
                try {

                    long now = SystemClock.elapsedRealtime();
                    if (now - scheduleAdapter.lastClickTime < 1000) {
                        return;
                    }
                    scheduleAdapter.lastClickTime = SystemClock.elapsedRealtime();

                } catch (Exception ex) {
                }

                // The toggle reads only expandedView's state; collapsedView is always set to the
                // opposite.
                if (holder.expandedView.getVisibility() == View.GONE) {
                    holder.expandedView.setVisibility(View.VISIBLE);
                    holder.collapsedView.setVisibility(View.GONE);
                } else {
                    holder.expandedView.setVisibility(View.GONE);
                    holder.collapsedView.setVisibility(View.VISIBLE);
                }
                break;

            }
        }

    }
}
