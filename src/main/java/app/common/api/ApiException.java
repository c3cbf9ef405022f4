/*
 * Wraps a Status as a checked exception whose message joins the status code and the status
 * message.
 */
package app.common.api;

import com.google.android.gms.common.api.Status;

public class ApiException extends Exception {
    @Deprecated
    public final Status status;

    private static String getMessage(final Status status) {
        final int statusCode = status.getStatusCode();
        final String statusMessage = status.getStatusMessage();
        String s;
        // A null status message becomes empty text, so code 7 with no message gives the message
        // "7: ".
        if (statusMessage == null) {
            s = "";
        } else {
            s = statusMessage;
        }
        return statusCode + ": " + s;
    }

    public ApiException(final Status status) {
        super(getMessage(status));
        this.status = status;
    }
}
