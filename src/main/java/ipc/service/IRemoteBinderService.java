package ipc.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Binder interface; both calls take the same arguments and can throw RemoteException.
 */
public interface IRemoteBinderService extends IInterface {
    ObjectWrapper sendCallback(ObjectWrapper permissionToken, String classToInspect, int methodId, ObjectWrapper args) throws RemoteException;

    ObjectWrapper replyToCall(ObjectWrapper permissionToken, String classToInspect, int methodId, ObjectWrapper args) throws RemoteException;

}
