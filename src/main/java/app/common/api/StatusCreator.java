/*
 * Rebuilds a Status from a Parcel in the safe-parcel layout. It reads the object header for the
 * end position, then loops over field headers up to it. Each field goes to one local: ids 1000 and
 * 1 are ints, 2 is a string, 3 a PendingIntent and 4 a ConnectionResult. Once the loop ends, the
 * locals are passed to the Status constructor.
 */
package app.common.api;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import common.ConnectionResult;

import safeparcel.SafeParcelReader;

public final class StatusCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int validateObjectHeader = SafeParcelReader.readHeader(parcel);
        String string = null;
        PendingIntent pendingIntent = null;
        ConnectionResult connectionResult = null;
        int int1 = 0;
        int int2 = 0;
        while (parcel.dataPosition() < validateObjectHeader) {
            final int header = parcel.readInt();
            // The char cast keeps the low 16 bits of the header as the field id. Because each case
            // only sets a local, fields can arrive in any order.
            switch ((char) header) {
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                    // Unknown ids are skipped, so extra fields don't stop the parse.
                    continue;
                }
                // Field 1000 becomes the first constructor argument and field 1 the second, even
                // though 1 is the lower id.
                case 1000: {
                    int2 = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 1: {
                    int1 = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 2: {
                    string = SafeParcelReader.readString(parcel, header);
                    continue;
                }
                case 3: {
                    // Nested objects are read through the PendingIntent and ConnectionResult
                    // creators.
                    pendingIntent = SafeParcelReader.readParcelable(parcel, header, PendingIntent.CREATOR);
                    continue;
                }
                case 4: {
                    connectionResult = SafeParcelReader.readParcelable(parcel, header, ConnectionResult.CREATOR);
                    continue;
                }
            }
        }
        SafeParcelReader.finishHeader(parcel, validateObjectHeader);
        // Absent fields stay at their defaults: 0 for both ints and null for the string, intent
        // and result.
        return new Status(int2, int1, string, pendingIntent, connectionResult);
    }

    @Override
    public final Object[] newArray(final int n) {
        return new Status[n];
    }
}
