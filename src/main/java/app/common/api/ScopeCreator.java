/*
 * Rebuilds a Scope from a Parcel in the safe-parcel layout. It reads the object header to get the
 * end position, then reads field headers until that position. Field 1 is kept as an int and field
 * 2 as a string, and any other field is skipped.
 */
package app.common.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import safeparcel.SafeParcelReader;

public final class ScopeCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int validateObjectHeader = SafeParcelReader.readHeader(parcel);
        String string = null;
        int int1 = 0;
        while (parcel.dataPosition() < validateObjectHeader) {
            final int header = parcel.readInt();
            // The char cast keeps the low 16 bits of the header, and the switch uses them as the
            // field id.
            switch ((char) header) {
                default: {
                    // Unknown ids are skipped, not rejected, so a parcel with extra fields still
                    // parses.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                }
                case 1: {
                    int1 = SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 2: {
                    string = SafeParcelReader.readString(parcel, header);
                    break;
                }
            }
        }
        SafeParcelReader.finishHeader(parcel, validateObjectHeader);
        // Fields absent from the parcel keep their defaults, 0 and null.
        return new Scope(int1, string);
    }

    @Override
    public final Object[] newArray(final int n) {
        return new Scope[n];
    }
}
