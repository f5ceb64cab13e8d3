/*
 * Defines the base class for events built from frames the TCP service receives, and the factory
 * that maps a frame's message type and subtype to a concrete event class. Subclass constructors
 * take the JSON text and the binary payload. The base class keeps only the JSON, and the tag is
 * attached afterwards through setTag. NewEventOfType is a two-level switch: the outer level picks
 * the mt group and the inner one the st. A matched pair returns a new event, and an unmatched pair
 * falls through to a debug log and null.
 */
package com.mitenia.tcp;

import android.util.Log;

/**
 * Base of every message that comes back from the TCP service. mDesc is the JSON text of the frame
 * (subclasses read the binary part in their constructors), and mTag the tag the request was sent with (for a
 * server push it is the tag of the last matched reply, so push subscribers must not use it).
 * NewEventOfType picks the event class by the frame's mt/st: a reply carries the mt/st of its
 * request, a server push (seqno 0) carries one of the MT_PUSH codes below.
 */
public abstract class CommunicateEvent {

    /* Server pushes (seqno 0). The stand-in server uses the same numbers. */
    public static final short MT_PUSH = 3;
    /**
     * Push subtypes run from 1 to 11 with no gaps, and each one has a case in the MT_PUSH branch
     * of NewEventOfType. A new push code needs both a constant here and a case there, or its
     * frames are dropped.
     */
    public static final short ST_PUSH_RECV_WAV = 1;               // ParentRecvwavEvent
    public static final short ST_PUSH_RECV_FILE = 2;              // ParentRecvFileEvent
    public static final short ST_PUSH_CONTROLCMD_FEEDBACK = 3;    // ParentRecvControlcmdFeedbackEvent
    public static final short ST_PUSH_TOY_STATUS_CHANGE = 4;      // ParentRecvToyStatusChangeEvent
    public static final short ST_PUSH_KICKOUT = 5;                // ParentRecvKickoutEvent
    public static final short ST_PUSH_ADDTOY_REQUEST = 6;         // ParentRecvAddToyRequestEvent
    public static final short ST_PUSH_ADDTOY_BY_ADMIN = 7;        // ParentRecvAddToyByAdminEvent
    public static final short ST_PUSH_REMOVETOY_BY_ADMIN = 8;     // ParentRecvRemoveToyByAdminEvent
    public static final short ST_PUSH_TOY_ADD_FRIEND = 9;         // ParentRecvToyAddFriendToAdminEvent
    public static final short ST_PUSH_COMMON_NOTIFICATION = 10;   // ParentRecvCommonNotificationEvent
    public static final short ST_PUSH_TOY_CONTROLCMD = 11;        // ToyRecvControlcmdEvent

    /**
     * Kept exactly as received; the base class never parses it.
     */
    public String mDesc;
    public String mTag;

    /**
     * buff is ignored at this level; only subclasses that need the binary part read it.
     */
    public CommunicateEvent(String content, byte[] buff) {
        mDesc = content;
    }

    /**
     * Package-private, so only code in com.mitenia.tcp can attach the tag. The tag is not a
     * constructor argument, so mTag stays null until this is called.
     */
    void setTag(String tag) {
        mTag = tag;
    }

    /**
     * Each concrete event implements its own publishing.
     */
    public abstract void post();

    /**
     * Builds the event for a received frame, or returns null for a code no class handles (the
     * frame is then dropped). isPush tells a server push (seqno 0) from a reply; the class follows
     * from mt/st alone, since push codes (mt 3) and reply codes do not overlap.
     * Not built here: ParentAddTaskEvent, ParentChapterListEvent and ParentListCourseUnit (their
     * codes 4/6, 6/5 and 6/6 go to the classes the screens subscribe to), and ParentSentFileEvent
     * (no request sends a file). 1/0xa and 4/0xa replies have no class and are dropped.
     */
    public static CommunicateEvent NewEventOfType(short mt, short st, String json, byte[] data, boolean isPush) {
        // Trace: mt 1, st 0x3 returns a new ParentLoginEvent straight from the inner switch. mt 1,
        // st 0xa has no case, so the inner switch ends, the break leaves the outer switch, and the
        // log line runs before null is returned.
        switch (mt) {
            case 1:
                switch (st) {
                    case 0x1: return new ParentCheckToyEvent(json, data);
                    case 0x2: return new ParentRegisterEvent(json, data);
                    case 0x3: return new ParentLoginEvent(json, data);
                    case 0x4: return new ParentSetParentEvent(json, data);
                    case 0x5: return new ParentGetParentInfoEvent(json, data);
                    case 0x6: return new ParentAddToyAndSetChildEvent(json, data);
                    case 0x7: return new ParentEditChildEvent(json, data);
                    case 0x8: return new ParentRemoveToyEvent(json, data);
                    case 0x9: return new ParentGetToyStatusEvent(json, data);
                    case 0xb: return new ParentGetToylistEvent(json, data);
                    case 0xc: return new ParentGetHomeInfoEvent(json, data);
                    case 0xe: return new ParentGetToyidWithImeiEvent(json, data);
                    case 0xf: return new ParentAddToyEvent(json, data);
                    case 0x10: return new ParentSendUnbindParentToyEvent(json, data);
                    case 0x12: return new ParentGetParentsListEvent(json, data);
                    case 0x13: return new ParentSendTransferAdminEvent(json, data);
                    case 0x14: return new ParentSendPermissionEvent(json, data);
                    case 0x15: return new ParentSendRequestCodeEvent(json, data);
                    case 0x16: return new ParentChangePasswordEvent(json, data);
                    case 0x17: return new ParentSendForgetPasswordEvent(json, data);
                    case 0x18: return new ParentGetFriendsListEvent(json, data);
                    case 0x19: return new ParentChangeFriendRightsBackEvent(json, data);
                    // Subtypes are written in hex: 0x1e is 30 and 0x6e is 110.
                    case 0x1e: return new ParentGetAllLesson(json, data);
                    case 0x20: return new ModifyMachineName(json, data);
                    case 0x21: return new ParentRecvBindMobileEvent(json, data);
                    case 0x22: return new ParentRecvUnbindAccountEvent(json, data);
                    case 0x24: return new ParentRecvQuerryMobileBindEvent(json, data);
                    case 0x25: return new ParentCheckWeiXinBindMobileEvent(json, data);
                    case 0x62: return new ParentGetHabitRemindMediaEvent(json, data);
                    case 0x63: return new ParentSetHabitRemindMediaEvent(json, data);
                    case 0x64: return new ParentGetRecommendMediaEvent(json, data);
                    case 0x65: return new ParentSendOnDemandEvent(json, data);
                    case 0x66: return new ParentSendFavouriteClickEvent(json, data);
                    case 0x67: return new ParentGetTopRankMediaEvent(json, data);
                    case 0x68: return new ParentGetSearchMediaEvent(json, data);
                    case 0x69: return new ParentGetSubCategoryListEvent(json, data);
                    case 0x6a: return new ParentGetFavouriteMediaEvent(json, data);
                    case 0x6b: return new TestGetCartoonListEvent(json, data);
                    case 0x6e: return new ParentMainPageRecommendEvent(json, data);
                    case 0x6f: return new ParentGetRecommendEvent(json, data);
                    case 0x70: return new ParentPlayMenuListEvent(json, data);
                    case 0x71: return new ParentPlayMenuContentEvent(json, data);
                    case 0x73: return new ParentQueryMidWithIdEvent(json, data);
                    // 0xc8 is 200, the highest subtype in group 1.
                    case 0xc8: return new ParentGetAppListEvent(json, data);
                }
                // Reached only when st matched no case in group 1. Each matched case returns
                // directly, so this break leads straight to the log and null.
                break;
            case 2:
                switch (st) {
                    case 0x2: return new ParentSentwavEvent(json, data);
                    case 0x4: return new ParentSendControlcmdEvent(json, data);
                    case 0x7: return new ParentCheckOfflineMessagesEvent(json, data);
                    case 0x8: return new ParentGetOfflineMessageEvent(json, data);
                    case 0x10: return new ParentGetHistoryUrlEvent(json, data);
                    case 0x11: return new ParentGetRoomIdEvent(json, data);
                    case 0x12: return new ParentGetShareEvent(json, data);
                    case 0x13: return new ParentSetShareEvent(json, data);
                    case 0x14: return new ParentQueryShareLessonEvent(json, data);
                    case 0x15: return new ParentShareLessonEvent(json, data);
                    case 0x17: return new ParentQueryShareLessonReportEvent(json, data);
                }
                break;
            // isPush is not consulted when choosing a class. A frame with mt 3 is built as a push
            // event by its st alone.
            case MT_PUSH:
                switch (st) {
                    case ST_PUSH_RECV_WAV: return new ParentRecvwavEvent(json, data);
                    case ST_PUSH_RECV_FILE: return new ParentRecvFileEvent(json, data);
                    case ST_PUSH_CONTROLCMD_FEEDBACK: return new ParentRecvControlcmdFeedbackEvent(json, data);
                    case ST_PUSH_TOY_STATUS_CHANGE: return new ParentRecvToyStatusChangeEvent(json, data);
                    case ST_PUSH_KICKOUT: return new ParentRecvKickoutEvent(json, data);
                    case ST_PUSH_ADDTOY_REQUEST: return new ParentRecvAddToyRequestEvent(json, data);
                    case ST_PUSH_ADDTOY_BY_ADMIN: return new ParentRecvAddToyByAdminEvent(json, data);
                    case ST_PUSH_REMOVETOY_BY_ADMIN: return new ParentRecvRemoveToyByAdminEvent(json, data);
                    case ST_PUSH_TOY_ADD_FRIEND: return new ParentRecvToyAddFriendToAdminEvent(json, data);
                    case ST_PUSH_COMMON_NOTIFICATION: return new ParentRecvCommonNotificationEvent(json, data);
                    case ST_PUSH_TOY_CONTROLCMD: return new ToyRecvControlcmdEvent(json, data);
                }
                break;
            case 4:
                switch (st) {
                    // The same st means different things in different groups, so the lookup must
                    // key on both values. For example, st 0x6 is ToyRecvHabitTaskEvent under mt 4
                    // but ParentAddToyAndSetChildEvent under mt 1.
                    case 0x5: return new ParentGetHabitEvent(json, data);
                    // the habit screen takes the 4/6 reply as ToyRecvHabitTaskEvent (rwid of the new habit)
                    case 0x6: return new ToyRecvHabitTaskEvent(json, data);
                    case 0x7: return new ParentGetTaskListEvent(json, data);
                    case 0xb: return new ParentGetHabitSettledInfoEvent(json, data);
                    case 0xd: return new ParentCancelTaskEvent(json, data);
                }
                break;
            case 5:
                switch (st) {
                    // st 0x5 here gives ParentGetLessonChaptersEvent, while under mt 6 it gives
                    // ParentGetListCourseEvent and under mt 1 ParentGetParentInfoEvent.
                    case 0x3: return new ParentGetLessonlistEvent(json, data);
                    case 0x5: return new ParentGetLessonChaptersEvent(json, data);
                    case 0xd: return new ParentGetTaskStateEvent(json, data);
                }
                break;
            case 6:
                switch (st) {
                    case 0x2: return new ParentGetLessonListNewEvent(json, data);
                    case 0x5: return new ParentGetListCourseEvent(json, data);
                    case 0x6: return new ParentGetListCourseUnitEvent(json, data);
                    // 6/0xa has a class, unlike the 1/0xa and 4/0xa replies.
                    case 0xa: return new ParentGetListUnitPartEvent(json, data);
                    case 0xb: return new ParentAddTaskNewEvent(json, data);
                    case 0xc: return new ParentCancelTaskNewEvent(json, data);
                    case 0xd: return new ParentGetTaskStateNewEvent(json, data);
                    case 0xe: return new ParentGetTaskListNewEvent(json, data);
                    case 0xf: return new ParentRewardedNewEvent(json, data);
                    case 0x1e: return new ParentGetListUnitWordEvent(json, data);
                    case 0x23: return new ParentGetListUnitKpEvent(json, data);
                    case 0x24: return new ParentCreateCourseTaskEvent(json, data);
                    case 0x25: return new ParentDeleteTaskEvent(json, data);
                    case 0x26: return new ParentGetEnglishTaskListEvent(json, data);
                    case 0x27: return new ParentGetListCourseSsEvent(json, data);
                    case 0x29: return new ParentGetCurrentCourseEvent(json, data);
                    case 0x2a: return new ParentGetListMathkpEvent(json, data);
                    case 0x2b: return new ParentGetListMathkpgqEvent(json, data);
                }
                break;
            // Group 99 has a single subtype, so a plain if takes the place of an inner switch.
            case 99:
                if (st == 0x1) return new ParentSendConfirmEvent(json, data);
                break;
        }
        // isPush only changes the wording of this log line.
        Log.d("CommunicateEvent", "no event for mt=" + mt + ", st=" + st + (isPush ? " (push)" : ""));
        // A caller must expect null here and skip the frame, since no event exists to set a tag on
        // or to post.
        return null;
    }
}
