package app.auth;

import android.os.IInterface;

/**
 * The binder interface of the auth service that AuthServiceClient connects to.
 */
public interface AuthService extends IInterface {
}
