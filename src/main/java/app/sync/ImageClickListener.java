/*
 * Opens a map for an item when its icon is tapped, passing item.id rather than item.data to
 * ContentRenderer.openMap. The icon stays hidden until a ViewRunnable posted one second later
 * runs.
 */
package app.sync;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import tasks.ViewRunnable;

public final class ImageClickListener implements View.OnClickListener {

    public final ContentItem item;
    public final ContentRenderer navigator;
    public final ImageView icon;

    @Override
    public final void onClick(View view) {
        // An icon that is already hidden ignores the tap.
        if (icon.getVisibility() == View.VISIBLE) {
            icon.setVisibility(View.INVISIBLE);
            navigator.openMap(item.id);
            try {
                // If the Handler cannot be created or posted, the icon is shown again at once.
                new Handler().postDelayed(new ViewRunnable(icon, 3), 1000);
            } catch (Exception e) {
                icon.setVisibility(View.VISIBLE);
            }
        }
    }

    public ImageClickListener(ContentRenderer navigator, ImageView imageView, ContentItem item) {
        this.navigator = navigator;
        this.icon = imageView;
        this.item = item;
    }
}
