package com.tencent.avsdk;

/**
 * A member of the video room other than this user, as QavsdkControl lists it.
 */
public class MemberInfo {
    public String identifier;
}
