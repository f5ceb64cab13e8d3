/*
 * Builds a two-wheel numeric picker from an inflated layout: a cyclic left wheel over 0 to 23 and
 * a cyclic right wheel over 1 to 59, each with two-digit labels and a unit label beside it.
 * Tapping an item moves that wheel to it. When scrolling finishes, a per-wheel listener restyles
 * the item views so the one matching the current item is enlarged and colored. The match assumes
 * the item index equals the label value minus a stored minimum, so mLeftMin and mRightMin must
 * change together with the adapter ranges. Callers set and read selections as item indices, not
 * displayed values.
 */
package com.torriro.wheel;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.R;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

public class RemontControlPicker extends RelativeLayout {
    private Context mContext;
    private TextView mTextView;

    private boolean mTimeChanged = false;
    private boolean mTimeScrolled = false;

    public WheelView mLeftPicker;
    public WheelView mRightPicker;
    TextView leftUnitView;
    TextView rightUnitView;

    private int mCurrentYear;
    NumericWheelAdapter leftAdapter;
    NumericWheelAdapter rightAdapter;
    private int mLeftMin = 0;
    private int mRightMin = 1;
    private Calendar mCalendar;
    /**
     * Public change listener that restyles left-wheel items like scrollListener. It is not
     * attached in initView, so it acts only if a caller registers it on a wheel.
     */
    public OnWheelChangedListener wheelListener=new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            Log.e("vvv","wheel.getCurrentItem()"+wheel.getCurrentItem());
            int childCount = wheel.getCount();


            for (int i =0; i< childCount; i++){


                View view=wheel.getChildAt(i);
                if (view==null){
                    continue;
                }
                TextView be_txt = (TextView) view.findViewById(R.id.text);
                // Parses the label and subtracts the left minimum to get that item's index. With
                // minimum 0, label "07" gives 7, so it is highlighted when the current item is 7.
                // A label that is not a plain integer makes valueOf throw.
                if ((Integer.valueOf((String) be_txt.getText())-mLeftMin)==wheel.getCurrentItem()){
                    be_txt.setTextColor(Color.parseColor("#00baff"));
                    be_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,23);
                }else{
                    be_txt.setTextColor(Color.parseColor("#8d8a8a"));
                    be_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
                }
            }
        }
    };
    /**
     * Right-wheel twin of wheelListener, differing only in subtracting mRightMin; it is also not
     * attached here.
     */
    public OnWheelChangedListener rightWheelListener=new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            Log.e("vvv","wheel.getCurrentItem()"+wheel.getCurrentItem());
            int childCount = wheel.getCount();


            for (int i =0; i< childCount; i++){


                View view=wheel.getChildAt(i);
                if (view==null){
                    continue;
                }
                TextView be_txt = (TextView) view.findViewById(R.id.text);
                // With the default right minimum 1, label "05" maps to index 4.
                if ((Integer.valueOf((String) be_txt.getText())-mRightMin)==wheel.getCurrentItem()){
                    be_txt.setTextColor(Color.parseColor("#00baff"));
                    be_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,23);
                }else{
                    be_txt.setTextColor(Color.parseColor("#8d8a8a"));
                    be_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
                }
            }
        }
    };

    OnWheelClickedListener click = new OnWheelClickedListener() {
        public void onItemClicked(WheelView wheel, int itemIndex) {
            // Animates the wheel to the tapped index. Both wheels share this listener because it
            // needs no per-wheel offset.
            wheel.setCurrentItem(itemIndex, true);
            Log.e("", "wheel.setCurrentItem"+wheel.getCurrentItem());
        }
    };

    OnWheelScrollListener scrollListener =new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
        }

        // Restyles only once the wheel settles, not during scrolling. Positions with no child view
        // are skipped, so only the item views present at that moment change.
        public void onScrollingFinished(WheelView wheel) {
            int childCount = wheel.getCount();


            for (int i =0; i< childCount; i++){


                View view=wheel.getChildAt(i);
                if (view==null){
                    continue;
                }
                TextView be_txt = (TextView) view.findViewById(R.id.text);
                // The offset is mLeftMin, so this listener is correct only on the left wheel.
                if ((Integer.valueOf((String) be_txt.getText())-mLeftMin)==wheel.getCurrentItem()){
                    be_txt.setTextColor(Color.parseColor("#00baff"));
                    be_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,23);
                }else{
                    be_txt.setTextColor(Color.parseColor("#8d8a8a"));
                    be_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
                }
            }

        }
    };
    /**
     * Counterpart of scrollListener for the right wheel, using mRightMin as the label-to-index
     * offset.
     */
    OnWheelScrollListener rightScrollListener =new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
        }

        public void onScrollingFinished(WheelView wheel) {
            int childCount = wheel.getCount();


            for (int i =0; i< childCount; i++){


                View view=wheel.getChildAt(i);
                if (view==null){
                    continue;
                }
                TextView be_txt = (TextView) view.findViewById(R.id.text);
                // Example: after setRightRange(10, 20), label "12" matches current item 2.
                if ((Integer.valueOf((String) be_txt.getText())-mRightMin)==wheel.getCurrentItem()){
                    be_txt.setTextColor(Color.parseColor("#00baff"));
                    be_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,23);
                }else{
                    be_txt.setTextColor(Color.parseColor("#8d8a8a"));
                    be_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
                }
            }

        }
    };

    public RemontControlPicker(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public RemontControlPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();

    }

  /**
   * Scrolls both wheels, so it must run after a constructor has called initView.
   */
  public void initScroll(){

      mLeftPicker.scroll(24,1);
      mRightPicker.scroll(59,1);
  }

    private void initView() {
        // Inflates into this view, so the lookups below find children of this layout. Adapters are
        // created here because the range setters dereference them.
        LayoutInflater.from(mContext).inflate(com.mitenia.parentclient.R.layout.remont_control_picker_layout, this);
        mLeftPicker= (WheelView) findViewById(com.mitenia.parentclient.R.id.lesson_habit_hourpicker2);
        mRightPicker= (WheelView) findViewById(com.mitenia.parentclient.R.id.lesson_habit_minpicker2);
        leftUnitView=(TextView) findViewById(com.mitenia.parentclient.R.id.lesson_habit_timepicker_left_unit2);
        rightUnitView=(TextView) findViewById(com.mitenia.parentclient.R.id.lesson_habit_timepicker_right_unit2);

        Calendar calendar = Calendar.getInstance();
        int curHour=calendar.get(Calendar.HOUR_OF_DAY);
        int curMin=calendar.get(Calendar.MINUTE);

        // "%02d" pads single digits, for example 5 becomes "05", which Integer.valueOf still
        // parses. The start 0 matches the default mLeftMin.
        leftAdapter=new NumericWheelAdapter(mContext,0,23,"%02d");
        leftAdapter.setItemResource(com.mitenia.parentclient.R.layout.wheel_text_item);
        // This is the text view id that the listeners look up when restyling.
        leftAdapter.setItemTextResource(R.id.text);
        mLeftPicker.setCyclic(true);
        mLeftPicker.setViewAdapter(leftAdapter);
        mLeftPicker.setVisibleItems(3);
        // Starts at 1 to match the default mRightMin. Changing this start without changing the
        // field shifts the highlight by the difference.
        rightAdapter=new NumericWheelAdapter(mContext,1,59,"%02d");
        rightAdapter.setItemResource(com.mitenia.parentclient.R.layout.wheel_text_item);
        rightAdapter.setItemTextResource(R.id.text);
        mRightPicker.setViewAdapter(rightAdapter);
        mRightPicker.setCyclic(true);
        mRightPicker.setVisibleItems(3);

        mLeftPicker.addClickingListener(click);
        mRightPicker.addClickingListener(click);
        // Each wheel gets the scroll listener that subtracts its own minimum. Swapping them would
        // offset the highlight by the difference between the minimums.
        mLeftPicker.addScrollingListener(scrollListener);
        mRightPicker.addScrollingListener(rightScrollListener);
    }

    ;

    /**
     * 设置左边单位
     *
     * @param unit
     */
    public void setLeftUnit(String unit) {
        leftUnitView.setText(unit);
    }

    /**
     * 设置左边范围
     *
     * @param min
     * @param max
     */
    public void setLeftRange(int min, int max) {
        // Stores the minimum so later restyling subtracts the new offset. For example, range 5..10
        // makes label "05" map to index 0.
        mLeftMin = min;
        leftAdapter.setRange(min, max);
    }

    /**
     * 设置右边单位
     *
     * @param unit
     */
    public void setRightUnit(String unit) {
        rightUnitView.setText(unit);
    }

    /**
     * 设置右边范围
     *
     * @param min
     * @param max
     */
    public void setRightRange(int min, int max) {
        // Keeps the right offset in step with the adapter, as setLeftRange does for the left
        // wheel.
        mRightMin = min;
        rightAdapter.setRange(min, max);
    }

    /**
     * 设置左边当前项
     *
     * @param leftCurrentItem
     */
    public void setLeftCurrentItem(int leftCurrentItem) {
        // Takes an item index, not a value. Index 0 is the left range minimum, so with the default
        // range the index equals the displayed number.
        mLeftPicker.setCurrentItem(leftCurrentItem);
    }

    /**
     * 获取左边当前项
     *
     */
    public int getLeftCurrentItem() {
        // Returns an index; add the left minimum to get the displayed value.
        return mLeftPicker.getCurrentItem();
    }
    /**
     * 设置右边边当前项
     *
     * @param rightCurrentItem
     */
    public void setRightCurrentItem(int rightCurrentItem) {
        // Index 0 is the right range minimum, so with the default range index 4 shows "05".
        mRightPicker.setCurrentItem(rightCurrentItem);
    }

    /**
     * 获取右边边当前项
     *
     */
    public int getRightCurrentItem() {
        // Returns an index; add mRightMin to get the displayed value, for example index 4 plus 1
        // gives 5.
        return mRightPicker.getCurrentItem();
    }
}
