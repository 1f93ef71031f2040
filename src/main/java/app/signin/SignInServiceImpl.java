/*
 * Serves two binder calls, and each one is refused with a SecurityException unless the calling UID
 * belongs to Google Play services. Once the caller passes the check, zbb calls
 * zbn.zbc(context).zbd(). zbc clears the stored sign-in through a GoogleSignInClient.
 */
package app.signin;

import android.content.Context;
import android.os.Binder;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.auth.api.signin.internal.zbo;
import com.google.android.gms.common.util.UidVerifier;

public final class SignInServiceImpl extends zbo {
    private final Context context;

    public SignInServiceImpl(Context ctx) {
        context = ctx;
    }

    private final void checkCallerIsGooglePlay() {
        if(!UidVerifier.isGooglePlayServicesUid(context, Binder.getCallingUid())) {
            // 52 is only the builder's starting capacity; it grows if the message is longer.
            StringBuilder sb = new StringBuilder(52);
            sb.append("Calling UID ").append(Binder.getCallingUid()).append(" is not Google Play services.");
            throw new SecurityException(sb.toString());
        } else {
            return;
        }
    }

    @Override
    public final void zbb() {
        checkCallerIsGooglePlay();
        zbn.zbc(context).zbd();
    }

    @Override
    public final void zbc() {
        checkCallerIsGooglePlay();
        Storage helper = Storage.getInstance(context);
        GoogleSignInAccount account = helper.getSavedDefaultGoogleSignInAccount();
        GoogleSignInOptions signinOptions = GoogleSignInOptions.DEFAULT_SIGN_IN;
        // With a saved account, the saved options build the client and access is revoked; without
        // one, DEFAULT_SIGN_IN is used and only signOut is called.
        GoogleSignInOptions result = account != null ? helper.getSavedDefaultGoogleSignInOptions() : signinOptions;
        GoogleSignInClient signinClient =
                GoogleSignIn.getClient(context, result);
        if(account != null) {
            signinClient.revokeAccess();
        } else {
            signinClient.signOut();
        }
    }
}
