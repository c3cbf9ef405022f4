/*
 * Handles a tap on a contact label by opening a URL, a map location or the phone dialer through
 * ContentRenderer, chosen by item.type with item.data as the argument. It hides the label and
 * posts a ViewRunnable for it one second later.
 */
package app.sync;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import tasks.ViewRunnable;

public final class ContactClickListener implements View.OnClickListener {
    public final ContentItem item;
    public final TextView label;
    public final ContentRenderer navigator;

    @Override
    public final void onClick(View view) {
        if (label.getVisibility() == View.VISIBLE) {
            label.setVisibility(View.INVISIBLE);
            // Failures from the renderer are swallowed so the delayed post below still runs. An
            // unmatched type opens nothing.
            try {
                if (item.type.contentEquals("url")) {
                    navigator.openUrl(item.data);
                } else if (item.type.contentEquals("location")) {
                    navigator.openMap(item.data);
                } else if (item.type.contentEquals("phone")) {
                    navigator.dialPhone(item.data);
                }
            } catch (Exception e) {
            }
            try {
                new Handler().postDelayed(new ViewRunnable(label, 9), 1000);
            } catch (Exception e) {
                label.setVisibility(View.VISIBLE);
            }
        }
    }

    public ContactClickListener(ContentRenderer navigator, TextView textView, ContentItem item) {
        this.navigator = navigator;
        this.label = textView;
        this.item = item;
    }
}
