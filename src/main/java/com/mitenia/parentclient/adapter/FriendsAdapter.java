/*
 * Lists friends with three permission switches each: video, push-to-talk and file. Rows are reused
 * through a ViewHolder kept in the view tag. When an administrator changes a switch, the friend's
 * rights object is updated at once and a JSON permission event is handed to the TCP service. When
 * the user is not an administrator, the switch is reset and a toast is shown. Each friend's
 * isFrontMode flag chooses whether the info face or the rights face of the row is showing.
 */
package com.mitenia.parentclient.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.FriendRights;
import com.mitenia.parentclient.entry.FriendsInfo;
import com.mitenia.parentclient.util.ImgLoadSingleton;
import com.mitenia.parentclient.util.Pref;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsAdapter extends BaseAdapter {

    private List<FriendsInfo> list;
    private Context context;
    public FriendsAdapter(Context c, List<FriendsInfo> List){
        context = c;
        list = List;
    }

    /**
     * Same as the two-argument constructor; the activity argument is not stored.
     */
    public FriendsAdapter(Context c, List<FriendsInfo> List, Activity act){
        context = c;
        list = List;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int pos, View view, final ViewGroup viewGroup) {

        final ViewHolder mViewHoder;
        final View itemView;
        // A new row is inflated and its child views are looked up once; a reused row takes them
        // back from its tag.
        if (view == null){
            mViewHoder = new ViewHolder();
            itemView = LayoutInflater.from(context).inflate(R.layout.inter_friends_list_item, viewGroup, false);
            mViewHoder.frontView=  itemView.findViewById(R.id.friend_info_front_view);
            mViewHoder.backView = itemView.findViewById(R.id.friend_auth_back_view);
            mViewHoder.statusImageView = (ImageView)itemView.findViewById(R.id.status_image);
            mViewHoder.headImageView = (ImageView)itemView.findViewById(R.id.friend_head_image);
            mViewHoder.nameTextView =(TextView)itemView.findViewById(R.id.friendname_textview);
            mViewHoder.friendIDView = (TextView)itemView.findViewById(R.id.friendid_textview);
            mViewHoder.morepowerView = (ImageView)itemView.findViewById(R.id.more_power);
            mViewHoder.videopowerView = (CheckBox)itemView.findViewById(R.id.video_power_check);
            mViewHoder.voicepowerView = (CheckBox)itemView.findViewById(R.id.voice_power_check);
            mViewHoder.sendpowerView = (CheckBox)itemView.findViewById(R.id.send_power_check);

            itemView.setTag(mViewHoder);
        } else {
            itemView = view;
            mViewHoder = (ViewHolder) itemView.getTag();
        }

        final FriendsInfo friendsInfo = list.get(pos);

        // A sex value other than 0 uses the male placeholder, so every bind loads an image.
        if (friendsInfo.friendSex == 0){
            ImgLoadSingleton.getInstance(context).loadRemoteImage(mViewHoder.headImageView, friendsInfo.friendHeadUrl,  "", R.drawable.friend_nv);
        }else{
            ImgLoadSingleton.getInstance(context).loadRemoteImage(mViewHoder.headImageView, friendsInfo.friendHeadUrl, "", R.drawable.friend_nan);
        }

        mViewHoder.nameTextView.setText(friendsInfo.friendName);
        mViewHoder.friendIDView.setText("机器人ID:"+friendsInfo.friendId);
        // Checkbox states are set from the model on every bind, so a reused row never keeps
        // another friend's switches.
        mViewHoder.videopowerView.setChecked(friendsInfo.friendRights.video);
        mViewHoder.voicepowerView.setChecked(friendsInfo.friendRights.pushtalk);
        mViewHoder.sendpowerView.setChecked(friendsInfo.friendRights.file);

        // Listeners are replaced on every bind so that they capture this row's friend and
        // position, not those of the item the view showed before.
        mViewHoder.videopowerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MyApp.s_isAdmin){
                    ((CheckBox)view).setChecked(friendsInfo.friendRights.video);
                    Toast.makeText(context, R.string.you_are_not_admin, Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean power = ((CheckBox)view).isChecked();
                // The model changes before the event is sent, so the row shows the new state even
                // before any reply.
                friendsInfo.friendRights.video = power;
                sendFriendsPermissionEvent(pos, "video", friendsInfo.friendId, power);
            }
        });

        mViewHoder.voicepowerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MyApp.s_isAdmin){
                    ((CheckBox)view).setChecked(friendsInfo.friendRights.pushtalk);
                    Toast.makeText(context, R.string.you_are_not_admin, Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean power = ((CheckBox)view).isChecked();
                friendsInfo.friendRights.pushtalk = power;
                sendFriendsPermissionEvent(pos, "pushtalk", friendsInfo.friendId, power);
            }
        });

        mViewHoder.sendpowerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MyApp.s_isAdmin){
                    ((CheckBox)view).setChecked(friendsInfo.friendRights.file);
                    Toast.makeText(context, R.string.you_are_not_admin, Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean power = ((CheckBox)view).isChecked();
                friendsInfo.friendRights.file = power;
                sendFriendsPermissionEvent(pos, "file", friendsInfo.friendId, power);
            }
        });

        FriendRights friendRights = friendsInfo.friendRights;
        // The status icon is off only when all three rights are false; any single granted right
        // shows it as on.
        if (friendRights.pushtalk==false && friendRights.file==false && friendRights.video ==false ){
            mViewHoder.statusImageView.setImageResource(R.drawable.power_status_off);
        }else{
            mViewHoder.statusImageView.setImageResource(R.drawable.power_status_on);
        }

        // Sets rotation and visibility for both faces in each branch, because a reused row may
        // have been left flipped the other way.
        if (friendsInfo.isFrontMode == true){
            mViewHoder.frontView.setRotationY(0);
            mViewHoder.backView.setRotationY(-180);
            mViewHoder.frontView.setVisibility(View.VISIBLE);
            mViewHoder.backView.setVisibility(View.GONE);
        }else {
            mViewHoder.frontView.setRotationY(-180);
            mViewHoder.backView.setRotationY(0);
            mViewHoder.frontView.setVisibility(View.GONE);
            mViewHoder.backView.setVisibility(View.VISIBLE);
        }


        return itemView;
    }

    /**
     * Builds {"tid": current toy id for the current pid, "fid": friend id, "rights": {controlkey:
     * 1 or 0}}; enabling video sends "rights":{"video":1}. The extra string passed with it is
     * position and key joined by ";", e.g. "2;video".
     */
    void sendFriendsPermissionEvent(int position, String controlkey, String fid, boolean value){
        try{
            JSONObject json = new JSONObject();
            json.put("tid", Pref.getCurrentToyidWithPid(context, MyApp.s_pid));
            json.put("fid", fid);

            JSONObject json2=new JSONObject();
            json2.put(controlkey, value?1:0);
            json.put("rights", json2);

            MyApp.getTcpService().sendFriendsPermissionEvent(json.toString(), position+";"+controlkey);
        }catch (JSONException e){
            // A JSON error is only printed, and no event is sent.
            e.printStackTrace();
        }
    }

    /**
     * Holds a row's child views so they are looked up once per inflated view rather than on every
     * bind.
     */
    public static class ViewHolder{
        public View frontView;
        public CheckBox videopowerView;
        public CheckBox voicepowerView;
        public CheckBox sendpowerView;
        public View backView;
        public ImageView statusImageView;
        public ImageView headImageView;
        public TextView nameTextView;
        public TextView friendIDView;
        public ImageView morepowerView;
    }
}
