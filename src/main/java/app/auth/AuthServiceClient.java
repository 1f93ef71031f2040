/*
 * Connects to a Google Play services auth service through GmsClient. The base client binds with
 * the start action from getStartServiceAction and sends the extras bundle with its service
 * request. It passes the returned binder to createServiceInterface, which yields either a
 * same-process AuthService or an AuthServiceProxy that wraps the binder. requiresSignIn decides
 * whether an account is needed, and getMinApkVersion sets the lowest Play services version to
 * accept.
 */
package app.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.AuthProxyOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class AuthServiceClient extends GmsClient {
    /**
     * A single empty bundle is created once and returned on every request; nothing in this class
     * adds entries to it.
     */
    private final Bundle extras = new Bundle();

    public AuthServiceClient(Context context, Looper looper, ClientSettings clientSettings, AuthProxyOptions options,
                             GoogleApiClient.ConnectionCallbacks callback1, GoogleApiClient.OnConnectionFailedListener callback2) {
        // The fixed service id 16 and both callbacks go straight to GmsClient.
        super(context, looper, 16, clientSettings, callback1, callback2);
    }

    /**
     * The descriptor string here must match the one createServiceInterface and AuthServiceProxy use.
     */
    @Override
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.auth.api.internal.IAuthService";
    }

    @Override
    protected final IInterface createServiceInterface(IBinder iBinder) {
        // With no binder there is nothing to wrap, so the caller gets null.
        if (iBinder == null) {
            return null;
        }
        // A local interface exists only when the service lives in this process; otherwise the
        // binder is remote and needs the proxy below.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
        if (queryLocalInterface instanceof AuthService) {
            return (AuthService) queryLocalInterface;
        }
        return new AuthServiceProxy(iBinder);
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.auth.service.START";
    }

    @Override
    protected final Bundle getGetServiceRequestExtraArgs() {
        return this.extras;
    }

    @Override
    public final boolean requiresSignIn() {
        ClientSettings settings = getClientSettings();
        // Both conditions must hold: an account name is set and at least one scope applies to
        // Auth.PROXY_API. For example, an account with no proxy scopes gives false.
        return !TextUtils.isEmpty(settings.getAccountName()) && !settings.getApplicableScopes(Auth.PROXY_API).isEmpty();
    }

    @Override
    public final int getMinApkVersion() {
        return 12451000;
    }
}
