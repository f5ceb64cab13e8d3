package com.synelix.sdk.core.model;

/**
 * Nickname and phone number of the local user, passed to the remote party with every call.
 */
public class VoipCallUserInfo {

    private String nickName;
    private String phoneNum;

    public VoipCallUserInfo(String nickName, String phoneNum) {
        this.nickName = nickName;
        this.phoneNum = phoneNum;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }
}
