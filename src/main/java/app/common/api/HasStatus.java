/*
 * Declares one accessor for objects that report a Status result.
 */
package app.common.api;

import com.google.android.gms.common.api.Status;

public interface HasStatus {
    Status getStatus();
}
