package app.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

public final class AuthServiceClient extends t1.h_2 {
    private final Bundle extras = new Bundle();

    public AuthServiceClient(Context context, Looper looper, t1.d_2 clientSettings, k1.c_2 options,
                             r1.e_2.a_2 callback1, r1.e_2.b_2 callback2) {
        super(context, looper, 16, clientSettings, callback1, callback2);
    }

    /**
     * The descriptor string here must match the one used by p() and AuthServiceProxy.
     */
    @Override
    protected final String z() {
        return "com.google.android.gms.auth.api.internal.IAuthService";
    }

    @Override
    protected final IInterface p(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
        if (queryLocalInterface instanceof AuthService) {
            return (AuthService) queryLocalInterface;
        }
        return new AuthServiceProxy(iBinder);
    }

    @Override
    protected final String A() {
        return "com.google.android.gms.auth.service.START";
    }

    @Override
    protected final Bundle v() {
        return this.extras;
    }

    @Override
    public final boolean m() {
        t1.d_2 settings = f0();
        return !TextUtils.isEmpty(settings.b()) && !settings.e(k1.b_2.c).isEmpty();
    }

    @Override
    public final int f() {
        return 12451000;
    }
}
