/*
 * Shows a RecyclerView grid of section headers that open and close, each followed by member rows;
 * each row is either a parent of the current robot or a friend robot, and an administrator can
 * change their rights. The caller's list mixes Section and MemberInfo objects. isSection picks the
 * view type, which is also the layout to inflate, and the span lookup makes each header fill a
 * whole grid row. Each member row is a card with a front face and a back face of permission
 * checkboxes; a tap starts a half-second flip about the Y axis in initWaveAnimator, which swaps
 * faces at 90 degrees and rebinds the list when it ends. The shared isAnimaEnd flag lets only one
 * flip run at a time. Checkbox taps are checked against network and admin state, written into the
 * model, then sent through the app's TCP service as JSON built by sendPermissionEvent or
 * sendFriendsPermissionEvent, while initPopMenu offers transfer of admin rights or unbinding a
 * parent.
 */
package com.mitenia.parentclient.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.FriendsInfo;
import com.mitenia.parentclient.entry.MemberInfo;
import com.mitenia.parentclient.entry.ParentInfo;
import com.mitenia.parentclient.entry.Section;
import com.mitenia.parentclient.util.OpenSqliteHelper;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.RobotModel;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.util.glide.GlideCircleTransform;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionedExpandableGridAdapter extends RecyclerView.Adapter<SectionedExpandableGridAdapter.ViewHolder> {

    ImageLoader imageLoader;
    private final Context mContext;
    /**
     * Receives the adapter position of a header each time that section is expanded; collapsing a
     * section does not call it.
     */
    private final ItemClickListener mItemClickListener;
    /**
     * Told of every expand or collapse of a section, with the new state, before the section's own
     * isExpanded flag is changed.
     */
    private final SectionStateChangeListener mSectionStateChangeListener;

    /**
     * One flag shared by every row. It turns false when a flip starts and true again only in that
     * flip's onAnimationEnd, so taps on any card are ignored while one card is turning.
     */
    boolean isAnimaEnd = true;

    /**
     * List of items and sections that serves as data source to this adapter.
     */
    private ArrayList<Object> mDataArrayList;

    //ViewType for different objects (Items in each section)
    private static final int VIEW_TYPE_ITEM = R.layout.member_layout_item;
    //ViewType for different sections
    private static final int VIEW_TYPE_SECTION = R.layout.member_layout_section;

    /**
     * Encapsulates views that are used to represent items and sections.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds VIEW_TYPE_ITEM or VIEW_TYPE_SECTION; onBindViewHolder switches on this value, not
         * on the data, to decide how to bind.
         */
        int viewType;
        View view;

        /**
         * itemTextView and memberName are found by the same id, so they are one TextView; in
         * parentItem the later memberName text replaces the relationship written through
         * itemTextView.
         */
        TextView itemTextView;

        //家庭成员
        ImageView headIcon;
        TextView memberName;
        LinearLayout adminIcon;
        LinearLayout moreIcon;
        TextView memberPhoneId;
        ImageView memberQuanXian;
        RelativeLayout memberAhead;
        LinearLayout memberBack;
        LinearLayout memberFriendBack;
        LinearLayout memberParentBack;
        //好友权限
        CheckBox friendVideo;
        CheckBox friendVoice;
        CheckBox friendSend;
        //家长权限
        CheckBox parentChat;
        CheckBox ParentDb;
        CheckBox ParentMoment;
        CheckBox ParentControl;
        //家长添加审批
        RelativeLayout memberParentToyAdd;
        ImageView memberParentApproval;
        ImageView memberParentReject;

        ToggleButton sectionToggleButton;
        TextView sectionTextView;
        ImageView memberIcon;
        ImageView memberOpen;
        RelativeLayout sectionBg;
        /**
         * Badge on a section header that shows a pending count, or is hidden when there is nothing
         * to report.
         */
        TextView notify;
        RelativeLayout memberParentLayout;

        /**
         * @param viewType indicates if we are holding a view for an item or section view.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            view = itemView;
            // Only the views of the held layout are looked up, and the fields for the other layout
            // stay null, so item binding must not touch section fields and the reverse.
            if (viewType == VIEW_TYPE_ITEM) {
                itemTextView = (TextView) itemView.findViewById(R.id.member_item_name);
                headIcon = (ImageView) itemView.findViewById(R.id.member_head_image);
                memberName = (TextView) itemView.findViewById(R.id.member_item_name);
                adminIcon = (LinearLayout) itemView.findViewById(R.id.member_isadmin);
                moreIcon = (LinearLayout) itemView.findViewById(R.id.member_more_icon);
                memberPhoneId = (TextView) itemView.findViewById(R.id.member_item_phone);
                memberQuanXian = (ImageView) itemView.findViewById(R.id.member_qunxian_icon);
                memberAhead = (RelativeLayout) itemView.findViewById(R.id.member_ahead);
                memberBack = (LinearLayout) itemView.findViewById(R.id.member_back);
                memberFriendBack = (LinearLayout) itemView.findViewById(R.id.friend_item_back);
                memberParentBack = (LinearLayout) itemView.findViewById(R.id.parent_item_back);
                friendVideo = (CheckBox) itemView.findViewById(R.id.video_power_check);
                friendVoice = (CheckBox) itemView.findViewById(R.id.voice_power_check);
                friendSend = (CheckBox) itemView.findViewById(R.id.send_power_check);
                parentChat  = (CheckBox) itemView.findViewById(R.id.parent_chat);
                ParentDb  = (CheckBox) itemView.findViewById(R.id.parent_db);
                ParentMoment  = (CheckBox) itemView.findViewById(R.id.parent_moment);
                ParentControl  = (CheckBox) itemView.findViewById(R.id.parent_control);
                memberParentToyAdd = (RelativeLayout) itemView.findViewById(R.id.member_toy_add);
                memberParentApproval =  (ImageView) itemView.findViewById(R.id.member_approval);
                memberParentReject = (ImageView) itemView.findViewById(R.id.member_reject);
            } else {
                sectionTextView = (TextView) itemView.findViewById(R.id.member_section_tv);
                memberIcon = (ImageView) itemView.findViewById(R.id.member_icon);
                memberOpen = (ImageView) itemView.findViewById(R.id.member_open);
                sectionBg = (RelativeLayout) itemView.findViewById(R.id.section_bg);
                notify = (TextView) itemView.findViewById(R.id.notifier);
            }
        }
    }

    /**
     * Avatar requests for friend robots, cropped to a circle. The friend's sex value picks one,
     * and its drawable is shown while loading and on error.
     */
    private RequestOptions manOptions;
    private RequestOptions womenOptions;
    /**
     * Creates the adapter and sets up the span size lookup of the grid.
     *
     * @param context                    used to inflate layouts and load resources.
     * @param dataArrayList              items and sections to be displayed.
     * @param gridLayoutManager          GridLayoutManager instance to be used to display the list.
     * @param itemClickListener          Listener to be used when a section is expanded.
     * @param sectionStateChangeListener Listener to be used when a section is expanded or collapsed.
     */
    public SectionedExpandableGridAdapter(Context context, ArrayList<Object> dataArrayList,
                                            final GridLayoutManager gridLayoutManager,
                                            ItemClickListener itemClickListener,
                                            final SectionStateChangeListener sectionStateChangeListener) {

        mContext = context;
        mItemClickListener = itemClickListener;
        // noAdmin is static but is refilled from this context's resources each time an adapter is
        // built; it is the toast text shown when a non-admin tries an admin action.
        noAdmin = mContext.getResources().getString(R.string.you_are_not_admin);
        mSectionStateChangeListener = sectionStateChangeListener;
        // The caller's list is kept as given, not copied. Every position lookup reads it directly,
        // so whoever adds or removes rows as sections open and close must notify this adapter
        // afterwards.
        mDataArrayList = dataArrayList;

        //Initialize span size lookup for GridLayoutManager
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header takes every span so it sits alone on its grid row, and each member
                // takes one span. With a span count of 3, the list [Section, m, m, m, m] lays out
                // as the header, then three members, then one member on the next row.
                return isSection(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });

        // Built once here and reused for every friend avatar bind; parent avatars instead get
        // options built per bind in parentItem.
        manOptions = new RequestOptions()
                .centerCrop()
                .transform(new GlideCircleTransform(mContext))
                .placeholder(R.drawable.friend_nan)
                .error(R.drawable.friend_nan);

        womenOptions = new RequestOptions()
                .centerCrop()
                .transform(new GlideCircleTransform(mContext))
                .placeholder(R.drawable.friend_nv)
                .error(R.drawable.friend_nv);
    }

    /**
     * Verify if current position is a section.
     *
     * @param position position of the clicked view, in the adapter.
     * @return true if position is a section header, false otherwise.
     */
    private boolean isSection(int position) {
        // Any object that is not a Section counts as a member item; a position outside the list
        // throws from ArrayList.get.
        return (mDataArrayList.get(position) instanceof Section);
    }

    
    @Override
    public SectionedExpandableGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is itself a layout resource id, so it is inflated directly; attachToRoot
        // is false because the RecyclerView attaches the view itself.
        return new SectionedExpandableGridAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(viewType, parent, false), viewType);
    }

    
    @Override
    public void onBindViewHolder(final SectionedExpandableGridAdapter.ViewHolder holder, final int position) {
        // Item rows are handed to initView; headers are bound inline below.
        switch (holder.viewType) {
            case VIEW_TYPE_ITEM:
                initView(holder,position);
                break;
            case VIEW_TYPE_SECTION:
                // 分组标题
                final Section section = (Section) mDataArrayList.get(position);
                holder.sectionTextView.setText(section.getName());
                // A header's icon, background and badge depend on its exact name. A name that
                // matches neither literal keeps whatever the recycled holder last showed for these
                // views.
                if ("家庭成员".equals(section.getName())) {
                    // The badge count is the number of stored requests for the current robot and
                    // parent id. It is shown only when the parent-zone notify preference is on and
                    // the count is above zero: for example, 2 stored requests with the preference
                    // on shows "2".
                    int reqCount = OpenSqliteHelper.Request.getRequestCount(Pref.getCurrentToyidWithPid(mContext,MyApp.s_pid),MyApp.s_pid);
                    if(Pref.getParentZoneNotify(mContext,Pref.getCurrentToyidWithPid(mContext,MyApp.s_pid),MyApp.s_pid+"") && reqCount>0 ){
                        holder.notify.setText(reqCount+"");
                        holder.notify.setVisibility(View.VISIBLE);
                    } else{
                        holder.notify.setVisibility(View.GONE);
                    }

                    holder.memberIcon.setBackgroundResource(R.drawable.member_parent_icon);
                    holder.sectionBg.setBackgroundResource(R.drawable.member_parent_section_bg);
                    holder.memberOpen.setVisibility(View.VISIBLE);
                } else if ("好友管理".equals(section.getName())){
                    // For the other named section the badge is the size of a stored set of
                    // friend-add notices for the current robot; an empty set hides the badge.
                    Set addFriendSet =  Pref.getToyAddFriendNotifySet(mContext,Pref.getCurrentToyidWithPid(mContext,MyApp.s_pid),MyApp.s_pid+"");
                    if(addFriendSet.size()>0){
                        holder.notify.setText(addFriendSet.size()+"");
                        holder.notify.setVisibility(View.VISIBLE);
                    } else{
                        holder.notify.setVisibility(View.GONE);
                    }
                    holder.sectionBg.setBackgroundResource(R.drawable.member_friend_section_bg);
                    holder.memberIcon.setBackgroundResource(R.drawable.member_friend_icon);
                    holder.memberOpen.setVisibility(View.VISIBLE);
                }
                // isEmpty decides the arrow and overrides the VISIBLE set just above. An empty
                // section hides it with INVISIBLE, which keeps its space. Otherwise member_close
                // shows when expanded and member_open when collapsed.
                if(!section.isEmpty){
                    holder.memberOpen.setVisibility(View.VISIBLE);
                    if(section.isExpanded){
                        holder.memberOpen.setBackgroundResource(R.drawable.member_close);
                    } else{
                        holder.memberOpen.setBackgroundResource(R.drawable.member_open);
                    }

                } else{
                    holder.memberOpen.setVisibility(View.INVISIBLE);
                }
                // A fresh listener replaces the old one on every bind; it captures this section
                // object and the position at bind time.
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening or closing that section counts as seeing the friend-add notices:
                        // the stored set is replaced by an empty TreeSet, and the whole list
                        // rebinds so the badge disappears.
                        if ("好友管理".equals(section.getName())){
                            Pref.setToyAddFriendNotifySet(mContext,Pref.getCurrentToyidWithPid(mContext,MyApp.s_pid),MyApp.s_pid+"",new TreeSet<>());
                            notifyDataSetChanged();
                        }
                        // The listener hears the new state before isExpanded is flipped, so while
                        // it runs the section still reports its old state. The arrow image is
                        // changed on this holder directly so it updates without waiting for a
                        // rebind.
                        if (section.isExpanded) {
                            mSectionStateChangeListener.onSectionStateChanged(section, false);
                            section.isExpanded = false;
                            holder.memberOpen.setBackgroundResource(R.drawable.member_open);
                        } else {
                            mSectionStateChangeListener.onSectionStateChanged(section, true);
                            section.isExpanded = true;
                            holder.memberOpen.setBackgroundResource(R.drawable.member_close);
                                mItemClickListener.itemClicked(position);
                        }
                    }
                });

                break;
        }
    }

    private void initView(final ViewHolder holder, final int position) {
        // Every non-Section entry is cast to MemberInfo. If parenet is a ParentInfo the row is
        // bound as a parent, else if friend is non-null it is bound as a friend; an entry with
        // neither is not bound, so the holder keeps its previous content.
        final MemberInfo memberInfo = (MemberInfo) mDataArrayList.get(position);
        if(memberInfo.parenet instanceof ParentInfo){
            parentItem(holder,memberInfo,position);
        } else if(memberInfo.friend instanceof FriendsInfo){
            friendItem(holder,memberInfo,position);
        }
    }

    private void friendItem(final ViewHolder holder, MemberInfo memberInfo, final int position) {
        final FriendsInfo friendsInfo = memberInfo.friend;
        // The parent-only admin badge, more button and approval bar are hidden here, because a
        // recycled holder may have shown them for a parent row.
        holder.itemTextView.setText(friendsInfo.friendName);
        holder.adminIcon.setVisibility(View.GONE);
        holder.moreIcon.setVisibility(View.GONE);
        holder.memberParentToyAdd.setVisibility(View.GONE);
        holder.memberQuanXian.setVisibility(View.VISIBLE);
        holder.memberPhoneId.setText("机器人ID:"+friendsInfo.friendId);
        // Sets each face's rotation and visibility from the saved isFrontMode, so the rebind that
        // follows a flip shows the side the user turned to.
        animMember(friendsInfo.isFrontMode,holder);
        // A sex value of 0 selects the women's options and placeholder, and any other value the
        // men's. A null or empty URL skips Glide and sets the placeholder drawable directly.
        if(friendsInfo.friendSex==0){
            if (friendsInfo.friendHeadUrl != null && !friendsInfo.friendHeadUrl.isEmpty()) {
                Glide.with(mContext).load(friendsInfo.friendHeadUrl).apply(womenOptions).into(holder.headIcon);
            } else {
                holder.headIcon.setImageResource(R.drawable.friend_nv);
            }
        } else {
            if (friendsInfo.friendHeadUrl != null && !friendsInfo.friendHeadUrl.isEmpty()) {
                Glide.with(mContext).load(friendsInfo.friendHeadUrl).apply(manOptions).into(holder.headIcon);
            } else {
                holder.headIcon.setImageResource(R.drawable.friend_nan);
            }
        }
        // On the back face only the friend permission panel is visible; the parent panel is
        // hidden.
        if(friendsInfo.isFrontMode){
            refreshUIFront(holder);
        } else{
            holder.memberFriendBack.setVisibility(View.VISIBLE);
            holder.memberParentBack.setVisibility(View.GONE);
            refreshUIBack(holder);
        }

        // Tapping the card flips it to the back for admins; anyone else gets the noAdmin toast.
        // clearAnimation runs first, but the flip starts only if no other flip is running anywhere
        // in the list.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MyApp.s_isAdmin) {
                    holder.view.clearAnimation();
                    if(isAnimaEnd) {
                        isAnimaEnd = false;
                        initWaveAnimator(holder.view, holder, false,false);
                        friendsInfo.isFrontMode = false;
                    }
                } else {
                    Utils.showToast(mContext, noAdmin);
                }
            }
        });

        // The permission icon starts the same flip to the back, without the admin check.
        holder.memberQuanXian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.view.clearAnimation();
                if(isAnimaEnd) {
                    isAnimaEnd = false;
                    initWaveAnimator(holder.view, holder, false,false);
                    friendsInfo.isFrontMode = false;
                }
            }
        });
        // The back face flips the card to the front. The model flag is set just after the
        // animation starts, well before the rebind at its end reads it.
        holder.memberBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.view.clearAnimation();
                if(isAnimaEnd) {
                    isAnimaEnd = false;
                    initWaveAnimator(holder.view, holder, true,true);
                    friendsInfo.isFrontMode = true;
                }
            }
        });

        //权限修改
        holder.friendVideo.setChecked(friendsInfo.friendRights.video);
        // The checkboxes show the model's current rights, so a rebind after a refused tap restores
        // them.
        holder.friendVoice.setChecked(friendsInfo.friendRights.pushtalk);
        holder.friendSend.setChecked(friendsInfo.friendRights.file);
        // A CheckBox has already toggled itself when onClick runs, so each refused tap (no
        // network, or not admin) puts the box back to the model value. On success the model is
        // updated first, then the change is sent with a tag such as "4;video" for position 4.
        holder.friendVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!Utils.isNetworkAvaible(mContext)) {
                    ((CheckBox) v).setChecked(friendsInfo.friendRights.video);
                    Utils.showToast(mContext, mContext.getString(R.string.http_network_disconnect));
                    return;
                }
                if(!MyApp.s_isAdmin){
                    ((CheckBox) v).setChecked(friendsInfo.friendRights.video);
                    Utils.showToast(mContext, noAdmin);
                    return;
                }
                boolean isChecked = ((CheckBox) v).isChecked();
                friendsInfo.friendRights.video = isChecked;
                sendFriendsPermissionEvent(position, "video", friendsInfo.friendId, isChecked);
            }
        });
        // Same flow as video for the push-to-talk right, sent under the key "pushtalk".
        holder.friendVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.isNetworkAvaible(mContext)) {
                    ((CheckBox) v).setChecked(friendsInfo.friendRights.pushtalk);
                    Utils.showToast(mContext, mContext.getString(R.string.http_network_disconnect));
                    return;
                }
                if(!MyApp.s_isAdmin){
                    ((CheckBox) v).setChecked(friendsInfo.friendRights.pushtalk);
                    Utils.showToast(mContext, noAdmin);
                    return;
                }
                boolean isChecked = ((CheckBox) v).isChecked();
                friendsInfo.friendRights.pushtalk = isChecked;
                sendFriendsPermissionEvent(position, "pushtalk", friendsInfo.friendId, isChecked);
            }
        });
        // Same flow for the file-sending right, sent under the key "file".
        holder.friendSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.isNetworkAvaible(mContext)) {
                    ((CheckBox) v).setChecked(friendsInfo.friendRights.file);
                    Utils.showToast(mContext, mContext.getString(R.string.http_network_disconnect));
                    return;
                }
                if(!MyApp.s_isAdmin){
                    ((CheckBox) v).setChecked(friendsInfo.friendRights.file);
                    Utils.showToast(mContext,noAdmin);
                    return;
                }
                boolean isChecked = ((CheckBox) v).isChecked();
                friendsInfo.friendRights.file = isChecked;
                sendFriendsPermissionEvent(position, "file", friendsInfo.friendId, isChecked);
            }
        });
    }

    /**
     * Shows the back layout and hides the front; the caller decides which permission panel is
     * visible inside it.
     */
    private void refreshUIBack(ViewHolder holder) {
        holder.memberAhead.setVisibility(View.GONE);
        holder.memberBack.setVisibility(View.VISIBLE);
    }

    /**
     * The front face also hides both permission panels, so no back content stays visible in a
     * recycled row.
     */
    private void refreshUIFront(ViewHolder holder) {
        holder.memberAhead.setVisibility(View.VISIBLE);
        holder.memberFriendBack.setVisibility(View.GONE);
        holder.memberParentBack.setVisibility(View.GONE);
        holder.memberBack.setVisibility(View.GONE);
    }

    private void parentItem(final ViewHolder holder, final MemberInfo memberInfo, final int position) {
        final ParentInfo parentInfo = memberInfo.parenet;
        // This text is replaced a few lines below, because memberName is the same TextView.
        holder.itemTextView.setText(parentInfo.relationship);
        /**
         * 点击 关系列表，对家庭成员进行控制修改 ...
         */
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A parent may flip their own card without admin rights. The model is set to the
                // back side before the flip starts.
                if (MyApp.s_isAdmin || parentInfo.pid == MyApp.s_pid) {
                    holder.view.clearAnimation();
                    if (isAnimaEnd) {
                        parentInfo.isFrontMode = false;
                        isAnimaEnd = false;
                        initWaveAnimator(holder.view, holder, false, true);
                    }
                } else {
                    if(!MyApp.s_isAdmin) {
                        Utils.showToast(mContext, noAdmin);
                    }
                }
            }
        });
        // Restores the face state before the avatar and texts are bound.
        animMember(parentInfo.isFrontMode,holder);
        // Each known relationship string picks a matching default avatar; any other value,
        // including null, falls to slide_menu_portrait_defult.
        int iconRsId = 0;
        if("爸爸".equals(parentInfo.relationship) ){
            iconRsId = R.drawable.parentzone_father;
        } else if("妈妈".equals(parentInfo.relationship) ){
            iconRsId = R.drawable.parentzone_mother;
        } else if("爷爷".equals(parentInfo.relationship) ){
            iconRsId = R.drawable.parentzone_grandfa;
        } else if("奶奶".equals(parentInfo.relationship) ){
            iconRsId = R.drawable.parentzone_grandma;
        } else{
            iconRsId = R.drawable.slide_menu_portrait_defult;
        }
        // Built on each bind because the placeholder depends on the relationship. The same
        // drawable serves as placeholder and error image, and it is set directly when the URL is
        // null or empty.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .transform(new GlideCircleTransform(mContext))
                .placeholder(iconRsId)
                .error(iconRsId);
        if (parentInfo.iconUrl != null && !parentInfo.iconUrl.isEmpty()) {
            Glide.with(mContext).load(parentInfo.iconUrl).apply(options).into(holder.headIcon);
        } else {
            holder.headIcon.setImageResource(iconRsId);
        }

        // The row of the signed-in parent (pid equal to MyApp.s_pid) is labelled as mine and never
        // shows the more button. Other rows show it only when msgid is 0; a row with a non-zero
        // msgid is one that may be approved or rejected below.
        if(parentInfo.pid == MyApp.s_pid){
            holder.memberName.setText("(我)孩子的"+parentInfo.relationship);
            holder.moreIcon.setVisibility(View.GONE);
        } else{
            holder.memberName.setText( "孩子的"+parentInfo.relationship);
            holder.moreIcon.setVisibility(parentInfo.msgid !=0?View.GONE:View.VISIBLE);
        }
        holder.memberPhoneId.setText(parentInfo.phonenumber);
        // The admin badge follows isCurrentManager.
        holder.adminIcon.setVisibility(parentInfo.isCurrentManager?View.VISIBLE:View.GONE);
        // On the back face only the parent permission panel is visible.
        if(parentInfo.isFrontMode){
            refreshUIFront(holder);
        }else {
            holder.memberFriendBack.setVisibility(View.GONE);
            holder.memberParentBack.setVisibility(View.VISIBLE);
            refreshUIBack(holder);
        }
        /**
         * 点击权限图标，翻转显示家庭成员权限
         */
        holder.memberQuanXian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the card tap: admins, or the parent whose row this is.
                if (MyApp.s_isAdmin || parentInfo.pid == MyApp.s_pid) {
                    holder.view.clearAnimation();
                    if (isAnimaEnd) {
                        parentInfo.isFrontMode = false;
                        isAnimaEnd = false;
                        initWaveAnimator(holder.view, holder, false, true);
                    }
                } else {
                    if(!MyApp.s_isAdmin) {
                        Utils.showToast(mContext, noAdmin);
                    }
                }
            }
        });

        /**
         * 点击权限图片后的后置功能表...
         */
        holder.memberBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips back to the front. The model flag is set after the animation starts and
                // before the rebind at its end.
                holder.view.clearAnimation();
                if(isAnimaEnd) {
                    isAnimaEnd = false;
                    initWaveAnimator(holder.view, holder, true,true);
                    parentInfo.isFrontMode = true;
                }
            }
        });

        // Checkbox states are bound only when msgid is 0; for a non-zero msgid the boxes keep
        // whatever state the recycled holder had.
        if(parentInfo.msgid ==0){
            holder.parentChat. setChecked(parentInfo.right.isChat);
            holder.ParentDb.setChecked(parentInfo.right.isPlay);
            holder.ParentMoment.setChecked(parentInfo.right.isMoment);
            holder.ParentControl.setChecked(parentInfo.right.isControl);
        }
        // For the S1 robot model the moment and remote-control boxes are hidden.
        if(RobotModel.S1.equals(RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid)))){
            holder.ParentMoment.setVisibility(View.GONE);
            holder.ParentControl.setVisibility(View.GONE);
        }

        // Each parent checkbox refuses a tap in this order. First, a non-manager row with a
        // non-zero msgid flips the box back. Then no network, or no admin rights, resets the box
        // to the model value. Only after all three checks pass is the model changed and the right
        // sent under the key chat, play, recvpushmedia or remotecontrol.
        holder.parentChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 管理员才有权限
                if (!parentInfo.isCurrentManager && parentInfo.msgid !=0){
                    CheckBox tb = (CheckBox) v;
                    tb.setChecked(!tb.isChecked());
                    Utils.showToast(mContext, "对方还没有该权限");
                    return;
                }
                if(!Utils.isNetworkAvaible(mContext)) {
                    ((CheckBox) v).setChecked(parentInfo.right.isChat);
                    Utils.showToast(mContext, mContext.getString(R.string.http_network_disconnect));
                    return;
                }
                if(!MyApp.s_isAdmin){
                    ((CheckBox) v).setChecked(parentInfo.right.isChat);
                    Utils.showToast(mContext,noAdmin);
                    return;
                }
                boolean isChecked = ((CheckBox) v).isChecked();
                parentInfo.right.isChat = isChecked;
                sendPermissionEvent(position, "chat",parentInfo.pid, isChecked);
            }
        });
        // Same flow as chat for the play right, sent under the key "play".
        holder.ParentDb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!parentInfo.isCurrentManager && parentInfo.msgid !=0){
                    CheckBox tb = (CheckBox) v;
                    tb.setChecked(!tb.isChecked());
                    Utils.showToast(mContext, "对方还没有该权限");
                    return;
                }
                if(!Utils.isNetworkAvaible(mContext)) {
                    ((CheckBox) v).setChecked(parentInfo.right.isPlay);
                    Utils.showToast(mContext, mContext.getString(R.string.http_network_disconnect));
                    return;
                }
                if(!MyApp.s_isAdmin){
                    ((CheckBox) v).setChecked(parentInfo.right.isPlay);
                    Utils.showToast(mContext, noAdmin);
                    return;
                }
                boolean isChecked = ((CheckBox) v).isChecked();
                parentInfo.right.isPlay = isChecked;
                sendPermissionEvent(position, "play",parentInfo.pid, isChecked);
            }
        });
        // isMoment is sent under the key "recvpushmedia".
        holder.ParentMoment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!parentInfo.isCurrentManager && parentInfo.msgid !=0){
                    CheckBox tb = (CheckBox) v;
                    tb.setChecked(!tb.isChecked());
                    Utils.showToast(mContext, "对方还没有该权限");
                    return;
                }
                if(!Utils.isNetworkAvaible(mContext)) {
                    ((CheckBox) v).setChecked(parentInfo.right.isMoment);
                    Utils.showToast(mContext, mContext.getString(R.string.http_network_disconnect));
                    return;
                }
                if(!MyApp.s_isAdmin){
                    ((CheckBox) v).setChecked(parentInfo.right.isMoment);
                    Utils.showToast(mContext, noAdmin);
                    return;
                }
                boolean isChecked = ((CheckBox) v).isChecked();
                parentInfo.right.isMoment = isChecked;
                sendPermissionEvent(position, "recvpushmedia",parentInfo.pid, isChecked);
            }
        });
        // isControl is sent under the key "remotecontrol".
        holder.ParentControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!parentInfo.isCurrentManager && parentInfo.msgid !=0){
                    CheckBox tb = (CheckBox) v;
                    tb.setChecked(!tb.isChecked());
                    Utils.showToast(mContext, "对方还没有该权限");
                    return;
                }
                if(!Utils.isNetworkAvaible(mContext)) {
                    ((CheckBox) v).setChecked(parentInfo.right.isControl);
                    Utils.showToast(mContext, mContext.getString(R.string.http_network_disconnect));
                    return;
                }
                if(!MyApp.s_isAdmin){
                    ((CheckBox) v).setChecked(parentInfo.right.isControl);
                    Utils.showToast(mContext, noAdmin);
                    return;
                }
                boolean isChecked = ((CheckBox) v).isChecked();
                parentInfo.right.isControl = isChecked;
                sendPermissionEvent(position, "remotecontrol",parentInfo.pid, isChecked);
            }
        });
        // Each tap builds a new popup for this parent and stores it in popMenu. The popup is shown
        // at the bottom of the window, with the front face as the anchor view.
        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MyApp.s_isAdmin){
                    initPopMenu(parentInfo);
                    popMenu.showAtLocation(holder.memberAhead, Gravity.BOTTOM,0,0);
                } else{
                    Utils.showToast(mContext, noAdmin);
                }
            }
        });

        // On a non-manager row with a non-zero msgid, an admin sees the approve and reject bar in
        // place of the permission icon; every other row shows the icon.
        if(MyApp.s_isAdmin && parentInfo.msgid != 0 && !parentInfo.isCurrentManager){
            holder.memberParentToyAdd.setVisibility(View.VISIBLE);
            holder.memberQuanXian.setVisibility(View.GONE);
        } else{
            holder.memberParentToyAdd.setVisibility(View.GONE);
            holder.memberQuanXian.setVisibility(View.VISIBLE);
        }

        // Approve sends a confirm event with code 0 and reject sends code 1, each with the msgid
        // as its text tag. The list rebinds at once without waiting for a reply, so the bar stays
        // until the data behind the row changes.
        holder.memberParentApproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.isNetworkAvaible(mContext)) {
                    Utils.showToast(mContext,mContext.getString(R.string.http_network_disconnect));
                    return;
                }
                MyApp.getTcpService().sendConfirmEvent(parentInfo.msgid, 0,"" + parentInfo.msgid);
                notifyDataSetChanged();
            }
        });
        holder.memberParentReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.isNetworkAvaible(mContext)) {
                    Utils.showToast(mContext,mContext.getString(R.string.http_network_disconnect));
                    return;
                }
                MyApp.getTcpService().sendConfirmEvent(parentInfo.msgid, 1,"" + parentInfo.msgid);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets the resting pose of both faces without animating. The shown face sits at 0 degrees and
     * is visible; the hidden face sits at -180 degrees and is GONE.
     */
    private void animMember(boolean isFrontMode,ViewHolder holder) {
        if(isFrontMode){
            holder.memberAhead.setRotationY(0);
            holder.memberBack.setRotationY(-180);
            holder.memberAhead.setVisibility(View.VISIBLE);
            holder.memberBack.setVisibility(View.GONE);
        } else{
            holder.memberAhead.setRotationY(-180);
            holder.memberBack.setRotationY(0);
            holder.memberAhead.setVisibility(View.GONE);
            holder.memberBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rotates the whole row from 0 to 180 degrees about Y over 500 ms at a constant rate.
     * isFrontMode is the side to show after the flip, and isParent picks which permission panel
     * the back face shows.
     */
    private void initWaveAnimator(final View view, final ViewHolder holder, final boolean isFrontMode, final boolean isParent) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotationY", 0f, 180f);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // A flag per animation, so the faces are swapped only once: on the first frame past 90
            // degrees, when the card is edge-on. For example, with frames at 84 and 96 degrees the
            // swap happens at 96.
            public boolean hasFilped;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // 转过一半时切换正反面
                if (!hasFilped &&value > 90) {
                    hasFilped = true;
                    if(isFrontMode){
                        refreshUIFront(holder);
                    } else{
                        refreshUIBack(holder);
                        if(isParent){
                            holder.memberFriendBack.setVisibility(View.GONE);
                            holder.memberParentBack.setVisibility(View.VISIBLE);
                        } else {
                            holder.memberFriendBack.setVisibility(View.VISIBLE);
                            holder.memberParentBack.setVisibility(View.GONE);
                        }
                    }

                }
            }

        });
        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        set.setInterpolator(new LinearInterpolator());
        set.play(animator);
        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting rotation to 0 undoes the mirror image left by the 180-degree turn. The
                // rebind then redraws every row from its model flags, and only after that is
                // isAnimaEnd set so the next flip may start.
                view.setRotationY(0);
                notifyDataSetChanged();
                isAnimaEnd = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        set.start();

    }

    @Override
    public int getItemCount() {
        return mDataArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns a layout id as the view type, which onCreateViewHolder inflates directly.
        return isSection(position) ? VIEW_TYPE_SECTION : VIEW_TYPE_ITEM;
    }

    /**
     * Static, so every adapter instance shows the text written by the most recently built one.
     */
    private static String noAdmin;

    /**
     * Sends a friend right change as JSON such as {"tid":…,"fid":"123","rights":{"video":1}}, with
     * 1 or 0 for the checked state, plus a tag "position;permission" such as "2;video". On a
     * JSONException the stack trace is printed and nothing is sent.
     */
    void sendFriendsPermissionEvent(int position,String permission, String friendsId,boolean isCheck) {
        try {
            JSONObject tidFid = new JSONObject();
            tidFid.put("tid", Pref.getCurrentToyidWithPid(mContext, MyApp.s_pid));
            tidFid.put("fid", friendsId);
            JSONObject rights = new JSONObject();
            rights.put(permission, isCheck?1:0);
            tidFid.put("rights", rights);
            MyApp.getTcpService().sendFriendsPermissionEvent(tidFid.toString(),position+";"+permission);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parent rights use different field names from friends: "toyid" and "pid", with a boolean
     * value, for example {"toyid":…,"pid":7,"rights":{"chat":true}} with the tag "5;chat".
     */
    void sendPermissionEvent(int position,String permission, int pid,boolean isCheck) {
        try {
            JSONObject tidFid = new JSONObject();
            tidFid.put("toyid", Pref.getCurrentToyidWithPid(mContext, MyApp.s_pid));
            tidFid.put("pid", pid);
            JSONObject rights = new JSONObject();
            rights.put(permission, isCheck);
            tidFid.put("rights", rights);
            MyApp.getTcpService().sendPermissionEvent(tidFid.toString(),position+";"+permission);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by initPopMenu and read by the more-button listener; it is null until the first menu is
     * built.
     */
    public PopupWindow popMenu;
    public void initPopMenu(final ParentInfo parentInfo) {
        View menuView = LayoutInflater.from(mContext).inflate(R.layout.parentzone_popmenu_layout, null);
        TextView transferAuthority = (TextView) menuView.findViewById(R.id.parentzone_popmenu_tranfer_authority);
        TextView dismissRelationshipView = (TextView) menuView.findViewById(R.id.parentzone_popmenu_dismiss_relationship);
        // The popup fills the screen. It is focusable and touchable outside, with a background
        // drawable set, which PopupWindow needs on older platforms before touches outside it
        // dismiss it.
        popMenu = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popMenu.setOutsideTouchable(true);  //设置可以点击
        popMenu.setFocusable(true);
        popMenu.setBackgroundDrawable(new BitmapDrawable());
        popMenu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        transferAuthority.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network this returns before the dismiss at the end, so the menu stays
                // open.
                if(!Utils.isNetworkAvaible(mContext)) {
                    Utils.showToast(mContext,mContext.getString(R.string.http_network_disconnect));
                    return;
                }
                // Transfer needs a second confirmation: the positive button sends the transfer
                // event for the current robot and this parent's pid, and the negative button only
                // closes the dialog. The popup is dismissed right after the dialog is shown, not
                // after the choice.
                if(MyApp.s_isAdmin) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    TextView textView = new TextView(mContext);
                    textView.setText("该操作不可恢复！是否确定转让？");
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(18);
                    textView.setPadding(15,30,15,0);
                    builder.setView(textView);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MyApp.getTcpService().sendTransferAdminEvent(Pref.getCurrentToyidWithPid(mContext, MyApp.s_pid), parentInfo.pid);
                            dialog.dismiss();

                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    Utils.showToast(mContext, noAdmin);
                }
                popMenu.dismiss();
            }
        });

        dismissRelationshipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.isNetworkAvaible(mContext)) {
                    Utils.showToast(mContext,mContext.getString(R.string.http_network_disconnect));
                    return;
                }
                if(MyApp.s_isAdmin) {
                    // Unbinding is sent at once, with no confirmation dialog.
                    MyApp.getTcpService().sendUnbindParentToyEvent(Pref.getCurrentToyidWithPid(mContext, MyApp.s_pid), parentInfo.pid);
                } else {
                    Utils.showToast(mContext, noAdmin);
                }
                popMenu.dismiss();
            }
        });
        // A tap on the full-screen menu view that no option handles closes the popup.
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popMenu.dismiss();
            }
        });

    }
}
