package com.mitenia.tcp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback the TCP service reports to, written by hand in the shape aidl gives it (there is no
 * .aidl file). Service and bridge share one process, so the object is called directly.
 */
public interface ITcpServiceCallback extends IInterface {

    void onReceive(int mt, int st, String desc, byte[] data, String tag, boolean isPush) throws RemoteException;

    void onNetworkError(int what, String desc) throws RemoteException;

    abstract class Stub extends Binder implements ITcpServiceCallback {
        private static final String DESCRIPTOR = "com.mitenia.tcp.ITcpServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
