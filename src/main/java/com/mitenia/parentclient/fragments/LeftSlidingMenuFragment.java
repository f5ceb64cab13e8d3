/*
 * Side navigation menu for the parent app. It shows the current toy's name and portrait,
 * highlights one of nine menu entries and turns clicks into navigation. A click maps its view id
 * to the shared index field. refreshSlideMenu uses that index to mark the selected entry, and
 * switchFragment uses it to swap the content of the hosting MainActivity (indexes 0 to 3) or to
 * start a separate page for most of the others. Toy data comes from MyApp and Pref, keyed by the
 * current parent id MyApp.s_pid. Between onStart and onStop the fragment is subscribed to
 * EventBus, and a parents-list reply received there sets the static remote-control flag for this
 * parent.
 */
package com.mitenia.parentclient.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.FriendsManageActivity;
import com.mitenia.parentclient.activity.HabitPage;
import com.mitenia.parentclient.activity.MainActivity;
import com.mitenia.parentclient.activity.ParentZonePage;
import com.mitenia.parentclient.activity.PersonalInfoPage;
import com.mitenia.parentclient.activity.SettingsPage;
import com.mitenia.parentclient.activity.ToyInfoPage;
import com.mitenia.parentclient.activity.ToyManagePage;
import com.mitenia.parentclient.activity.ToyRemoteControlPage;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.ParentInfo;
import com.mitenia.parentclient.entry.ToyInfo;
import com.mitenia.parentclient.util.ImgLoadSingleton;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.tcp.ParentGetParentsListEvent;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeftSlidingMenuFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "LeftSlidingMenuFragment";

    private ImageView mPortraitView;
    private TextView mNameView;

    private View mainItem;
    private View interactionItem;
    private View ondemandItem;
    private View learnItem;
    private View parentsZoneItem;
    private View habitItem;
    private View appAuthorityItem;
    private View remoteControlItem;
    private View friendsManageItem;

    /**
     * Selected menu position: 0 to 8 for the nine entries, -1 for none. Its default of 0 means the
     * first entry is highlighted when the view is first built.
     */
    int index;
    /**
     * Static, so it is shared by every instance of this fragment. It is set from the rights of the
     * entry whose pid equals MyApp.s_pid in a parents-list reply, and it stays false until such a
     * reply arrives.
     */
    private static boolean parentAuthority ;

    private View addToyView;
    private View toyManageView;
    private View setToyView;
    private View settingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_left_fragment, container, false);

        mPortraitView = (ImageView) view.findViewById(R.id.slide_child_portrait);
        mNameView = (TextView) view.findViewById(R.id.slide_child_name);

        // Each of the nine menu entries and the four bottom buttons routes clicks to onClick,
        // which tells them apart by view id.
        mainItem = view.findViewById(R.id.mainLayout);
        mainItem.setOnClickListener(this);
        interactionItem = view.findViewById(R.id.interactionLayout);
        interactionItem.setOnClickListener(this);
        ondemandItem = view.findViewById(R.id.ondemandLayout);
        ondemandItem.setOnClickListener(this);
        learnItem = view.findViewById(R.id.learnLayout);
        learnItem.setOnClickListener(this);
        parentsZoneItem = view.findViewById(R.id.parentszoneLayout);
        parentsZoneItem.setOnClickListener(this);
        habitItem = view.findViewById(R.id.habitLayout);
        habitItem.setOnClickListener(this);
        appAuthorityItem = view.findViewById(R.id.appauthorityLayout);
        appAuthorityItem.setOnClickListener(this);
        remoteControlItem = view.findViewById(R.id.remotecontrol);
        remoteControlItem.setOnClickListener(this);
        friendsManageItem = view.findViewById(R.id.friendsmanage);
        friendsManageItem.setOnClickListener(this);

        settingView = view.findViewById(R.id.slide_menu_bottom_setting);
        settingView.setOnClickListener(this);
        addToyView = view.findViewById(R.id.slide_menu_bottom_addtoy);
        addToyView.setOnClickListener(this);
        setToyView = view.findViewById(R.id.slide_menu_bottom_set);
        setToyView.setOnClickListener(this);
        toyManageView = view.findViewById(R.id.slide_menu_bottom_toymanage);
        toyManageView.setOnClickListener(this);

        // The current toy id is stored per parent. With none (null or empty) only the add-toy
        // button is made visible, otherwise only the set button; the other keeps whatever
        // visibility the layout gives it.
        String id = Pref.getCurrentToyidWithPid(getActivity(),MyApp.s_pid);
        Log.d("Test","ToyId = " + id);
        if (TextUtils.isEmpty(id)) {
            addToyView.setVisibility(View.VISIBLE);
        } else {
            setToyView.setVisibility(View.VISIBLE);
        }

        // Applies the highlight for the current index, so right after creation the main entry
        // (index 0) is selected.
        refreshSlideMenu();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered with priority 2 in onStart and removed in onStop, so parents-list replies are
        // handled only while the fragment is started. EventBus delivers methods named
        // onEventMainThread on the UI thread.
        EventBus.getDefault().register(this, 2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows or hides the parent-zone dot from the stored flag for the current toy and parent;
        // the pid is turned into a string by concatenation.
        setMenuNotification(Pref.getParentZoneNotify(getActivity(), Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid), MyApp.s_pid + ""));
        refreshToyInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Requests the parents list for the current toy, then fills the name and portrait from
     * MyApp.curToyinfo(). It needs the views from onCreateView and an attached activity, because
     * the friends-manage entry is looked up again through the activity's view tree.
     */
    public void refreshToyInfo() {
        String toyid = Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid);
        // 获取亲友信息列表
        MyApp.getTcpService().getParentsList(toyid);
        mNameView.setText(MyApp.curToyinfo().name);
        setToyIcon(MyApp.curToyinfo());
        getActivity().findViewById(R.id.friendsmanage).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // 切换主页面
        index = -1;
        // index is reset to -1 first, so buttons that open a page directly (settings, add toy, toy
        // manage) clear every highlight in refreshSlideMenu and are skipped by switchFragment.
        // Example: tapping the habit entry sets index 5, selects habitItem and starts HabitPage.
        switch (v.getId()) {
            case R.id.head_portrait_view:
                startActivity(new Intent(getActivity(), PersonalInfoPage.class));
                break;
            case R.id.mainLayout:
                index = 0;
                break;
            case R.id.interactionLayout:
                index = 1;
                break;
            case R.id.ondemandLayout:
                index = 2;
                break;
            case R.id.learnLayout:
                index = 3;
                break;
            case R.id.parentszoneLayout:
                index = 4;
                // Tapping the parent zone re-reads its notification flag so the dot matches the
                // stored state.
                setMenuNotification(Pref.getParentZoneNotify(getActivity(), Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid), MyApp.s_pid + ""));
                break;
            case R.id.habitLayout:
                index = 5;
                break;
            case R.id.appauthorityLayout:
                index = 7;
                break;
            case R.id.remotecontrol:
                index =6;
                break;
            case R.id.friendsmanage:
                index = 8;
                break;

            case R.id.slide_menu_bottom_setting:
                startActivity(new Intent(getActivity(), SettingsPage.class));
                break;
            case R.id.slide_menu_bottom_addtoy:
                Intent intent = new Intent(getActivity(), ToyInfoPage.class);
                // ToyInfoPage receives enter_byhand = true when it is opened from the add-toy
                // button.
                intent.putExtra("enter_byhand", true);
                startActivity(intent);
                break;
            case R.id.slide_menu_bottom_toymanage:
                startActivity(new Intent(getActivity(), ToyManagePage.class));
                break;
            case R.id.slide_menu_bottom_set:

                break;
            default:
                break;
        }
        // Highlighting runs before navigation, so the menu already shows the new selection when
        // the content or page changes.
        refreshSlideMenu();
        switchFragment(index);
    }

    /**
     * 切换
     */
    private void switchFragment(int index) {
        // Does nothing when detached or when index is negative (no menu entry chosen).
        if (getActivity() == null || index < 0) {
            return;
        }
        // Indexes 0 to 3 stay inside the host: the cast requires the hosting activity to be
        // MainActivity, whose switchContent receives the same index.
        if (index <= 3) {
            MainActivity fca = (MainActivity) getActivity();
            fca.switchContent(index);
        } else if (index == 4) {
            startActivity(new Intent(getActivity(), ParentZonePage.class));
        } else if (index == 5) {
            startActivity(new Intent(getActivity(), HabitPage.class));
        }else if(index == 6){
            startActivity(new Intent(getActivity(), ToyRemoteControlPage.class));
        }else if (index == 7) {
        }else if(index == 8){
            Intent intent = new Intent(getActivity(), FriendsManageActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 刷新侧滑界面
     */
    public void refreshSlideMenu() {
        // All entries are cleared first so at most one stays selected; an index outside 0 to 8
        // leaves none selected.
        cancelAllItems();
        switch (index) {
            case 0:
                mainItem.setSelected(true);
                break;
            case 1:
                interactionItem.setSelected(true);
                break;
            case 2:
                ondemandItem.setSelected(true);
                break;
            case 3:
                learnItem.setSelected(true);
                break;
            case 4:
                parentsZoneItem.setSelected(true);
                break;
            case 5:
                habitItem.setSelected(true);
                break;
            case 6:
                remoteControlItem.setSelected(true);
                break;
            case 7:
                appAuthorityItem.setSelected(true);
                break;
            case 8:
                friendsManageItem.setSelected(true);
                break;
            default:
                break;
        }
    }

    public void cancelAllItems() {
        mainItem.setSelected(false);
        interactionItem.setSelected(false);
        ondemandItem.setSelected(false);
        learnItem.setSelected(false);
        parentsZoneItem.setSelected(false);
        habitItem.setSelected(false);
        appAuthorityItem.setSelected(false);
        remoteControlItem.setSelected(false);
        friendsManageItem.setSelected(false);
    }

    /**
     * Lets the host set the highlighted entry without starting any navigation.
     */
    public void setCurrent(int index) {
        this.index = index;
        refreshSlideMenu();
    }

    public void setToyIcon(ToyInfo minfo) {
        // The default drawable depends on sex: 0 gives friend_nv and any other value gives
        // friend_nan. A null or empty picurl shows that default.
        int defToyIconId;
        if ( minfo.sex == 0) {
            defToyIconId = R.drawable.friend_nv;
        } else {
            defToyIconId = R.drawable.friend_nan;
        }

        if (minfo.picurl != null && minfo.picurl.length() > 0) {
            // A picurl containing "http" is fetched through the shared Volley ImageLoader, which
            // shows the default while loading and on error and decodes the image at most 2000 by
            // 2000.
            if (minfo.picurl.contains("http")) {
                ImageLoader loader = ImgLoadSingleton.getInstance(getActivity()).getImageLoader();
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(mPortraitView, defToyIconId, defToyIconId);
                loader.get(minfo.picurl, listener, 2000, 2000);
            } else {
                // Any other non-empty picurl is read as a local file path; if the file is absent
                // or cannot be decoded, the view keeps its previous image.
                File picFile = new File(minfo.picurl);
                if (picFile.exists()) {
                    Bitmap bm = BitmapFactory.decodeFile(minfo.picurl);
                    if (bm != null) {
                        mPortraitView.setImageBitmap(bm);
                    }
                }
            }
        } else {
            mPortraitView.setImageResource(defToyIconId);
        }
    }

    /**
     * true shows the dot on the parent-zone entry, false hides it with GONE so it takes no space.
     */
    public void setMenuNotification(boolean flag) {
        View notifyView = parentsZoneItem.findViewById(R.id.notification_point);
        int vis;
        if (flag) {
            vis = View.VISIBLE;
        } else {
            vis = View.GONE;
        }
        notifyView.setVisibility(vis);
    }

    /**
     * Parses mDesc as a JSON array of parent objects, each needing an int pid and a rights object.
     * Example: with MyApp.s_pid 7, an entry {"pid":7,"rights":{"remotecontrol":true}} sets
     * parentAuthority to true; entries for other pids or without the key leave it unchanged.
     */
    public void onEventMainThread(ParentGetParentsListEvent pEvent) {
        try {
            JSONArray parentjArray = new JSONArray(pEvent.mDesc);
            int numfriends = parentjArray.length();
            for (int i = 0; i < numfriends; i++) {
                JSONObject parentjobj = parentjArray.getJSONObject(i);
                ParentInfo parentInfo = new ParentInfo();
                parentInfo.pid = parentjobj.getInt("pid");
                // getJSONObject throws when rights is absent, and the catch then ends the loop, so
                // later entries are not examined.
                JSONObject parentRights = parentjobj.getJSONObject("rights");
                if ((parentInfo.pid == MyApp.s_pid)&&(parentRights.has("remotecontrol"))) {
                    Log.d("quanxian","remotecontrol======---"+parentRights.getBoolean("remotecontrol"));
                    parentAuthority = parentRights.getBoolean("remotecontrol");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



}
