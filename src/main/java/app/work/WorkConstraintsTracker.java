/*
 * Decides whether a work item may run by asking seven constraint controllers named for battery,
 * storage and network states, created once in the constructor. replaceWorkSpecs hands the current
 * work list to every controller and makes this tracker their listener. isWorkAllowed asks whether
 * any controller blocks a given id, and reset clears every controller's tracked ids. All three
 * methods synchronize on one lock, so their updates and reads don't interleave.
 */
package app.work;

import android.content.Context;

import constraints.BatteryChargingController;
import constraints.BatteryNotLowController;
import constraints.ConstraintController;
import constraints.NetworkConnectedController;
import constraints.NetworkMeteredController;
import constraints.NetworkNotRoamingController;
import constraints.NetworkUnmeteredController;
import constraints.StorageNotLowController;

import log.Logger;

import model.WorkSpec;

import task.TaskExecutor;

public final class WorkConstraintsTracker implements ConstraintController.Listener {
    public static final String TAG = Logger.tagWithPrefix("WorkConstraintsTracker");
    public final WorkConstraintsListener listener;
    /**
     * The order is fixed by the constructor, and every method walks all seven.
     */
    public final ConstraintController<?>[] controllers;
    /**
     * Guards the controllers' tracked ids and listeners across the three methods.
     */
    public final Object lock;

    public final boolean isWorkAllowed(final String str) {
        synchronized (WorkConstraintsTracker.this.lock) {
            for (final ConstraintController controller : WorkConstraintsTracker.this.controllers) {
                final Object currentValue = controller.currentValue;
                // A controller blocks the id only when it has a current value, that value counts
                // as constrained, and it tracks the id; a controller with no value yet never
                // blocks. The first blocking controller is logged and ends the search.
                if (currentValue != null && controller.isConstrained(currentValue) && controller.workSpecIds.contains(str)) {
                    Logger.get().debug(WorkConstraintsTracker.TAG, String.format("Work %s constrained by %s", str, controller.getClass().getSimpleName()));
                    return false;
                }
            }
            // With no blocking controller, including when no controller tracks the id, work is
            // allowed.
            return true;
        }
    }

    public final void replaceWorkSpecs(final Iterable<WorkSpec> iterable) {
        final Object lock = WorkConstraintsTracker.this.lock;
        synchronized (lock) {
            final ConstraintController[] controllers = WorkConstraintsTracker.this.controllers;
            for (int length = controllers.length, i = 0; i < length; ++i) {
                final ConstraintController constraintController = controllers[i];
                // All controllers are detached before any gets the new list, and they are
                // reattached only after every one has it.
                if (constraintController.listener != null) {
                    constraintController.listener = null;
                    // Both the field and setListener are updated, and the current value is passed
                    // along.
                    constraintController.setListener(null, constraintController.currentValue);
                }
            }
            final ConstraintController[] controllers2 = WorkConstraintsTracker.this.controllers;
            for (int length2 = controllers2.length, j = 0; j < length2; ++j) {
                controllers2[j].replace(iterable);
            }
            final ConstraintController[] controllers3 = WorkConstraintsTracker.this.controllers;
            for (int length3 = controllers3.length, k = 0; k < length3; ++k) {
                final ConstraintController constraintController2 = controllers3[k];
                if (constraintController2.listener != this) {
                    constraintController2.listener = this;
                    // Reattaching passes the current value with this tracker as the listener.
                    constraintController2.setListener(this, constraintController2.currentValue);
                }
            }
        }
    }

    public final void reset() {
        synchronized (WorkConstraintsTracker.this.lock) {
            for (final ConstraintController<?> controller : WorkConstraintsTracker.this.controllers) {
                // Only controllers that track some ids are cleared and told through their callback
                // that their constraint is not met; empty ones are left alone.
                if (!controller.workSpecIds.isEmpty()) {
                    controller.workSpecIds.clear();
                    controller.callback.onAllConstraintsNotMet(controller);
                }
            }
        }
    }

    public WorkConstraintsTracker(final Context context, final TaskExecutor taskExecutor, final WorkConstraintsListener listener) {
        // Controllers receive the application context, so they don't hold the passed activity or
        // service context.
        final Context applicationContext = context.getApplicationContext();
        this.listener = listener;
        this.controllers = new ConstraintController[]{new BatteryChargingController(applicationContext, taskExecutor), new BatteryNotLowController(applicationContext, taskExecutor), new StorageNotLowController(applicationContext, taskExecutor), new NetworkConnectedController(applicationContext, taskExecutor), new NetworkUnmeteredController(applicationContext, taskExecutor), new NetworkNotRoamingController(applicationContext, taskExecutor), new NetworkMeteredController(applicationContext, taskExecutor)};
        this.lock = new Object();
    }
}
