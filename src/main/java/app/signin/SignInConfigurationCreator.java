/*
 * Rebuilds a SignInConfiguration from a safe-parcel. validateObjectHeader returns the end offset,
 * the loop reads one field header at a time, and ensureAtEnd checks that reading stopped exactly
 * there. Field 2 is the string, and field 5 is the GoogleSignInOptions, decoded with its CREATOR.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInConfigurationCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new SignInConfiguration[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int endPosition = SafeParcelReader.validateObjectHeader(parcel);
        String str = null;
        GoogleSignInOptions options = null;
        while (parcel.dataPosition() < endPosition) {
            int fld = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(fld)) {
                case 2:
                    str = SafeParcelReader.createString(parcel, fld);
                    break;
                case 5:
                    options = (GoogleSignInOptions) SafeParcelReader.createParcelable(parcel, fld, GoogleSignInOptions.CREATOR);
                    break;
                // Other ids are skipped, so unknown fields do not break parsing; a field that is
                // absent leaves its value null.
                default:
                    SafeParcelReader.skipUnknownField(parcel, fld);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, endPosition);
        return new SignInConfiguration(str, options);
    }
}
