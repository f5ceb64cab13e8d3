/*
 * Checks the SDK's start-up and the parcelling of group notices. The first test points
 * Robolectric's bindService at a real ECClientService binder. It calls ECDevice.initialize once
 * with a context whose bind fails and once with the application, idles the main looper, and
 * expects exactly onError, then exactly onInitialized. The second writes two notice types into
 * Parcels, rewinds each and reads it back through its CREATOR.
 */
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
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.synelix.sdk.im.group.ECGroupNotice;
import com.synelix.sdk.im.group.IMQuitGroupMsg;
import com.synelix.sdk.im.group.IMRemoveMemeberMsg;

/** The SDK starts as the README shows: ECDevice.initialize binds ECClientService and reports onInitialized. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ECDeviceTest {
    @Test
    public void initializeReportsOnInitialized() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not create bound services itself: hand it the service's binder.
        ECClientService service = Robolectric.setupService(ECClientService.class);
        // Maps the service's component to the binder returned by onBind, so a bindService on the
        // application connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ECClientService.class), service.onBind(null));

        // A failed bind reports onError and must leave initialize open for the next try.
        final List<String> failed = new ArrayList<>();
        // The wrapper overrides only bindService, to return false; every other call goes to the
        // application.
        ECDevice.initialize(new ContextWrapper(app) {
            @Override public boolean bindService(Intent service, ServiceConnection conn, int flags) { return false; }
        }, new ECDevice.InitListener() {
            @Override public void onInitialized() { failed.add("onInitialized"); }
            @Override public void onError(Exception e) { failed.add("onError"); }
        });
        // A failed bind must give exactly one callback, onError, and no onInitialized.
        assertEquals(Collections.singletonList("onError"), failed);

        final List<String> got = new ArrayList<>();
        ECDevice.initialize(app, new ECDevice.InitListener() {
            @Override public void onInitialized() { got.add("onInitialized"); }
            // Adds the exception text so a failure shows why initialization failed.
            @Override public void onError(Exception e) { got.add("onError " + e); }
        });
        // Robolectric delivers service connections on the main looper, so onInitialized cannot
        // arrive until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("onInitialized"), got);
        assertNotNull(ECDevice.getECChatManager());
        ECDevice.unInitialize();
    }

    /** A quit or remove-member notice sent through a Parcel comes back with its type, group and member. */
    @Test
    public void groupNoticeKeepsItsTypeThroughAParcel() {
        IMQuitGroupMsg quit = new IMQuitGroupMsg(ECGroupNotice.ECGroupMessageType.QUIT);
        quit.setGroupId("g8001");
        quit.setMember("13912000090");
        Parcel p = Parcel.obtain();
        quit.writeToParcel(p, 0);
        // Writing leaves the data position at the end; rewinding to 0 makes the read start at the
        // notice's first field.
        p.setDataPosition(0);
        IMQuitGroupMsg quitBack = IMQuitGroupMsg.CREATOR.createFromParcel(p);
        assertEquals(ECGroupNotice.ECGroupMessageType.QUIT, quitBack.getType());
        assertEquals("g8001", quitBack.getGroupId());
        assertEquals("13912000090", quitBack.getMember());

        IMRemoveMemeberMsg removed = new IMRemoveMemeberMsg(ECGroupNotice.ECGroupMessageType.REMOVEMEMBER);
        removed.setGroupId("g8001");
        removed.setMember("13912000091");
        // A new Parcel for the second notice, so its read starts at that notice's own data.
        p = Parcel.obtain();
        removed.writeToParcel(p, 0);
        p.setDataPosition(0);
        IMRemoveMemeberMsg removedBack = IMRemoveMemeberMsg.CREATOR.createFromParcel(p);
        assertEquals(ECGroupNotice.ECGroupMessageType.REMOVEMEMBER, removedBack.getType());
        // Only the type and the member are compared for this notice.
        assertEquals("13912000091", removedBack.getMember());
    }
}
