/*
 * Shows the chat's picture messages full screen, one per page of a swipeable pager. onCreate loads
 * messages from the local database for the current pid and toy, keeps the type-2 messages whose
 * files exist on disk, and opens at the one whose _id came in the intent. The adapter reads only
 * that filtered list, so pager positions index listPic. A menu overlay offers share, save and
 * cancel, and the pager's locked state survives activity recreation.
 */
package com.mitenia.parentclient.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.torriro.photoview.HackyViewPager;
import com.torriro.photoview.PhotoView;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.TalkMsg;
import com.mitenia.parentclient.util.ImgLoadSingleton;
import com.mitenia.parentclient.util.OpenSqliteHelper;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.wxapi.WxOpenControll;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewActivity extends Activity {

    /**
     * list holds everything loaded from the database. listPic holds only the pictures actually
     * shown.
     */
    private List<TalkMsg> list = new ArrayList<TalkMsg>();
    private List<TalkMsg> listPic = new ArrayList<TalkMsg>();
    private ViewPager mViewPager;
    private SamplePagerAdapter adapter;
    /**
     * Id of the message to open first. With the default -1, or when no kept picture matches,
     * currentPosition stays 0.
     */
    private int _id;
    private int position;
    private int size;
    private int currentPosition;
    private static final String ISLOCKED_ARG = "isLocked";
    public View mPhotoMenuView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        mViewPager = (HackyViewPager) findViewById(R.id.viewpager);

        mPhotoMenuView=findViewById(R.id.photoview_menu);

        adapter=new SamplePagerAdapter();
        mViewPager.setAdapter(adapter);

        if (getIntent() != null) {
            position = getIntent().getIntExtra("position", 0);
            mViewPager.setCurrentItem(position);
        }

        if (savedInstanceState != null) {
            // Restores the pager lock saved in onSaveInstanceState.
            boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
            ((HackyViewPager) mViewPager).setLocked(isLocked);
        }

        _id=getIntent().getIntExtra("_id", -1);
        size=getIntent().getIntExtra("size",0);

        list.clear();
        // The size extra from the intent is passed through to the database helper together with
        // the pid and the current toy id.
        OpenSqliteHelper.Message.prependOlderMsg(list, MyApp.s_pid,
                Pref.getCurrentToyidWithPid(this, MyApp.s_pid), size);

        // 只保留本地文件存在的图片消息
        for(TalkMsg msg : list) {
            // Only type-2 messages with a file present are kept. Index i in listPic is therefore
            // not index i in list.
            if(msg.type == 2){
                File f = new File((msg.filePath));
                if(f.exists()){
                    listPic.add(msg);
                    if(msg._id ==_id)
                       currentPosition = listPic.size()-1;
                }
            }
        }
        mViewPager.setCurrentItem(currentPosition);
        adapter.notifyDataSetChanged();
    }

    public void OnMoreClick(View view){
        mPhotoMenuView.setVisibility(View.VISIBLE);
    }

    public void OnWebShareClick(View view){
        // The pager's current item indexes listPic, which is the adapter's data.
        TalkMsg talkMsg = listPic.get(mViewPager.getCurrentItem());
        Bitmap thumb = WxOpenControll.getInstance(this).getTalkMsgBitmap(talkMsg.thumburl);
        String title="";
        WxOpenControll.getInstance(this).shareWeb(talkMsg.url, title, "",thumb,1);
        mPhotoMenuView.setVisibility(View.GONE);
    }

    public void OnSaveClick(View view){

        // Only reports the path where the picture already lives; nothing is copied or written
        // here.
        String filePath="已保存至"+listPic.get(mViewPager.getCurrentItem()).filePath;
        Toast.makeText(getApplicationContext(),filePath,Toast.LENGTH_SHORT).show();
        mPhotoMenuView.setVisibility(View.GONE);
    }
    public void OnCancelClick(View view){
        mPhotoMenuView.setVisibility(View.GONE);
    }

    private boolean isViewPagerActive() {
        return (mViewPager != null && mViewPager instanceof HackyViewPager);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The lock is saved only when the pager is a HackyViewPager, the only type with isLocked.
        if (isViewPagerActive()) {
            outState.putBoolean(ISLOCKED_ARG, ((HackyViewPager) mViewPager).isLocked());
        }
        super.onSaveInstanceState(outState);
    }

    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return listPic.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {

            PhotoView photoView = new PhotoView(container.getContext());
            TalkMsg msg = listPic.get(position);

            // A local file is preferred. Otherwise the URL is loaded through the shared Volley
            // ImageLoader, which shows the default drawable while loading and on error and caps
            // the image at 2000 by 2000.
            if(!msg.filePath.isEmpty()) {
                photoView.setImageURI(Uri.fromFile(new File(msg.filePath)));
            }else if(!msg.url.isEmpty()){
                ImageLoader.ImageListener imgListener = ImageLoader.getImageListener(photoView, R.drawable.ondemand_media_icon_default,
                        R.drawable.ondemand_media_icon_default);
                ImgLoadSingleton.getInstance(getApplicationContext()).getImageLoader().get(msg.url,
                        imgListener, 2000, 2000);
            }

            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A single tap on a photo closes the viewer.
            photoView.setOnClickListener(new View.OnClickListener() { // 照片单击返回
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });


            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its PhotoView itself, as returned by instantiateItem.
            return view == object;
        }

    }
}
