/*
 * Keeps a single RFCOMM link to a Bluetooth peer, either by accepting an incoming connection
 * (AcceptThread, via startService or listen) or by dialing out (ConnectThread, via connect).
 * Whichever side succeeds hands its socket to connected(), which starts a ConnectedThread that
 * splits incoming bytes into lines and that send() writes to. mState and the three thread fields
 * are shared between the caller and these worker threads and are changed only under the instance
 * lock. Each worker checks that it is still the current thread before reporting, so cancelled
 * threads stay silent. After a failure or loss the link goes back to listening while the service
 * runs, otherwise to STATE_NONE.
 */
package com.mitenia.parentclient.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Bluetooth serial (RFCOMM) link to the robot for the debug screen. While the service runs it waits
 * for an incoming connection; connect(Intent) dials the device picked in DeviceList. Text lines
 * received (ended by CR/LF) go to OnDataReceivedListener; callbacks run on the main thread.
 */
public class BluetoothSPP {

    private static final String TAG = "BluetoothSPP";

    /**
     * mState moves from NONE to LISTEN (listen), CONNECTING (connect) and CONNECTED (connected),
     * then back to LISTEN or NONE after a failure or loss, depending on mServiceRunning.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /** UUID of another Android device running the same service. */
    private static final UUID UUID_ANDROID_DEVICE = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
    /** Standard Serial Port Profile UUID (robot boards and other SPP devices). */
    private static final UUID UUID_OTHER_DEVICE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data, String message);
    }

    public interface BluetoothConnectionListener {
        void onDeviceConnected(String name, String address);

        void onDeviceDisconnected();

        void onDeviceConnectionFailed();
    }

    private final BluetoothAdapter mAdapter;
    /**
     * Worker threads post every listener callback through this handler, so listeners always run on
     * the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnDataReceivedListener mDataListener;
    private BluetoothConnectionListener mConnectionListener;

    /**
     * mServiceSetup is only reported by isServiceAvailable. mServiceRunning decides whether a
     * failure, loss or disconnect goes back to listening.
     */
    private boolean mServiceSetup;
    private boolean mServiceRunning;
    private boolean mIsAndroid;
    /**
     * Written only under the instance lock.
     */
    private int mState = STATE_NONE;

    /**
     * At most one thread of each kind; cancelAll closes and clears all three.
     */
    private AcceptThread mAcceptThread;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;

    public BluetoothSPP(Context context) {
        // With no adapter, mAdapter stays null, isBluetoothAvailable returns false, and connect
        // and listen do nothing.
        BluetoothAdapter adapter = null;
        try {
            adapter = BluetoothAdapter.getDefaultAdapter();
        } catch (RuntimeException e) {
            Log.w(TAG, "no Bluetooth adapter", e);
        }
        mAdapter = adapter;
    }

    public boolean isBluetoothAvailable() {
        return mAdapter != null;
    }

    public boolean isBluetoothEnabled() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    public boolean isServiceAvailable() {
        return mServiceSetup;
    }

    public int getServiceState() {
        return mState;
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        mDataListener = listener;
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
        mConnectionListener = listener;
    }

    public void setupService() {
        // Only sets flags; no thread is started until startService.
        mServiceSetup = true;
        mState = STATE_NONE;
    }

    /** Starts waiting for a connection; isAndroid picks the UUID of the peer kind. */
    public synchronized void startService(boolean isAndroid) {
        // mIsAndroid must be set before listen(), which reads uuid(); cancelAll drops any existing
        // link or attempt first.
        mIsAndroid = isAndroid;
        mServiceRunning = true;
        cancelAll();
        listen();
    }

    public synchronized void stopService() {
        // cancelAll nulls the thread fields, so the workers' later error paths find they are no
        // longer current and post no callback.
        mServiceRunning = false;
        mServiceSetup = false;
        cancelAll();
        mState = STATE_NONE;
    }

    /** Chooses the peer kind (Android device or plain SPP device) for the next connections. */
    public synchronized void setDeviceTarget(boolean isAndroid) {
        // An unchanged target keeps the running listener. A change while listening or CONNECTING
        // cancels that work, including a pending dial, and listens with the new UUID. While
        // connected, only the flag changes, and the new UUID is used by the next listen after the
        // link ends.
        if (mIsAndroid == isAndroid) {
            return;
        }
        mIsAndroid = isAndroid;
        if (mServiceRunning && mState != STATE_CONNECTED) {
            cancelAll();
            listen();
        }
    }

    /** Connects to the device whose address DeviceList returned. */
    public synchronized void connect(Intent data) {
        if (mAdapter == null || data == null) {
            return;
        }
        // A missing or malformed address returns without changing state or posting any callback.
        String address = data.getStringExtra(DeviceList.EXTRA_DEVICE_ADDRESS);
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return;
        }
        // This also stops the AcceptThread, so no incoming connection is taken while dialing;
        // connectionFailed restarts listening if the service runs.
        cancelAll();
        mConnectThread = new ConnectThread(mAdapter.getRemoteDevice(address), uuid());
        mState = STATE_CONNECTING;
        mConnectThread.start();
    }

    public synchronized void disconnect() {
        // A cancelled ConnectThread finds mConnectThread no longer equal to itself and reports
        // nothing.
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            // connectionLost is called here while mConnectedThread still equals this thread, so it
            // posts exactly one disconnect. The reader's own later connectionLost(this) then
            // returns early.
            connectionLost(mConnectedThread);
            return;
        }
        // With no link, resume listening or go idle.
        if (mServiceRunning) {
            listen();
        } else {
            mState = STATE_NONE;
        }
    }

    /** Sends text, followed by CR LF when crlf is true; ignored while not connected. */
    public void send(String data, boolean crlf) {
        // The thread is read under the lock, and the blocking socket write runs after the lock is
        // released.
        ConnectedThread thread;
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            thread = mConnectedThread;
        }
        if (thread != null && data != null) {
            // Uses the platform default charset; send("go", true) writes the 4 bytes of "go\r\n".
            thread.write((crlf ? data + "\r\n" : data).getBytes());
        }
    }

    private UUID uuid() {
        return mIsAndroid ? UUID_ANDROID_DEVICE : UUID_OTHER_DEVICE;
    }

    /**
     * Replaces any running accept thread. Without an adapter the state is left as it was.
     */
    private synchronized void listen() {
        if (mAdapter == null) {
            return;
        }
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
        }
        mAcceptThread = new AcceptThread(uuid());
        mState = STATE_LISTEN;
        mAcceptThread.start();
    }

    /**
     * Nulling each field is what lets stale threads recognise they have been superseded.
     */
    private synchronized void cancelAll() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
    }

    /**
     * When called from the AcceptThread, cancelAll closes only its server socket, and the accepted
     * socket stays open.
     */
    private synchronized void connected(BluetoothSocket socket, final BluetoothDevice device) {
        cancelAll();
        try {
            mConnectedThread = new ConnectedThread(socket);
        } catch (IOException e) {
            Log.e(TAG, "streams not available", e);
            closeQuietly(socket);
            connectionFailed();
            return;
        }
        mState = STATE_CONNECTED;
        mConnectedThread.start();
        // Name and address are read on the worker thread before posting, so the runnable only
        // carries strings.
        final String name = safeName(device);
        final String address = device.getAddress();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnectionListener != null) {
                    mConnectionListener.onDeviceConnected(name, address);
                }
            }
        });
    }

    private void connectionFailed() {
        // Callers may already hold the lock; Java monitors are reentrant, so this block does not
        // deadlock.
        synchronized (this) {
            mConnectThread = null;
            if (mServiceRunning) {
                listen();
            } else {
                mState = STATE_NONE;
            }
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnectionListener != null) {
                    mConnectionListener.onDeviceConnectionFailed();
                }
            }
        });
    }

    private void connectionLost(ConnectedThread lost) {
        synchronized (this) {
            // A thread that disconnect or cancelAll already replaced must not reset state or post
            // a second disconnect.
            if (mConnectedThread != lost) {
                return;
            }
            mConnectedThread = null;
            if (mServiceRunning) {
                listen();
            } else {
                mState = STATE_NONE;
            }
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnectionListener != null) {
                    mConnectionListener.onDeviceDisconnected();
                }
            }
        });
    }

    /**
     * getName can throw SecurityException without Bluetooth permission; the address is used as the
     * name then.
     */
    private static String safeName(BluetoothDevice device) {
        try {
            return device.getName();
        } catch (SecurityException e) {
            return device.getAddress();
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Each instance accepts at most one connection; the loop repeats only when accept() returns
     * null.
     */
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket mServerSocket;
        private volatile boolean mCanceled;

        AcceptThread(UUID uuid) {
            BluetoothServerSocket tmp = null;
            try {
                // If the server socket cannot be created, run() exits at once without a callback.
                tmp = mAdapter.listenUsingRfcommWithServiceRecord("BluetoothSPP", uuid);
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "listen failed", e);
            }
            mServerSocket = tmp;
        }

        @Override
        public void run() {
            while (!mCanceled && mServerSocket != null) {
                BluetoothSocket socket;
                try {
                    socket = mServerSocket.accept();
                } catch (IOException e) {
                    // cancel() closing the server socket makes accept() throw, which ends the
                    // loop.
                    break;
                }
                if (socket != null) {
                    synchronized (BluetoothSPP.this) {
                        // A socket is taken only while listening or connecting; connected() then
                        // cancels the other threads.
                        if (mState == STATE_LISTEN || mState == STATE_CONNECTING) {
                            connected(socket, socket.getRemoteDevice());
                        } else {
                            closeQuietly(socket);
                        }
                    }
                    break;
                }
            }
        }

        void cancel() {
            // The flag stops the loop, and closing the socket unblocks a pending accept().
            mCanceled = true;
            closeQuietly(mServerSocket);
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private final BluetoothSocket mSocket;

        ConnectThread(BluetoothDevice device, UUID uuid) {
            mDevice = device;
            BluetoothSocket tmp = null;
            try {
                tmp = device.createRfcommSocketToServiceRecord(uuid);
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "socket create failed", e);
            }
            mSocket = tmp;
        }

        @Override
        public void run() {
            try {
                // Discovery is stopped first because an ongoing discovery slows a connect attempt.
                mAdapter.cancelDiscovery();
                if (mSocket == null) {
                    // A missing socket goes through the same failure path as a failed connect.
                    throw new IOException("no socket");
                }
                mSocket.connect();
            } catch (IOException | SecurityException e) {
                closeQuietly(mSocket);
                synchronized (BluetoothSPP.this) {
                    // Only the current connect attempt reports failure; cancelled attempts stay
                    // silent.
                    if (mConnectThread == this) {
                        connectionFailed();
                    }
                }
                return;
            }
            synchronized (BluetoothSPP.this) {
                // The connect succeeded but was superseded, so the socket is closed instead of
                // used.
                if (mConnectThread != this) {
                    closeQuietly(mSocket);
                    return;
                }
                // Must be cleared before connected(), whose cancelAll would otherwise close this
                // just-connected socket.
                mConnectThread = null;
                connected(mSocket, mDevice);
            }
        }

        void cancel() {
            closeQuietly(mSocket);
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;
        private final InputStream mIn;
        private final OutputStream mOut;

        /**
         * Throws when either stream is unavailable; connected() treats that as a failed
         * connection.
         */
        ConnectedThread(BluetoothSocket socket) throws IOException {
            mSocket = socket;
            mIn = socket.getInputStream();
            mOut = socket.getOutputStream();
        }

        @Override
        public void run() {
            // line carries a partial line across reads, so a line split over two reads is joined.
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int n;
                try {
                    n = mIn.read(buffer);
                } catch (IOException e) {
                    connectionLost(this);
                    return;
                }
                // -1 means the peer closed the stream.
                if (n < 0) {
                    connectionLost(this);
                    return;
                }
                for (int i = 0; i < n; i++) {
                    byte b = buffer[i];
                    // Either CR or LF ends a line, and empty lines are skipped, so "ok\r\nhi\n"
                    // delivers "ok" and "hi" once each. Bytes after the last terminator wait for
                    // more data.
                    if (b == '\n' || b == '\r') {
                        if (line.size() > 0) {
                            deliver(line.toByteArray());
                            line.reset();
                        }
                    } else {
                        line.write(b);
                    }
                }
            }
        }

        private void deliver(final byte[] data) {
            // toByteArray returns a new array, so line.reset() does not change the posted data.
            // new String uses the default charset.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDataListener != null) {
                        mDataListener.onDataReceived(data, new String(data));
                    }
                }
            });
        }

        /**
         * Runs on the sender's thread; a write error is only logged and does not change mState.
         */
        void write(byte[] bytes) {
            try {
                mOut.write(bytes);
                mOut.flush();
            } catch (IOException e) {
                Log.e(TAG, "write failed", e);
            }
        }

        /**
         * Closing the socket makes the blocking read throw, which runs the connectionLost path.
         */
        void cancel() {
            closeQuietly(mSocket);
        }
    }
}
