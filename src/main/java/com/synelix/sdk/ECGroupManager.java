/*
 * Declares the group operations: creating, changing and deleting groups, finding public ones, and
 * managing membership, member cards, speak status and message options. Each call takes its own
 * one-method listener. That listener receives an ECError first, then either the ids the call was
 * given or the group data it fetched.
 */
package com.synelix.sdk;

import com.synelix.sdk.im.ECAckType;
import com.synelix.sdk.im.ECGroup;
import com.synelix.sdk.im.ECGroupMatch;
import com.synelix.sdk.im.ECGroupMember;
import com.synelix.sdk.im.ECGroupOption;
import com.synelix.sdk.im.ESpeakStatus;

import java.util.List;

/**
 * Group and member requests; every result comes back on the main thread through its listener.
 */
public interface ECGroupManager {

    void createGroup(ECGroup group, OnCreatGroupListener listener);

    void modifyGroup(ECGroup group, OnModifyGroupListener listener);

    void deleteGroup(String groupId, OnDeleteGroupListener listener);

    void getAllPublicGroups(String lastUpdateTime, OnGetAllPublicGroupsListener listener);

    void searchPublicGroups(ECGroupMatch match, OnSearchPublicGroupsListener listener);

    void getGroupDetail(String groupId, OnGetGroupDetailListener listener);

    void joinGroup(String groupId, String declared, OnJoinGroupListener listener);

    /**
     * The result returns groupId and members, so a listener shared by several invites can tell
     * which one finished.
     */
    void inviteJoinGroup(String groupId, String declared, String[] members, int confirm, OnInviteJoinGroupListener listener);

    void deleteGroupMembers(String groupId, String[] members, OnDeleteGroupMembersListener listener);

    void quitGroup(String groupId, OnQuitGroupListener listener);

    void modifyMemberCard(ECGroupMember member, OnModifyMemberCardListener listener);

    /**
     * Takes the member before the group id, the reverse of forbidMemberSpeakStatus and
     * ackJoinGroupRequest, so check the argument order.
     */
    void queryMemberCard(String member, String groupId, OnQueryMemberCardListener listener);

    void queryGroupMembers(String groupId, OnQueryGroupMembersListener listener);

    void queryOwnGroups(OnQueryOwnGroupsListener listener);

    void forbidMemberSpeakStatus(String groupId, String member, ESpeakStatus speakStatus, OnForbidMemberSpeakStatusListener listener);

    /**
     * Unlike ackInviteJoinGroupRequest, this one names a member, and its result echoes both the
     * group id and that member.
     */
    void ackJoinGroupRequest(String groupId, String member, ECAckType ackType, OnAckJoinGroupRequestListener listener);

    void ackInviteJoinGroupRequest(String groupId, ECAckType ackType, OnAckInviteJoinGroupRequestListener listener);

    void setGroupMessageOption(ECGroupOption option, OnSetGroupMessageOptiOnListener listener);

    interface OnCreatGroupListener {
        /**
         * An ECError plus the created ECGroup; error.isSuccess() tells whether creation worked,
         * with codes "000000" and "0" counting as success.
         */
        void onCreatGroupComplete(ECError error, ECGroup group);
    }

    interface OnModifyGroupListener {
        void onModifyGroupComplete(ECError error, ECGroup group);
    }

    interface OnDeleteGroupListener {
        /**
         * Results that carry only a group id, such as this one, return no group data;
         * getGroupDetail delivers an ECGroup when that is needed.
         */
        void onDeleteGroupComplete(ECError error, String groupId);
    }

    interface OnGetAllPublicGroupsListener {
        void onGetAllPublicGroupsComplete(ECError error, List<ECGroup> groups);
    }

    interface OnSearchPublicGroupsListener {
        void onSearchPublicGroupsComplete(ECError error, List<ECGroup> groups);
    }

    interface OnGetGroupDetailListener {
        void onGetGroupDetailComplete(ECError error, ECGroup group);
    }

    interface OnJoinGroupListener {
        void onJoinGroupComplete(ECError error, String groupId);
    }

    interface OnInviteJoinGroupListener {
        void onInviteJoinGroupComplete(ECError error, String groupId, String[] members);
    }

    interface OnDeleteGroupMembersListener {
        /**
         * Like the invite result, it echoes the members array, so the caller can update its own
         * member list.
         */
        void onDeleteGroupMembersComplete(ECError error, String groupId, String[] members);
    }

    interface OnQuitGroupListener {
        /**
         * The method is named onQuitGroupMembersComplete, not after its listener, and
         * implementations must use that exact name.
         */
        void onQuitGroupMembersComplete(ECError error, String groupId);
    }

    interface OnModifyMemberCardListener {
        void onModifyMemberCardComplete(ECError error, ECGroupMember member);
    }

    interface OnQueryMemberCardListener {
        void onQueryMemberCardComplete(ECError error, ECGroupMember member);
    }

    interface OnQueryGroupMembersListener {
        void onQueryGroupMembersComplete(ECError error, List<ECGroupMember> members);
    }

    interface OnQueryOwnGroupsListener {
        void onQueryOwnGroupsComplete(ECError error, List<ECGroup> groups);
    }

    interface OnForbidMemberSpeakStatusListener {
        void onForbidMemberSpeakStatusComplete(ECError error, String groupId, String member);
    }

    interface OnAckJoinGroupRequestListener {
        void onAckJoinGroupRequestComplete(ECError error, String groupId, String member);
    }

    interface OnAckInviteJoinGroupRequestListener {
        void onAckInviteJoinGroupRequestComplete(ECError error, String groupId);
    }

    interface OnSetGroupMessageOptiOnListener {
        /**
         * Receives only the group id, not the ECGroupOption that was sent, so keep the option if
         * it is needed afterwards.
         */
        void onSetGroupMessageOptiOnComplete(ECError error, String groupId);
    }
}
