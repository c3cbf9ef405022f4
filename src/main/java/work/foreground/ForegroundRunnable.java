/*
 * Moves a running work item into the foreground. Unless the completer was already cancelled, it
 * checks that the work spec exists and is not finished. It then tells the foreground processor to
 * start the work in the foreground and sends the intent that starts the foreground service. The
 * completer is then resolved with null, or with any exception thrown along the way.
 */
package work.foreground;

import android.content.Context;
import android.content.Intent;

import androidx.work.impl.foreground.SystemForegroundDispatcher;

import futures.BaseFuture;
import futures.WorkCompleter;
import model.WorkSpecDaoImpl;
import processing.ForegroundProcessor;
import work.ForegroundInfo;
import work.WorkSpec;

import java.util.UUID;

public final class ForegroundRunnable implements Runnable {
  public final Context context;
  public final ForegroundInfo foregroundInfo;
  public final WorkCompleter completer;
  public final WorkForegroundUpdater updater;
  public final UUID workId;

  public ForegroundRunnable(
      WorkForegroundUpdater updater,
      WorkCompleter completer,
      UUID workId,
      ForegroundInfo foregroundInfo,
      Context context) {
    this.updater = updater;
    this.completer = completer;
    this.workId = workId;
    this.foregroundInfo = foregroundInfo;
    this.context = context;
  }

  @Override
  public void run() {
    try {
      // A cancelled future holds a Cancellation as its value
      if (!(completer.value instanceof BaseFuture.Cancellation)) {
        String id = workId.toString();
        // The spec is looked up by the work id's string form. This casts the updater's DAO and
        // configuration to concrete types, so any other implementation would throw
        // ClassCastException, which is reported through the completer.
        WorkSpec workSpec = ((WorkSpecDaoImpl) updater.workSpecDao).getWorkSpec(id);
        if (workSpec == null || workSpec.isCompleted()) {
          throw new IllegalStateException("Calls to setForegroundAsync() must complete before"
              + " a ListenableWorker signals completion of work by returning an instance of Result.");
        }

        ((ForegroundProcessor) updater.configuration).startForeground(id, foregroundInfo);
        Intent intent = SystemForegroundDispatcher.createStartForegroundIntent(
            context,
            id,
            foregroundInfo);
        context.startService(intent);
      }
      completer.set(null);
    } catch (Throwable throwable) {
      // Every failure, including the state check above, goes to the completer rather than escaping
      // run.
      completer.setException(throwable);
    }
  }
}
