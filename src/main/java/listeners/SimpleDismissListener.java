package listeners;

import android.content.DialogInterface;

/**
 * Both modes only dismiss. The mode just tells the two shared instances apart, and any value other
 * than 0 takes the default branch.
 */
public final class SimpleDismissListener implements DialogInterface.OnClickListener {
    public static final SimpleDismissListener mainDismiss = new SimpleDismissListener(0);
    public static final SimpleDismissListener newsDismiss = new SimpleDismissListener(1);
    public final int mode;

    public SimpleDismissListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
