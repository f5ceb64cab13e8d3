/*
 * Represents a device handle identified by a random UUID, copying the context and control manager
 * that the ECDeviceControl singleton holds when it is built. Its Parcelable creator restores an
 * instance by reading the UUID from a parcel and looking it up in the control's weak-reference
 * registry, returning null if that device is no longer registered or alive.
 */
package com.synelix.sdk.core;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.synelix.sdk.ECDevice;
import com.synelix.sdk.ECInitialize;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ECDeviceImpl {
    public static final String TAG = "ECDeviceImpl";

    /**
     * Only single instances can be restored; newArray is unsupported and throws.
     */
    public static final Parcelable.Creator<ECDeviceImpl> CREATOR = new Parcelable.Creator<ECDeviceImpl>() {
        public ECDeviceImpl createFromParcel(Parcel in) {
            UUID uuid = (UUID) in.readSerializable();
            return ECDeviceControl.getInstance().findDeviceByUUID(uuid);
        }

        public ECDeviceImpl[] newArray(int size) {
            throw new UnsupportedOperationException();
        }
    };

    private ECInitialize mInitialize;
    @SuppressWarnings("unused")
    private ExecutorService networkQueue = Executors.newSingleThreadExecutor();
    private final UUID uuid = UUID.randomUUID();

    private Context mContext;
    private ECControlManager mControlManager;

    /**
     * Reads whatever the singleton holds at this moment; before initialize succeeds, both values
     * may be null.
     */
    ECDeviceImpl() {
        ECDeviceControl impl = ECDeviceControl.getInstance();
        mContext = impl.getContext();
        mControlManager = impl.getControlManager();

    }

    ECDeviceImpl(ECInitialize initialize, ECDevice.OnInitializeListener listener) {
        this();
        setDeviceListener(listener);
        setCapabilityToken(initialize);
    }

    UUID getUUID() {
        return uuid;
    }

    private void setCapabilityToken(ECInitialize initialize) {
    }

    public void setDeviceListener(ECDevice.OnInitializeListener listener) {
    }

}
