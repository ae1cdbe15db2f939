/*
 * Rebuilds a zzc from a parcel's tagged fields, taking an id string from field 1 and an int scope
 * from field 2 and skipping every other field.
 */
package app.appset;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;

import com.google.android.gms.appset.zzc;

public final class AppSetIdScopeCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        String id = null;
        // Stays 0 when field 2 is absent; the id likewise stays null when field 1 is absent.
        int scope = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            char readHeader = (char) header;
            if (readHeader != 1) {
                if (readHeader != 2) {
                    ParcelReader.skipUnknownField(parcel, header);
                } else {
                    scope = ParcelReader.readInt(parcel, header);
                }
            } else {
                id = ParcelReader.readString(parcel, header);
            }
        }
        ParcelReader.finishHeader(parcel, end);
        // The constructor takes the scope first and the id second, the reverse of the field
        // numbering.
        return new zzc(scope, id);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new zzc[size];
    }
}
