/*
 * Gives callers in other processes an AuthService backed by a remote binder and tagged with the
 * IAuthService descriptor.
 */
package app.auth;

import android.os.IBinder;

public final class AuthServiceProxy extends BinderProxyBase implements AuthService {
    AuthServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.auth.api.internal.IAuthService");
    }
}
