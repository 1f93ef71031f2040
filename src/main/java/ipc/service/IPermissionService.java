package ipc.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Binder interface; every call can throw RemoteException when the transaction or the remote
 * process fails.
 */
public interface IPermissionService extends IInterface {
    ObjectWrapper getServiceHandle(ObjectWrapper serviceHandle, String perm, int userId) throws RemoteException;

    int checkPermission(ObjectWrapper serviceHandle, String perm, boolean includePending) throws RemoteException;

    int checkPermissionAsUser(ObjectWrapper serviceHandle, String ns, boolean includePending) throws RemoteException;

    ObjectWrapper acquireService(ObjectWrapper serviceHandle, String perm, int userId) throws RemoteException;

    int getVersion() throws RemoteException;

}
