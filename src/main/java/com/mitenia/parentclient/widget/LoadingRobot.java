/*
 * Shows a looping loading animation in which two views slide into each other's places and pulse in
 * size opposite to each other. The constructor inflates the layout and registers for the first
 * global layout. That callback builds the animator from the views' laid-out positions and starts
 * it if startAfterAttach(true) was called beforehand. start, pause, resume and cancel then drive
 * that single animator. A listener on the sliding part swaps the two views' drawing order in the
 * parent layout at every other reversal, and restores their offset and size when the animation
 * ends.
 */
package com.mitenia.parentclient.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.mitenia.parentclient.R;

public class LoadingRobot extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    View mBlueView;
    View mYellowView;
    View mRobotView;
    View mDivider;
    RobotDrawTopLayout mDrawTopLayout;
    Animator mBufferingAnimator;


    /**
     * Read only in the first onGlobalLayout, so it takes effect only when set before the first
     * layout pass.
     */
    boolean startAfterAttach;

    public LoadingRobot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_robot_loading, this, true);
        setupView();
        getViewTreeObserver().addOnGlobalLayoutListener(this);

    }

    public LoadingRobot(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingRobot(Context context) {
        this(context, null);
    }

    void setupView() {
        mDrawTopLayout = (RobotDrawTopLayout) findViewById(R.id.drawtop_layout);
        mBlueView = findViewById(R.id.blue_view);
        mYellowView = findViewById(R.id.yellow_view);
        mRobotView = findViewById(R.id.robot_view);
        mDivider = findViewById(R.id.divider);
    }
    
    @SuppressLint("WrongConstant") 
    Animator createtBufferingAnimator() {

        AnimatorSet animatorSet = new AnimatorSet();
        // Distance between the two views, taken once when the animator is built. The animator is
        // created after layout for this reason, since getX then returns laid-out positions; if the
        // views move later, this stored distance is not updated.
        final float translateX = mYellowView.getX() - mBlueView.getX();
        // Each 500 ms pass runs 0 to 1 and the reverse pass runs 1 to 0. The blue view reaches the
        // yellow view's spot while the yellow one reaches the blue's, then both slide back.
        ValueAnimator translateAnimator = ValueAnimator.ofFloat(0, 1);
        translateAnimator.setDuration(500);
        translateAnimator.setRepeatMode(ValueAnimator.REVERSE);
        translateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        translateAnimator.setInterpolator(new LinearInterpolator());
        translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                mBlueView.setTranslationX(translateX * fraction);
                mYellowView.setTranslationX(translateX * (-fraction));
            }
        });
        translateAnimator.addListener(mBufferAnimatorListener);
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0, 1);
        scaleAnimator.setDuration(1000);
        scaleAnimator.setRepeatMode(ValueAnimator.INFINITE);
        scaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float fraction = (Float) animator.getAnimatedValue();
                mYellowView.setScaleX(fraction);
                mYellowView.setScaleY(fraction);

                // Blue's scale mirrors yellow's, so the two always sum to 1.5. At a quarter period
                // the interpolator gives 1.0, making yellow 1.0 and blue 0.5; at three quarters
                // yellow is 0.5 and blue is 1.0.
                fraction = -fraction + 1.5f;
                mBlueView.setScaleX(fraction);
                mBlueView.setScaleY(fraction);
            }
        });
        // Cosine pulse oscillating between 0.5 and 1.0 over one period
        scaleAnimator.setInterpolator(new TimeInterpolator() {
			@Override
			public float getInterpolation(float input) {
				// cos(2πx − π/2) equals sin(2πx), so x = 0 gives 0.75, x = 0.25 gives 1.0 and x =
				// 0.75 gives 0.5.
				return (float) (Math.cos(2 * input * Math.PI - Math.PI / 2) * 0.25 + 0.75);
			}
        });
        animatorSet.play(translateAnimator).with(scaleAnimator);
        return animatorSet;
    }

    /**
     * Attached only to the sliding animator, so its repeat callback fires at each 500 ms reversal.
     */
    private Animator.AnimatorListener mBufferAnimatorListener = new Animator.AnimatorListener() {

        int repeatCount = 0;
		@Override
        public void onAnimationStart(Animator animation) {
            repeatCount = 0;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // Odd reversals (the 1st, 3rd, and so on) swap the blue and yellow children by their
            // current indices and pass true; even ones pass false. The count restarts from zero on
            // each start and end.
            repeatCount++;
            if(repeatCount % 2 != 0) {
                mDrawTopLayout.switchViewOrder(mDrawTopLayout.indexOfChild(mBlueView), mDrawTopLayout.indexOfChild(mYellowView));
                mDrawTopLayout.operateDrawingOrder(true);
            } else {
                mDrawTopLayout.operateDrawingOrder(false);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Puts both views back to no offset and full size, because the endless animators would
            // otherwise leave them at whatever values they last had. Android also calls
            // onAnimationEnd after a cancel, so cancel() resets them too.
            repeatCount = 0;
            mBlueView.setTranslationX(0f);
            mYellowView.setTranslationX(0f);
            mBlueView.setScaleX(1f);
            mBlueView.setScaleY(1f);
            mYellowView.setScaleX(1f);
            mYellowView.setScaleY(1f);
            mDrawTopLayout.operateDrawingOrder(false);
        }

        @Override
        public void onAnimationCancel(Animator animation) {}
    };

	@Override
    public void onGlobalLayout() {
        // Builds the animator only once. The listener is removed right after, so later layouts
        // neither rebuild it nor check startAfterAttach again.
        mBufferingAnimator = createtBufferingAnimator();
        if(startAfterAttach) {
            start();
        }
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public void startAfterAttach(boolean isStart) {
        this.startAfterAttach = isStart;
    }

    public void start() {
        // Does nothing while the view is not VISIBLE. Before the first layout mBufferingAnimator
        // is still null, so an early call is dropped rather than deferred; use startAfterAttach
        // for that case.
        if(getVisibility() != View.VISIBLE) return;
        if(mBufferingAnimator != null && !mBufferingAnimator.isRunning()) {
            mBufferingAnimator.start();
        }
    }

    public void cancel() {
        if(mBufferingAnimator != null && mBufferingAnimator.isStarted()) {
            mBufferingAnimator.cancel();
        }
    }

    public void resume() {
        if(getVisibility() != View.VISIBLE) return;
        // Only a paused animator is resumed; a cancelled or never-started one needs start instead.
        if(mBufferingAnimator != null && mBufferingAnimator.isPaused()) {
            mBufferingAnimator.resume();
        }
    }

    public void pause() {
        if(mBufferingAnimator != null && mBufferingAnimator.isRunning()) {
            mBufferingAnimator.pause();
        }
    }

    public void setDividerVisible(boolean visible) {
        if(mDivider != null) {
            mDivider.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
