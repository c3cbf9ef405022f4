/*
 * Runs a SyncTask through a callable-based pipeline each time the worker executes, then enqueues a
 * new one-time request for the same worker class, delayed by the input "duration" in minutes. This
 * makes the worker repeat as a chain of one-time jobs. doWork reads the duration and passes it to
 * enqueueWork, which stores it as the next request's input, so the interval stays the same across
 * runs. An exception before enqueueing returns a Failure, and no next request is queued, which
 * ends the chain.
 */
package weltaro.ye.com.sanaunif2.jobs;

import B.SyncCallable;

import C.Action;

import C0.p_2;

import D1.SyncTask;

import J1.V2_2;

import Q0.t_2;

import W2.a_2;

import X2.c_2;

import f3.EmptySet;

import android.content.Context;
import android.os.Build;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker.Result.Failure;
import androidx.work.ListenableWorker.Result.Success;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class MyWorker extends Worker {

    @Override // androidx.work.Worker
    public final Result doWork() {
        try {
            Object durationValue = mWorkerParams.mInputData.a.get("duration");
            // A missing or non-Integer value falls back to 3, so a first run with no input data
            // schedules the next run 3 minutes later.
            int duration = durationValue instanceof Integer ? ((Integer) durationValue).intValue() : 3;
            SyncTask syncTask = new SyncTask(mAppContext, false);
            SyncCallable callable = new SyncCallable(6, syncTask);
            V2_2 source = new c_2(callable).d(c3.e_2.a).a(O2.c_2.a());
            Action firstAction = new Action(7);
            Action secondAction = new Action(8);
            source.b(new a_2(firstAction, secondAction));
            enqueueWork(duration);
            return new Success(Data.EMPTY);
        } catch (Exception e) {
            return new Failure();
        }
    }

    // Schedules the next run of this worker after the given number of minutes.
    public final void enqueueWork(int duration) {
        HashMap hashMap = new HashMap<>();
        hashMap.put("duration", duration);
        Data inputData = new Data(hashMap);
        Data.b(inputData);
        LinkedHashSet linkedHashSet = new LinkedHashSet<>();
        // Content-URI triggers are built only on API 24 and later; older versions get an empty
        // set.
        Set contentUriTriggers = Build.VERSION.SDK_INT >= 24 ? f3.e_2.h(linkedHashSet) : EmptySet.INSTANCE;
        Constraints constraints = new Constraints(2, false, false, true, true, -1L, -1L, contentUriTriggers);
        p_2 builder = new t_2(MyWorker.class);
        TimeUnit unit = TimeUnit.MINUTES;
        ((WorkSpec) builder.b).initialDelay = unit.toMillis(duration);
        // Rejects a delay that, added to the current time, would go past Long.MAX_VALUE.
        long remaining = Long.MAX_VALUE - System.currentTimeMillis();
        WorkSpec workSpec = (WorkSpec) builder.b;
        if (remaining <= workSpec.initialDelay) {
            throw new IllegalArgumentException("The given initial delay is too large and will cause an overflow!"
                    .toString());
        }
        workSpec.constraints = constraints;
        ((WorkSpec) builder.b).input = inputData;
        OneTimeWorkRequest request = (OneTimeWorkRequest) builder.b();
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(mAppContext);
        List requests = Collections.singletonList(request);
        // Every run is enqueued under the same unique name, my_unique_work, so successive runs
        // share one name.
        new WorkContinuationImpl(workManager, "my_unique_work", 1, requests).enqueue();
    }

    public MyWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }
}
