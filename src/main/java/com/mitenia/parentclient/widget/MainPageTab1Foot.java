/*
 * Inflates a footer layout into this FrameLayout and fills its text views with the robot's
 * battery, memory and location values, which callers push in through the setters. resetUiForS1
 * reads the current robot model from preferences and hides the memory block, the map entry and the
 * divider for the S1 model. Clicks on the map entry are forwarded to the ViewClick listener set by
 * setViewClick. setRobotCurrentMemory also writes the parsed used space into the shared
 * MyApp.s_ToySpace field.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.RobotModel;

import java.text.DecimalFormat;

public class MainPageTab1Foot extends FrameLayout implements View.OnClickListener{

    private LinearLayout mMainMapClick;
    private TextView mMainpageToyDeviceBattery;
    private TextView mMainpageToyDeviceMemory;
    private TextView mMap;
    /**
     * Receiver of map clicks. It stays null until setViewClick is called, and while it is null
     * onClick drops the click.
     */
    private ViewClick mViewClick;
    private LinearLayout memeryLayout;
    private View lineView;

    public MainPageTab1Foot(@NonNull Context context) {
        this(context,null);
    }

    public MainPageTab1Foot(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainPageTab1Foot(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The layout is inflated without a parent and then added as a child of this view. The
        // findViewById calls that follow run after addView, so they can search that subtree.
        View fresh_view = LayoutInflater.from(getContext()).inflate(R.layout.main_toy_device_info_fresh_s1,null,false);
        addView(fresh_view);
        mMainMapClick = (LinearLayout) findViewById(R.id.main_page_map);
        mMainMapClick.setOnClickListener(this);
        //////////////////////机器人状态 start//////////////////////
        mMainpageToyDeviceBattery = (TextView) findViewById(R.id.mainpage_toy_device_info_battery);
        mMainpageToyDeviceMemory = (TextView) findViewById(R.id.mainpage_toy_device_info_memory);
        mMap = (TextView) findViewById(R.id.tv_loc);
        memeryLayout = (LinearLayout) fresh_view.findViewById(R.id.memery_layout);
        lineView = findViewById(R.id.line_view);
    }

    /**
     * battery must not be null, since indexOf would then throw a NullPointerException.
     */
    public void setRobotCurrentBattery(String battery) {
        // Keeps the text up to and including the first '%', so "85%xyz" shows "85%". Input without
        // '%' is kept whole and the sign is added, so "85" shows "85%".
        String currentBattery = (battery.indexOf("%") >= 0 ? battery.substring(0, battery.indexOf("%")) : battery) + "%";
        mMainpageToyDeviceBattery.setText(currentBattery);
    }

    /**
     * Looks up the current toy id for the shared pid and maps it to a RobotModel. Every model
     * other than S1 makes the three views visible again, so calling this after each robot switch
     * restores the full footer.
     */
    public void resetUiForS1(){
        String catoyId = Pref.getCurrentToyidWithPid(MyApp.s_pid);
        RobotModel currentRootModel = RobotModel.getRobotModel(catoyId);
        if(currentRootModel == RobotModel.S1){
            memeryLayout.setVisibility(GONE);
            mMainMapClick.setVisibility(GONE);
            lineView.setVisibility(GONE);
        }else{
            memeryLayout.setVisibility(VISIBLE);
            mMainMapClick.setVisibility(VISIBLE);
            lineView.setVisibility(VISIBLE);
        }
    }

    /**
     * Parses the used space in gigabytes from current. For example, "3.5G" gives 3.5 and "512M"
     * gives 512 / 1024 = 0.5. Input with neither unit leaves usedSpace at 0. The total is the text
     * before the first "G", so "16G" gives "16". A total without "G" makes substring(0, -1) throw,
     * and the catch sets it to "0". The catch also covers a failed parse of current, which skips
     * the total and leaves usedSpace at 0.
     */
    public void setRobotCurrentMemory(String current,String total,boolean isDefault) {
        String spaces = "";
        Double usedSpaceNumber;
        String total_temp;
        double usedSpace = 0;
        try{
            if(current.contains("G")){
                current = current.substring(0,current.indexOf("G"));
                spaces = current;
                usedSpaceNumber = Double.parseDouble(current);
                usedSpace = usedSpaceNumber.doubleValue();
            }else if(current.contains("M")){
                current = current.substring(0,current.indexOf("M"));
                spaces = current;
                usedSpaceNumber = Double.parseDouble(current) / 1024;
                usedSpace = usedSpaceNumber.doubleValue();
            }
            total_temp = total.substring(0,total.indexOf("G"));
        }catch (Exception e){
            Log.d("mmm","Exception-"+e.getMessage());
            total_temp = "0";
        }
        double defaultTotal = Double.parseDouble(total_temp);
        Log.d("mmm","-+spaces"+spaces);
        // When isDefault is false, the reported total is replaced by a guess from the used space:
        // under 10 G gives 16, otherwise 32.
        if(!isDefault){
            if(usedSpace < 10){
                defaultTotal = 16;
            }else{
                defaultTotal = 32;
            }
        }
        // Snaps the total to 8, 16 or 32. Above 16 gives 32, above 8 up to 16 gives 16, and
        // anything else, including the "0" fallback, gives 8. For example, 14.6 becomes 16 and 64
        // becomes 32.
        if(defaultTotal > 16){
            defaultTotal = 32;
        }else if(defaultTotal > 8){
            defaultTotal = 16;
        }else{
            defaultTotal = 8;
        }
        MyApp.s_ToySpace=usedSpace;
        DecimalFormat df = new DecimalFormat("0.0");
        // For example, a used space of 0.5 and a total of 16 produce "0.5G/16G". DecimalFormat
        // "0.0" rounds the used part to one decimal.
        String currentMemory = df.format(usedSpace) + "G/" + (int)defaultTotal + "G";
        SpannableStringBuilder builder = new SpannableStringBuilder(currentMemory);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(17, true);
        // The text up to and including '/' is drawn at 17 and the rest at 15. The true flag makes
        // both sizes dip. In "0.5G/16G", "0.5G/" is 17dip and "16G" is 15dip.
        builder.setSpan(span, 0, currentMemory.indexOf("/") + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(15, true);
        builder.setSpan(span2, currentMemory.indexOf("/") + 1, currentMemory.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mMainpageToyDeviceMemory.setText(builder);
    }

    public void setViewClick(ViewClick viewClick){
        this.mViewClick = viewClick;
    }

    public void setRobotLocation(String location){
        mMap.setText(location);
    }

    @Override
    public void onClick(View view) {
        if(mViewClick == null){
            return;
        }
        mViewClick.setclick(view);
    }
}
