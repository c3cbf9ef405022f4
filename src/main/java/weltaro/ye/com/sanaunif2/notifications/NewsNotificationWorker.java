/*
 * Background WorkManager job that runs NewsSync.fetchNews with the application context. Any
 * exception is logged under the "WorkManagerW" tag and reported as a failure, so WorkManager does
 * not retry the run.
 */
package weltaro.ye.com.sanaunif2.notifications;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import news.NewsSync;

public class NewsNotificationWorker extends Worker {

    public NewsNotificationWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        try {
            Log.i("WorkManagerW", "Start");
            NewsSync.fetchNews(getApplicationContext());
            return Result.success();
        }
        catch (Exception ex) {
            Log.i("WorkManagerW", ex.getMessage());
            return Result.failure();
        }
    }
}
