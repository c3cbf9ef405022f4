/*
 * Dialog button handler that only dismisses the dialog; its one shared instance can be reused by
 * any dialog.
 */
package listeners;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener instance = new DismissClickListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
