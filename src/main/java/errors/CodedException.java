/*
 * Exception that carries an integer error code alongside a message that must be non-empty.
 */
package errors;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Exception that carries an integer error code.
 */
public final class CodedException extends Exception {
    public final int errorCode;



    public CodedException(String msg, int code) {
        super(Preconditions.checkNotEmpty(msg, "Provided message must not be empty."));
        this.errorCode = code;
    }

    public CodedException(String message, Throwable cause) {
        super(Preconditions.checkNotEmpty(message, "Provided message must not be empty."), cause);
        // A cause-based exception always gets errorCode 13.
        this.errorCode = 13;
    }

}
