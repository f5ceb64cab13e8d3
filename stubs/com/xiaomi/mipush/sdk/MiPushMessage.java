/*
 * Stand-in for the Xiaomi push SDK (MiPush), which no registry serves and which needs Xiaomi's push
 * servers; see MiPushClient. A message pushed to the app: pass-through (passThrough 1) or a
 * notification (0).
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * A plain serializable holder whose getters return what the setters stored; unlike the Xiaomi
 * SDK's message, it has no notification id, notify type, category or extra map (getExtra).
 */
public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String messageId;
    private String content;
    private String description;
    private String title;
    private String topic;
    private String alias;
    private String userAccount;
    private int passThrough;
    private boolean arrivedMessage;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public int getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }

    public boolean isArrivedMessage() {
        return arrivedMessage;
    }

    public void setArrivedMessage(boolean arrivedMessage) {
        this.arrivedMessage = arrivedMessage;
    }
}
