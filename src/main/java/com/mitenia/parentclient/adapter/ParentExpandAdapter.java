/*
 * Shows each parent of the child as an expandable group whose children are that parent's authority
 * entries, with Volley portrait loading, approve and reject buttons, and per-authority checkboxes.
 * Both row builders read parentList by position and the isUserManager flag on every bind, so
 * setUserManager and setData take effect only on the next redraw. User actions do not change the
 * model here. They go out through MyApp.getTcpService() as confirm or permission events, or to the
 * AdapterCallback for the more button, and rows change only once new data is set and the list is
 * redrawn.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.ParentAuthority;
import com.mitenia.parentclient.entry.ParentInfo;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.ImgLoadSingleton;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.widget.AdapterCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentExpandAdapter extends BaseExpandableListAdapter {
    private LayoutInflater mInflater = null;
    private Context mContext = null;
    private List<ParentInfo> parentList = null;
    /**
     * When true, group rows offer approve and reject for entries with a message id, and child rows
     * show the authority checkboxes.
     */
    private boolean isUserManager;
    /**
     * Receives the more-button click as (groupPosition, TYPE_MORE). It may stay null, in which
     * case the click does nothing.
     */
    private AdapterCallback adapterCallback;
    /**
     * Action code passed to the callback when the more button is tapped.
     */
    public static final int TYPE_MORE = 1;
    ImageLoader imageLoader;

    public ParentExpandAdapter(Context context, List<ParentInfo> parents) {
        // The application context is stored and used for inflation, so the adapter does not keep
        // the caller's activity alive through these fields.
        mContext = context.getApplicationContext();
        this.mInflater = (LayoutInflater)mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.parentList = parents;
        imageLoader = ImgLoadSingleton.getInstance(context).getImageLoader();
    }

    public void setAdapterCallback(AdapterCallback adapterCallback) {
        this.adapterCallback = adapterCallback;
    }

    public void setUserManager(boolean userManager) {
        isUserManager = userManager;
    }

    public void setData(List<ParentInfo> data) {
        // Only the reference is swapped and nothing is redrawn until notifyDataSetChanged is
        // called. The list is read live by position, so later changes the caller makes to it show
        // on the next redraw.
        this.parentList = data;
    }

    @Override
    public int getGroupCount() {
        return this.parentList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each ParentInfo must carry a non-null authorities list, because its size is the child
        // count.
        return this.parentList.get(groupPosition).authorities.size();
    }

    @Override
    public ParentInfo getGroup(int groupPosition) {
        return this.parentList.get(groupPosition);
    }

    @Override
    public ParentAuthority getChild(int groupPosition, int childPosition) {
        return this.parentList.get(groupPosition).authorities.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so an id belongs to a slot, not to a
        // parent, and changes when rows move.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder holder;
        // A recycled view already carries its holder in the tag, so the findViewById lookups run
        // only once per inflated row.
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = mInflater.inflate(R.layout.parentzone_group_parent_item, parent, false);

            holder.mParentPortrait = (ImageView) convertView.findViewById(R.id.parentzone_parent_portrait);
            holder.mParentRelation = (TextView) convertView.findViewById(R.id.parentzone_parent_relation);
            holder.mParentPhoneNumber = (TextView) convertView.findViewById(R.id.parentzone_parent_phonenumber);
            holder.mManagerLabel = convertView.findViewById(R.id.parentzone_parent_manager_label);
            holder.mIsPendingApproval = (TextView) convertView.findViewById(R.id.parentzone_parent_pending_approval);

            holder.checkAuth = (Button) convertView.findViewById(R.id.parentzone_parent_check_authority);
            holder.approval = (TextView) convertView.findViewById(R.id.parentzone_parent_approval);
            holder.reject = (TextView) convertView.findViewById(R.id.parentzone_parent_reject);
            holder.more = (ImageButton) convertView.findViewById(R.id.ib_more);

            convertView.setTag(holder);

        } else {
            holder = (GroupViewHolder)convertView.getTag();
        }

        final ParentInfo parentInfo = parentList.get(groupPosition);
        // The generic portrait is used unless the relationship equals one of four known strings,
        // each of which picks its own drawable. That same id then serves as both the placeholder
        // and the error image.
        int defaultImageId = R.drawable.slide_menu_portrait_defult;
        if ("爸爸".equals(parentInfo.relationship))
            defaultImageId = R.drawable.parentzone_father;
        else if("妈妈".equals(parentInfo.relationship))
            defaultImageId = R.drawable.parentzone_mother;
        else if("爷爷".equals(parentInfo.relationship))
            defaultImageId = R.drawable.parentzone_grandfa;
        else if("奶奶".equals(parentInfo.relationship))
            defaultImageId = R.drawable.parentzone_grandma;
        // The default is set before any request, so a recycled row never keeps the previous
        // parent's photo while the new one loads.
        holder.mParentPortrait.setImageResource(defaultImageId);
        // A recycled holder may still have a request running for the row it showed before.
        // Cancelling it stops that late image from landing on this row.
        if (holder.portraitRequest != null) {
            holder.portraitRequest.cancelRequest();
            holder.portraitRequest = null;
        }
        // With an empty URL only the default drawable stays, and portraitRequest remains null for
        // the next bind.
        if (!TextUtils.isEmpty(parentInfo.iconUrl)) {
            holder.portraitRequest = imageLoader.get(parentInfo.iconUrl,
                    ImageLoader.getImageListener(holder.mParentPortrait,
                            defaultImageId,//默认图
                            defaultImageId)//失败图
            );
        }

        // The signed-in parent is marked in its relation text and never gets the more button.
        // Other parents get it only when their msgid is 0.
        if (parentInfo.pid == MyApp.s_pid) {
            holder.mParentRelation.setText("(我)孩子的" +parentInfo.relationship);
            holder.more.setVisibility(View.GONE);
        } else {
            holder.mParentRelation.setText("孩子的" +parentInfo.relationship);
            holder.more.setVisibility(parentInfo.msgid != 0 ? View.GONE : View.VISIBLE);
        }

        holder.mParentPhoneNumber.setText(parentInfo.phonenumber);

        holder.mManagerLabel.setVisibility(parentInfo.isCurrentManager?View.VISIBLE:View.GONE);
        // The pending label is hidden for the current manager even when isPendingApproval is set.
        holder.mIsPendingApproval.setVisibility(!parentInfo.isCurrentManager && parentInfo.isPendingApproval ? View.VISIBLE : View.GONE);

        holder.checkAuth.setVisibility(parentInfo.hasBeenApprovaled ? View.VISIBLE : View.GONE);

        // Approve and reject share one condition: the viewer is a manager, the entry's msgid is
        // non-zero, and the entry is not the current manager.
        holder.approval.setVisibility(isUserManager && parentInfo.msgid != 0 && !parentInfo.isCurrentManager ?
                View.VISIBLE : View.GONE);
        holder.reject.setVisibility(isUserManager && parentInfo.msgid != 0 && !parentInfo.isCurrentManager ?
                View.VISIBLE : View.GONE);

        holder.checkAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Listeners are reassigned on every bind, so a recycled row acts on the parentInfo it now
        // shows rather than the one it was created for.
        holder.reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reject sends code 1 with the msgid as both the id and, as a string, the tag.
                // Approval below sends code 0 in the same form.
                MyApp.getTcpService().sendConfirmEvent(parentInfo.msgid, 1, "" + parentInfo.msgid);
            }
        });

        holder.approval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MyApp.getTcpService().sendConfirmEvent(parentInfo.msgid, 0, "" + parentInfo.msgid);
            }
        });

        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read at click time, so a callback set after binding still
                // receives the click.
                if (adapterCallback != null) {
                    adapterCallback.callBack(groupPosition, TYPE_MORE);
                }
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, 
            View convertView, ViewGroup parent) {        
        final ParentAuthority authority = parentList.get(groupPosition).authorities.get(childPosition);

        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = mInflater.inflate(R.layout.parentzone_child_authority_item, parent, false);
            holder.mAuthTypeIcon = (ImageView) convertView.findViewById(R.id.parentzone_parent_authority_type_icon);
            holder.mAuthTypeText = (TextView) convertView.findViewById(R.id.parentzone_parent_authority_type_text);
            holder.mAuthOpenLabel = (ImageView) convertView.findViewById(R.id.parentzone_parent_authority_open_label);
            holder.mIsPendingApproval = (TextView) convertView.findViewById(R.id.parentzone_parent_authority_pending_approval);
            holder.mAuthCheckBox = (CheckBox) convertView.findViewById(R.id.parentzone_parent_authority_checkbox);
            holder.mApplyAuthority = (Button) convertView.findViewById(R.id.parentzone_parent_authority_apply_btn);
            convertView.setTag(holder);
        } else {
            
            holder = (ChildViewHolder)convertView.getTag();
        }

        holder.mAuthTypeText.setText(authority.authorityName);

        // Managers always see dark text. Other users see dark text only for approved authorities
        // and grey text for the rest.
        if (isUserManager) {
            holder.mAuthTypeText.setTextColor(Color.parseColor("#333333"));
        } else {
            if (authority.hasBeenApprovaled)
                holder.mAuthTypeText.setTextColor(Color.parseColor("#333333"));
            else
                holder.mAuthTypeText.setTextColor(Color.parseColor("#999999"));
        }

        final ParentInfo parentInfo = parentList.get(groupPosition);

        holder.mAuthOpenLabel.setImageResource(authority.hasBeenApprovaled?
                R.drawable.parentzone_authority_open : R.drawable.parentzone_authority_close);
        // The pending label and the checkbox are shown only to managers.
        holder.mIsPendingApproval.setVisibility(isUserManager && authority.isPendingApproval?View.VISIBLE:View.GONE);
        holder.mAuthCheckBox.setVisibility(isUserManager ?
                View.VISIBLE : View.GONE);
        // The checked state is reset from the model on each bind. A tap whose change never reaches
        // the model therefore reverts on the next redraw.
        holder.mAuthCheckBox.setChecked(authority.hasBeenApprovaled);
        holder.mApplyAuthority.setVisibility(isUserManager ||
                                    authority.hasBeenApprovaled ? View.GONE : View.GONE);

        // A CheckBox toggles before its click listener runs, so isChecked() is the state the user
        // just asked for, and that value is sent as the new permission.
        holder.mAuthCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox)v;
                DLog.e("" + cb.isChecked());
                Log.d("toast", "user="+parentInfo.isCurrentManager);
                sendPermissionEvent(groupPosition, childPosition, cb.isChecked());
            }
        });

        return convertView;
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    private class ChildViewHolder {
        ImageView mAuthTypeIcon;
        TextView mAuthTypeText;
        ImageView mAuthOpenLabel;
        TextView mIsPendingApproval;
        CheckBox mAuthCheckBox;
        Button mApplyAuthority;
    }
    
    private class GroupViewHolder {
        ImageView mParentPortrait;
        TextView mParentRelation;
        TextView mParentPhoneNumber;
        View mManagerLabel;
        TextView mIsPendingApproval;
        Button checkAuth;
        TextView approval;
        TextView reject;
        ImageButton more;
        ImageLoader.ImageContainer portraitRequest;
    }

    /**
     * Builds {"toyid":…, "pid":…, "rights":{type:value}} for one authority and sends it with a
     * "group,child" tag; for example, group 2, child 1 gives the tag "2,1". If a JSONException
     * occurs, it is only printed and nothing is sent.
     */
    void sendPermissionEvent(int groupPosition, int childPosition, boolean isChecked) {
        try {
            JSONObject contentObj = new JSONObject();
            // The toy id is read from preferences keyed by the signed-in parent's pid. The "pid"
            // field, by contrast, is the parent whose right is being changed.
            contentObj.put("toyid", Pref.getCurrentToyidWithPid(mContext, MyApp.s_pid));
            contentObj.put("pid", parentList.get(groupPosition).pid);
            JSONObject rightsObj = new JSONObject();

            String authorityStr = parentList.get(groupPosition).authorities.get(childPosition).type;
            // The "record" right is numeric: checked sends 3 and unchecked sends 0. Every other
            // type is sent as a boolean.
            if (authorityStr.equals("record")) {
                rightsObj.put(authorityStr, isChecked ? 3 : 0);
            } else {
                rightsObj.put(authorityStr, isChecked);
            }
            contentObj.put("rights", rightsObj);

            MyApp.getTcpService().sendPermissionEvent(contentObj.toString(), "" +
                    groupPosition + ","+ childPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
