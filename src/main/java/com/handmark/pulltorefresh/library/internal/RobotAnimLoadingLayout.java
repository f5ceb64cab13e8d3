/*
 * Supplies a pull-to-refresh header that shows only the robot variant of the shared loading layout
 * and hides the frame and linear variants. While the list is pulled or refreshing, it slides two
 * dots toward each other and back without end. The base class calls the `*Impl` hooks as the pull
 * state changes. Both `pullToRefreshImpl` and `refreshingImpl` restart the same pair of
 * animations. `clearAllAnimation` stops the animations and puts the dots back in place.
 */
package com.handmark.pulltorefresh.library.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

public class RobotAnimLoadingLayout extends LoadingLayout {

	View mTotalView; 	//整体View的变量
	ImageView mCenterRobot; //中间的领航者的变量

	int mCount;

	ImageView mLeftYellowFG;  //左边的黄色圆点
	ImageView mRightWhiteBG; //右边白色圆点
	TranslateAnimation mToRightAnim;    //向右移动动画
	TranslateAnimation mToLeftAnim;	    //向左移动动画

	TranslateAnimation mToLeftReturnAnim; //向左移动返回的动画
	TranslateAnimation mToRightReturnAnim; //向右移动返回的动画

	public static final int ANIMATION_CIRCLE = 300;  //动画执行的时长
	public static final int X_TRANSLATION = 150;
	public static final float MAX_SCALE = 1.5f;   //放大的倍数

	/**
	 * Set false by startAnimation and true by clearAllAnimation.
	 */
	boolean stoped;

	public RobotAnimLoadingLayout(Context context, final PullToRefreshBase.Mode mode,
                                  final PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
		mTotalView = findViewById(R.id.robot_total_view);
		// Forced visible because the robot variant is the only one this header uses.
		mTotalView.setVisibility(View.VISIBLE);

		// The background is replaced only when the attribute is present and resolves to a non-null
		// drawable, so the layout's own background stays otherwise.
		if (attrs.hasValue(R.styleable.PullToRefresh_ptrRobotHeaderBackground)) {
			Drawable background = attrs
					.getDrawable(R.styleable.PullToRefresh_ptrRobotHeaderBackground);
			if (background != null) {
				ViewCompat.setBackground(mTotalView, background);
			}
		}

		mCenterRobot = (ImageView) findViewById(R.id.center_robot);
		mLeftYellowFG =  (ImageView) findViewById(R.id.left_yellow_point_fg);
		mRightWhiteBG =  (ImageView) findViewById(R.id.right_white_point_bg);

		// The same variable is reused to hide both alternative header containers.
		View convertView = findViewById(R.id.frame_total_view);
		convertView.setVisibility(View.GONE);

		convertView = findViewById(R.id.linear_total_view);
		convertView.setVisibility(View.GONE);

        // draw animation
		int translationDp = dip2px(getContext(), 55);

		// The shift is 55 dp in pixels, so at density 2.0 it is 110 px. With INFINITE repeats and
		// REVERSE mode, the dot moves 0 to 110 px in 300 ms, returns in the next 300 ms, and loops
		// until cleared.
		mToRightAnim = new TranslateAnimation(0, translationDp, 0, 0);
		mToRightAnim.setRepeatCount(Animation.INFINITE);
		mToRightAnim.setRepeatMode(Animation.REVERSE);
		mToRightAnim.setDuration(ANIMATION_CIRCLE);

		// Mirror of the rightward animation, so the two dots cross each other in step.
		mToLeftAnim = new TranslateAnimation(0, -translationDp, 0, 0);
		mToLeftAnim.setRepeatCount(Animation.INFINITE);
		mToLeftAnim.setRepeatMode(Animation.REVERSE);
		mToLeftAnim.setDuration(ANIMATION_CIRCLE);

	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.center_robot;
	}

	/**
	 * Left empty, so the robot image stays as the layout defines it.
	 */
	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {

	}

	@Override
	protected void pullToRefreshImpl() {
		// Starting an animation on a view replaces any animation already running on it, so
		// repeated state changes do not stack.
		startAnimation();
	}

	@Override
	protected void refreshingImpl() {
		startAnimation();
	}

	@Override
	protected void releaseToRefreshImpl() {

	}

	@Override
	protected void resetImpl() {

	}

	
	/**
	 * Starts both dots at the same moment so their opposite movements stay in phase.
	 */
	@SuppressLint("NewApi")
    public void startAnimation() {
		stoped = false;		
		
		mLeftYellowFG.startAnimation(mToRightAnim);
		mRightWhiteBG.startAnimation(mToLeftAnim);
	}

    @SuppressLint("NewApi")
	public void clearAllAnimation()
	{
    	// clearAnimation alone snaps the view back, and setTranslationX(0) also resets any
    	// property offset. That call needs API 11, hence the lint suppression.
    	stoped = true;		
    	if(mLeftYellowFG != null)
    	{
    		mLeftYellowFG.clearAnimation();
    		mLeftYellowFG.setTranslationX(0);
    		mRightWhiteBG.clearAnimation();
    		mRightWhiteBG.setTranslationX(0);
    	}
	}
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 55 dp at density 1.5 gives 82.5
	 * + 0.5 = 83 px.
	 */
	public static int dip2px(Context context, float dpValue) {   
	    final float scale = context.getResources().getDisplayMetrics().density;   
	    return (int) (dpValue * scale + 0.5f);   
	}   
	  
	/**
	 * Inverse conversion with the same rounding: 83 px at density 1.5 gives 55.33 + 0.5, truncated
	 * to 55 dp.
	 */
	public static int px2dip(Context context, float pxValue) {   
	    final float scale = context.getResources().getDisplayMetrics().density;   
	    return (int) (pxValue / scale + 0.5f);   
	}
}
