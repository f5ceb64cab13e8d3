package com.mitenia.tcp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of ParentTcpService, written by hand in the shape aidl gives it (there is no
 * .aidl file). The service runs in the app's process, so the binder is always the local object and
 * no proxy or transaction code is needed.
 */
public interface ITcpService extends IInterface {

    void setCallback(ITcpServiceCallback cb) throws RemoteException;

    void sendMsg(int mt, int st, String desc, byte[] content, String tag) throws RemoteException;

    void sendMsgWithoutLogin(int mt, int st, String desc, byte[] content, String tag) throws RemoteException;

    void getOfflineMsg(int lastseq, String desc) throws RemoteException;

    void login(String info) throws RemoteException;

    void shutdown() throws RemoteException;

    void logout() throws RemoteException;

    abstract class Stub extends Binder implements ITcpService {
        private static final String DESCRIPTOR = "com.mitenia.tcp.ITcpService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the service object behind a binder from onServiceConnected, or null when the
         * binder is null or not this interface.
         */
        public static ITcpService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ITcpService) {
                return (ITcpService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
