/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which needs the WeChat app and its
 * servers; see openapi/WXAPIFactory. The command types of the requests this stand-in answers.
 */
package com.tencent.mm.opensdk.constants;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_SENDMESSAGE_TO_WX = 2;
}
