package app.sync;

import android.content.DialogInterface;

/**
 * Cancelling the sync dialog stops the sync: a reply that comes later is dropped, and the screen
 * state goes back to the one before the sync.
 */
public final class SyncCancelListener implements DialogInterface.OnCancelListener {
    public final SyncManager syncer;
    public final int lastScreen;

    public SyncCancelListener(SyncManager syncer, int lastScreen) {
        this.syncer = syncer;
        this.lastScreen = lastScreen;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        syncer.syncState = 0;
        syncer.status.setStartCheck(lastScreen);
    }
}
