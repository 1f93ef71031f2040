/*
 * Base for binder proxies: it stores the remote binder and its interface descriptor, and asBinder
 * hands that binder back.
 */
package app.auth;

import android.os.IBinder;
import android.os.IInterface;

public abstract class BinderProxyBase implements IInterface {
    private final IBinder remote;
    /**
     * Interface token supplied by the subclass, such as the IAuthService name in AuthServiceProxy.
     */
    private final String descriptor;

    protected BinderProxyBase(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this.remote;
    }
}
