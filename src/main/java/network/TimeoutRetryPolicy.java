/*
 * A Volley retry policy with a caller-chosen timeout and Volley's default retry count and backoff.
 */
package network;

import com.android.volley.DefaultRetryPolicy;

public final class TimeoutRetryPolicy extends DefaultRetryPolicy {

    public TimeoutRetryPolicy(int timeoutMs) {
        super(timeoutMs, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }
}
