/*
 * Holds the configuration, task executor and work spec DAO that foreground updates need. It takes
 * the DAO from the work database once, when it is built.
 */
package work.foreground;

import androidx.work.impl.WorkDatabase;

import config.Configuration;
import model.WorkSpecDao;
import tasks.TaskExecutor;
import work.Logger;
import work.Updatable;

public final class WorkForegroundUpdater implements Updatable {

  static {
    // Runs once, when the class is loaded, before any instance is made.
    Logger.error("WMFgUpdater");
  }

  public final Configuration configuration;
  public final TaskExecutor taskExecutor;
  public final WorkSpecDao workSpecDao;

  public WorkForegroundUpdater(WorkDatabase workDatabase,
      Configuration configuration, TaskExecutor taskExecutor) {
    this.configuration = configuration;
    this.taskExecutor = taskExecutor;
    // The DAO is fetched once here and then shared by every user of this updater.
    this.workSpecDao = workDatabase.workSpecDao();
  }

}
