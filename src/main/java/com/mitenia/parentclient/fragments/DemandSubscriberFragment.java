/*
 * Base for on-demand media pages that keep favourite state in step across sibling instances and
 * report send results with toasts. When the visible page gets a successful favourite result, it
 * flips the item's flag, refreshes its list and broadcasts the new value. Hidden instances receive
 * that broadcast, update their copy of the media found by id and mark themselves changed.
 * Subclasses supply lookup by position and by id plus the list refresh. The receiver is registered
 * in onCreate and unregistered in onDestroy, both through the activity.
 */
package com.mitenia.parentclient.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.mitenia.parentclient.base.SubscriberFragment;
import com.mitenia.parentclient.entry.DemandMedia;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.TempCache;
import com.mitenia.tcp.ParentSendControlcmdEvent;
import com.mitenia.tcp.ParentSendFavouriteClickEvent;

//只在页面可见时处理发送结果事件
public abstract class DemandSubscriberFragment extends SubscriberFragment {
    private static final String NOTIFY_FAVORITE_CHANGED = "demand_favorite_changed";
    /**
     * Set by the receiver when a hidden page's data was updated from a broadcast; subclasses in
     * this package can read it through the accessors.
     */
    private boolean mIsFavoriteChanged;
    boolean isFavoriteChanged() {
        return mIsFavoriteChanged;
    }

    void setFavoriteChanged(boolean favoriteChanged) {
        mIsFavoriteChanged = favoriteChanged;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NOTIFY_FAVORITE_CHANGED);
        // Each instance registers its own receiver with the activity, so every live page hears
        // every favourite change.
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This must pair with the registration in onCreate, because unregistering a receiver that
        // was never registered throws.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DLog.p(getClass().toString(), "onReceive, "+action);
            if (action.equals(NOTIFY_FAVORITE_CHANGED)) {
                // The sending page is visible, so it skips its own broadcast and only hidden pages
                // update. A missing mediaId reads as -1 and a missing isFavorite as 0.
                if (!getUserVisibleHint()) {
                    DemandMedia media = getMediaById(intent.getIntExtra("mediaId", -1));
                    if (media != null) {
                        media.isfavourite = intent.getIntExtra("isFavorite", 0);
                        setFavoriteChanged(true);
                    }
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page clears the flag, so later control results are not toasted until the
        // flag is set again.
        TempCache.isDemand = false;
    }

    public void onEventMainThread(ParentSendControlcmdEvent event) {
        if(!getUserVisibleHint()){
            return;
        }
        if (TempCache.isDemand) {
            if(event.mEid == 0){
                Toast.makeText(getActivity(), "点播已发送", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getActivity(), "发送点播失败 "+event.mEmsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onEventMainThread(ParentSendFavouriteClickEvent event) {
        if(!getUserVisibleHint()){
            return;
        }
        try{
            // The tag holds two numbers joined by an underscore: the first locates the clicked
            // item and the second is its media id. For example, tag 3_42 looks up item 3 and
            // broadcasts media id 42.
            String[] ret_data = event.mTag.split("_");
            DemandMedia media = getClickMedia(Integer.parseInt(ret_data[0]));
            if (event.mEid == 0) {
                // The flag still holds its value from before the request, so 0 here means the item
                // has just been added to favourites.
                if(media.isfavourite == 0){
                    Toast.makeText(getActivity(), "已收藏", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), "已取消收藏", Toast.LENGTH_SHORT).show();
                }
                media.isfavourite = media.isfavourite == 0 ? 1 : 0;
                notifyDataSetChanged();

                Intent intent = new Intent();
                intent.setAction(NOTIFY_FAVORITE_CHANGED);
                intent.putExtra("mediaId", Integer.parseInt(ret_data[1]));
                intent.putExtra("isFavorite", media.isfavourite);
                getActivity().sendBroadcast(intent);
            } else {
                if(media.isfavourite == 0){
                    Toast.makeText(getActivity(), "收藏失败", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), "取消收藏失败", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (NumberFormatException e) {
            // A tag part that is not a number, or a null tag or media, ends the handler here with
            // only a stack trace.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * If this returns null, the handler above falls into its NullPointerException catch.
     */
    abstract DemandMedia getClickMedia(int page);

    abstract DemandMedia getMediaById(int mediaId);

    abstract void notifyDataSetChanged();

}
