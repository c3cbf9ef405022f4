/*
 * On any broadcast it receives, enqueues one run of NewsNotificationWorker under a unique name
 * taken from the worker_name string. The run waits until the device is charging and has a network
 * connection.
 */
package weltaro.ye.com.sanaunif2.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import weltaro.ye.com.sanaunif2.R;

public class NotificationStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Constraints constraints =
                    new Constraints.Builder()
                            .setRequiresCharging(true)
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build();

            OneTimeWorkRequest workRequest =  new OneTimeWorkRequest.Builder(NewsNotificationWorker.class).setConstraints(constraints).build();

            WorkManager.getInstance(context)
                    .beginUniqueWork(context.getResources().getString(R.string.worker_name), ExistingWorkPolicy.KEEP, workRequest)
                    .enqueue();
        }
        catch (Exception ex) {}
    }
}
