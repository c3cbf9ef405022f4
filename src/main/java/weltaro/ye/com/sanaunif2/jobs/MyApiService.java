/*
 * Runs a SyncTask once each time the service is started, ignoring any exception it throws, and
 * then stops itself; onBind returns null, so clients cannot bind.
 */
package weltaro.ye.com.sanaunif2.jobs;

import D1.SyncTask;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MyApiService extends Service {
    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int flags, int startId) {
        try {
            new SyncTask(getApplicationContext(), false).run(true);
        } catch (Exception ignored) {
        }
        // This runs even when the task throws, so the service does not stay alive after a failed
        // run.
        stopSelf();
        // A killed service is not restarted.
        return START_NOT_STICKY;
    }

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
