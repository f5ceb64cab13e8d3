/*
 * Keeps the Application context from init in a static field and forwards each Push call to
 * HuaweiPush with it, passing that call's int result to the given handler. Every call checks the
 * context first and reports HMSAGENT_NO_INIT, without calling HuaweiPush, when init has not
 * succeeded. Handlers are optional: a null handler drops the result. Each handler is called before
 * its method returns.
 */
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetPushStateHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.android.hms.agent.push.handler.QueryAgreementHandler;
import com.huawei.hms.support.api.push.HuaweiPush;

/**
 * The app's entry to Huawei push: init once with the Application, then the Push calls. Each call
 * reports its result code to its handler; tokens, messages and the push state arrive at the app's
 * PushReceiver (HuaweiPushRevicer).
 */
public final class HMSAgent {

    public static final class AgentResultCode {
        public static final int HMSAGENT_SUCCESS = 0;
        /** HMSAgent.init was not called. */
        public static final int HMSAGENT_NO_INIT = -1000;
    }

    /**
     * Set only by init with a non-null Application and never cleared, so a later init replaces it.
     */
    private static Context sContext;

    private HMSAgent() {
    }

    public static boolean init(Application app) {
        // A null app returns false and leaves any earlier context in place.
        if (app == null) {
            return false;
        }
        sContext = app;
        return true;
    }

    public static void connect(Activity activity, ConnectHandler callback) {
        // connect only checks that init ran; it reports success without calling HuaweiPush.
        int rst = sContext == null ? AgentResultCode.HMSAGENT_NO_INIT : AgentResultCode.HMSAGENT_SUCCESS;
        if (callback != null) {
            callback.onConnect(rst);
        }
    }

    public static final class Push {

        private Push() {
        }

        public static void getToken(GetTokenHandler handler) {
            // HuaweiPush's int return is passed to the handler unchanged.
            int rst = sContext == null ? AgentResultCode.HMSAGENT_NO_INIT : HuaweiPush.getToken(sContext);
            if (handler != null) {
                handler.onResult(rst);
            }
        }

        public static void getPushState(GetPushStateHandler handler) {
            int rst = sContext == null ? AgentResultCode.HMSAGENT_NO_INIT : HuaweiPush.getPushState(sContext);
            if (handler != null) {
                handler.onResult(rst);
            }
        }

        public static void enableReceiveNormalMsg(boolean enable, EnableReceiveNormalMsgHandler handler) {
            // The enable flag is passed straight through; both enable calls share the same init
            // check and result handling.
            int rst = sContext == null ? AgentResultCode.HMSAGENT_NO_INIT
                    : HuaweiPush.enableReceiveNormalMsg(sContext, enable);
            if (handler != null) {
                handler.onResult(rst);
            }
        }

        public static void enableReceiveNotifyMsg(boolean enable, EnableReceiveNotifyMsgHandler handler) {
            int rst = sContext == null ? AgentResultCode.HMSAGENT_NO_INIT
                    : HuaweiPush.enableReceiveNotifyMsg(sContext, enable);
            if (handler != null) {
                handler.onResult(rst);
            }
        }

        public static void queryAgreement(QueryAgreementHandler handler) {
            int rst = sContext == null ? AgentResultCode.HMSAGENT_NO_INIT : HuaweiPush.queryAgreement(sContext);
            if (handler != null) {
                handler.onResult(rst);
            }
        }
    }
}
