package com.synelix.sdk;

import com.synelix.sdk.im.ECMessage;
import com.synelix.sdk.im.group.ECGroupNotice;

/**
 * Receives incoming IM messages and group notices.
 */
public interface OnChatReceiveListener {

    void OnReceivedMessage(ECMessage msg);

    void OnReceiveGroupNoticeMessage(ECGroupNotice notice);
}
