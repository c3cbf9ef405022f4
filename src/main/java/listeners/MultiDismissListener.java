/*
 * Dialog button handler that dismisses the dialog, with four shared instances built for modes 0 to
 * 3.
 */
package listeners;

import android.content.DialogInterface;

public final class MultiDismissListener implements DialogInterface.OnClickListener {
    public static final MultiDismissListener mainDismiss = new MultiDismissListener(0);
    public static final MultiDismissListener activityViewDismiss = new MultiDismissListener(1);
    public static final MultiDismissListener newsDismiss = new MultiDismissListener(2);
    public static final MultiDismissListener defaultDismiss = new MultiDismissListener(3);
    public final int mode;

    public MultiDismissListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every mode does the same thing and dismisses the dialog. This includes mode 3 and any
        // value outside 0 to 2, which reach the default, so the mode changes no behaviour.
        switch (mode) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                dialog.dismiss();
                break;
            case 2:
            default:
                dialog.dismiss();
                break;
        }
    }
}
