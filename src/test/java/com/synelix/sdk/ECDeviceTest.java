package com.synelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SDK starts as the README shows: ECDevice.initialize binds ECClientService and reports onInitialized. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ECDeviceTest {
    @Test
    public void initializeReportsOnInitialized() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not create bound services itself: hand it the service's binder.
        ECClientService service = Robolectric.setupService(ECClientService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ECClientService.class), service.onBind(null));

        // A failed bind reports onError and must leave initialize open for the next try.
        final List<String> failed = new ArrayList<>();
        ECDevice.initialize(new ContextWrapper(app) {
            @Override public boolean bindService(Intent service, ServiceConnection conn, int flags) { return false; }
        }, new ECDevice.InitListener() {
            @Override public void onInitialized() { failed.add("onInitialized"); }
            @Override public void onError(Exception e) { failed.add("onError"); }
        });
        assertEquals(Collections.singletonList("onError"), failed);

        final List<String> got = new ArrayList<>();
        ECDevice.initialize(app, new ECDevice.InitListener() {
            @Override public void onInitialized() { got.add("onInitialized"); }
            @Override public void onError(Exception e) { got.add("onError " + e); }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("onInitialized"), got);
        assertNotNull(ECDevice.getECChatManager());
        ECDevice.unInitialize();
    }
}
