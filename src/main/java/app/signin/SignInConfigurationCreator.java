package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;

import parcels.ParcelFieldReader;

public final class SignInConfigurationCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new SignInConfiguration[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int endPosition = ParcelFieldReader.readEnd(parcel);
        String str = null;
        GoogleSignInOptions options = null;
        while (parcel.dataPosition() < endPosition) {
            int fld = ParcelFieldReader.readFieldHeader(parcel);
            switch (ParcelFieldReader.getFieldId(fld)) {
                case 2:
                    str = ParcelFieldReader.readString(parcel, fld);
                    break;
                case 5:
                    options = (GoogleSignInOptions) ParcelFieldReader.readParcelable(parcel, fld, GoogleSignInOptions.CREATOR);
                    break;
                default:
                    ParcelFieldReader.skipField(parcel, fld);
                    break;
            }
        }
        ParcelFieldReader.checkEnd(parcel, endPosition);
        return new SignInConfiguration(str, options);
    }
}
