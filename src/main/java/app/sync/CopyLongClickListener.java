package app.sync;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

/**
 * Copies item.data to the clipboard on long press and shows a short toast.
 */
public final class CopyLongClickListener implements View.OnLongClickListener {
    public final ContentItem item;
    public final ContentRenderer navigator;

    @Override
    public final boolean onLongClick(View view) {
        try {
            String value = item.data;
            // An empty value copies nothing and shows no toast.
            if (!value.equals("")) {
                // Below API 11 the older text-only clipboard call is used.
                if (Build.VERSION.SDK_INT < 11) {
                    ((ClipboardManager) navigator.context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(value);
                } else {
                    ((ClipboardManager) navigator.context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Copied Text", value));
                }
                Toast.makeText(navigator.context, "تم النسخ الى الذاكرة!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
        // Consumes the long press, so the view's click does not also run on release.
        return true;
    }

    public CopyLongClickListener(ContentRenderer navigator, ContentItem dbItem) {
        this.navigator = navigator;
        this.item = dbItem;
    }
}
