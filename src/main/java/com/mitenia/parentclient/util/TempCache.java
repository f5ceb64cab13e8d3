package com.mitenia.parentclient.util;

/**
 * State kept in memory for the life of the process and shared between screens.
 */
public class TempCache {

    /** Time (millis) until which the find-password code countdown runs. */
    public static long findPsdTask = 0;

    /** Time (millis) until which the register code countdown runs. */
    public static long registerTask = 0;

    /** Set when an on-demand item was sent to the robot to play. */
    public static boolean isDemand = false;

    /** Set when the user logs out from the settings page. */
    public static boolean isLoginOut = false;

    /** Whether the personalise (DIY) entry is shown on the home page. */
    public static boolean isShowDiy = false;

    /** What the habit remind page was setting: 1 a time, 2 a reminder, 0 nothing. */
    public static int isType = 0;

    /** Set while a video plays, so a screen coming back pauses the shared audio player. */
    public static boolean mIsVideo = false;

    /** Name being given to the robot on the DIY pages. */
    public static String mToyName;

    /** Whether this parent holds the "chat" right (video chat) on the current robot. */
    public static boolean parentAuthority = false;

    /** Whether this parent holds the "play" right on the current robot. */
    public static boolean s_play = false;
}
