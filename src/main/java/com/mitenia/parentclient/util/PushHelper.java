/*
 * Wraps the HMS push agent and the MiPush client behind static helpers. Most helpers first check
 * the device brand from Build.BRAND. The HMS result codes are only logged, and nothing is returned
 * to callers. The token helpers read Pref.getPushToken and ask for a new token only while the
 * stored one is empty.
 */
package com.mitenia.parentclient.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetPushStateHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.android.hms.agent.push.handler.QueryAgreementHandler;
import com.xiaomi.mipush.sdk.MiPushClient;

public class PushHelper {
    public static void getToken(){
        Log.e("zx","get token begin");
        // Calls HMS even on non-matching brands; only the result code is logged, not a token.
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rst)  {
                Log.e("zx","get token end code:" + rst);
            }
        });
    }
    public static void getPushState(){
        Log.e("zx","get push state" );
        HMSAgent.Push.getPushState(new GetPushStateHandler() {
            @Override
            public void onResult(int rst) {
                Log.e("zx","get push state end code:" + rst);
            }
        });
    }
    public static void setReceiveNormalMsg(final boolean enable){
        Log.e("zx","setreceiverNormalMsg:begin");
        // On other brands nothing is sent and no handler runs.
        if(isHuaWeiPhone())
            HMSAgent.Push.enableReceiveNormalMsg(enable, new EnableReceiveNormalMsgHandler() {
                @Override
                public void onResult(int rst) {
                    Log.e("zx","set receiver normal msg end code:" + rst+"enable: ="+enable);
                }
            });
    }
    public static void setReceiveNotifyMsg(final boolean enable){
        Log.e("zx","setReceiveNotifyMsg:begin");
        if(isHuaWeiPhone())
        HMSAgent.Push.enableReceiveNotifyMsg(enable, new EnableReceiveNotifyMsgHandler() {
            @Override
            public void onResult(int rst) {
                Log.e("zx","set receiver notify msg end code: " + rst+"enable: ="+enable);
            }
        });
    }
    public static void showAgreement(){
        Log.e("zx","showAgreement:begin");
        HMSAgent.Push.queryAgreement(new QueryAgreementHandler() {
            @Override
            public void onResult(int rst) {
                Log.e("zx","set show agreement end code:" + rst);
            }
        });
    }
    public static void safeGetToken(final Context context){
        // Asks for a token only when the brand is "huawei" and the stored token is "", which is
        // also Pref's default when none was saved.
        if(isHuaWeiPhone()&&Pref.getPushToken(context).equals(""))
            PushHelper.getToken();
    }
    public static void safeHuaWeiInit(final Application context){
        if(isHuaWeiPhone()){
            // Initializes the HMS agent with the Application; on other brands it does nothing.
            HMSAgent.init(context);
        }
    }

    public static void safeConnect(final Activity activity){
      if(isHuaWeiPhone()){
            // Connects through the given Activity. The connect result code is ignored.
            HMSAgent.connect(activity, new ConnectHandler() {
                @Override
                public void onConnect(int rst) {
                }
            });
        }
    }
    public static boolean isHuaWeiPhone(){
        // Lowercases the brand and compares the whole string, so "HUAWEI" matches but a brand that
        // only contains the word does not.
        return Build.BRAND.toLowerCase().equals("huawei");
    }
    public static boolean isXiaomiPhone(){
        return Build.BRAND.toLowerCase().equals("xiaomi");
    }
    public static boolean isOtherBrandPhone(){
        // True when the brand is neither of the two checked above.
        return !isHuaWeiPhone()&&!isXiaomiPhone();
    }
    public static void safeGetRegId(final Context context){
        // Registers with MiPush only when the brand is "xiaomi" and no push token is stored yet.
        if(isXiaomiPhone()&&Pref.getPushToken(context).equals(""))
            MiPushClient.registerPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
    }
}
