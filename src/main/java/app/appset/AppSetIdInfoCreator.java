/*
 * Rebuilds a zza from a parcel by walking its tagged fields: field 1 becomes the id string, field
 * 2 the scope string, and any other field is skipped.
 */
package app.appset;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;

import com.google.android.gms.appset.zza;

public final class AppSetIdInfoCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        String id = null;
        String scope = null;
        // Reads fields until the end offset returned by readHeader is reached; the char cast keeps
        // the low 16 bits of each field header, which select the field.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            char readHeader = (char) header;
            if (readHeader != 1) {
                if (readHeader != 2) {
                    ParcelReader.skipUnknownField(parcel, header);
                } else {
                    scope = ParcelReader.readString(parcel, header);
                }
            } else {
                id = ParcelReader.readString(parcel, header);
            }
        }
        ParcelReader.finishHeader(parcel, end);
        // A field absent from the parcel leaves its value null.
        return new zza(id, scope);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new zza[size];
    }
}
