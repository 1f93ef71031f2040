package app.signin;

import android.content.Context;
import android.os.Binder;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import playservices.GooglePlayUidCheck;

public final class SignInServiceImpl extends SignInServiceBase {
    private final Context context;

    public SignInServiceImpl(Context ctx) {
        context = ctx;
    }

    private final void checkCallerIsGooglePlay() {
        if(!GooglePlayUidCheck.isGooglePlayUid(context, Binder.getCallingUid())) {
            StringBuilder sb = new StringBuilder(52);
            sb.append("Calling UID ").append(Binder.getCallingUid()).append(" is not Google Play services.");
            throw new SecurityException(sb.toString());
        } else {
            return;
        }
    }

    @Override
    public final void clearCredentials() {
        checkCallerIsGooglePlay();
        SignInClientProvider.getInstance(context).clear();
    }

    @Override
    public final void signOutAccount() {
        checkCallerIsGooglePlay();
        GoogleSignInHelper helper = GoogleSignInHelper.getInstance(context);
        GoogleSignInAccount account = helper.getSavedAccount();
        GoogleSignInOptions signinOptions = GoogleSignInOptions.r;
        GoogleSignInOptions result = account != null ? helper.getSavedOptions() : signinOptions;
        com.google.android.gms.auth.api.signin.b_2 signinClient =
                com.google.android.gms.auth.api.signin.a_2.a(context, result);
        if(account != null) {
            signinClient.k();
        } else {
            signinClient.l();
        }
    }
}
