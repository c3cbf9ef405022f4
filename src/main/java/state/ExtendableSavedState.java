/*
 * Saved view state that carries a map from string keys to bundles beside the parent's super state,
 * so extra named states can be stored. It is written to a parcel and rebuilt by CREATOR through
 * the parcel constructor. That constructor must read the fields in the same order that
 * writeToParcel writes them.
 */
package state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;

import androidx.customview.view.AbsSavedState;


public final class ExtendableSavedState extends AbsSavedState {
    public final SimpleArrayMap<String, Bundle> states;

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        this.states = new SimpleArrayMap<>();
    }

    public ExtendableSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        // Reads back the layout that writeToParcel produces after the super state: a count, then
        // that many keys, then that many bundles. Pairing keys[i] with states[i] relies on both
        // arrays keeping the map's index order.
        int size = in.readInt();
        String[] keys = new String[size];
        in.readStringArray(keys);
        Bundle[] states = new Bundle[size];
        in.readTypedArray(states, Bundle.CREATOR);
        this.states = new SimpleArrayMap<>(size);
        for (int i = 0; i < size; i++) {
            this.states.put(keys[i], states[i]);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writing the super state first matches the AbsSavedState parcel constructor, which reads
        // it before this class reads its own fields.
        out.writeParcelable(getSuperState(), flags);
        int size = states.size();
        out.writeInt(size);
        String[] keys = new String[size];
        Bundle[] states = new Bundle[size];
        // keyAt and valueAt share index order, so a map {a:b1, c:b2} writes keys [a, c] and
        // bundles [b1, b2], which the parcel constructor pairs up again.
        for (int i = 0; i < size; i++) {
            keys[i] = this.states.keyAt(i);
            states[i] = this.states.valueAt(i);
        }
        out.writeStringArray(keys);
        out.writeTypedArray(states, 0);
    }

    public static final Creator<ExtendableSavedState> CREATOR = new ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
            return new ExtendableSavedState(in, loader);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel in) {
            return new ExtendableSavedState(in, null);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };

    @Override
    public String toString() {
        return new StringBuilder("ExtendableSavedState{")
                .append(Integer.toHexString(System.identityHashCode(this)))
                .append(" states=")
                .append(states)
                .append("}")
                .toString();
    }
}
