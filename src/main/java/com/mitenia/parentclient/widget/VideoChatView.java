/*
 * Animates a fixed set of particles that rise from the bottom of the view to the top while swaying
 * sideways and blinking. Each particle's state lives in an inner SmallView. onMeasure places the
 * particles and builds their scaled bitmaps. onDraw then paints every particle, advances it with
 * move() and requests another frame, so drawing repeats continuously. onMeasure must run before
 * onDraw, because the per-particle bitmaps are only created there.
 */
package com.mitenia.parentclient.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.mitenia.parentclient.R;

import java.util.Random;

public class VideoChatView extends View {
	private Bitmap bitmap;
	private Paint paint;
	private SmallView[] svs;
	private int mCount = 20;
	private Random rd;
	private int mWidth;
	private int mHeight;
	private LinearInterpolator linearInterpolator;
	/**
	 * Indexed by SmallView.scale (0 to 2), so each particle is drawn at 80%, 90% or full bitmap
	 * size.
	 */
	private float[] scale = { 0.8f, 0.9f, 1.0f };

	public VideoChatView(Context context, AttributeSet set) {
		super(context, set);
		initView();
	}

	public VideoChatView(Context context) {
		super(context);
		initView();
	}
	public VideoChatView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		initView();
	}
	// Cosine wave clipped at zero, used to fade particles in and out
	private float myInterpolatort(float input) {
		// Cosine is positive only in the first and last quarter of each cycle, so a particle fades
		// out, stays hidden for the middle half, then fades back in.
		float f = (float) Math.cos(input * Math.PI * 2);
		if (f < 0) {
			return 0f;
		}
		return f;
	}


	private void initView() {
		rd = new Random();
		svs = new SmallView[mCount];
		linearInterpolator = new LinearInterpolator();
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.av_chat_lizi);
		for (int i = 0; i < mCount; i++) {
			// Each particle gets its own Paint, so move() can set one particle's alpha without
			// changing the others.
			paint = new Paint();
			paint.setAntiAlias(true);
			svs[i] = new SmallView();
			svs[i].paint = paint;
			svs[i].xDistance = rd.nextInt(100) + 100;
			// Duration is 5000, 6000, 7000 or 8000 ms, and is the time one particle takes to rise
			// the full height.
			svs[i].duration = (rd.nextInt(4) + 5) * 1000;
			svs[i].scale = rd.nextInt(3);
			// Backdating the start by a random share of the duration makes particles begin partway
			// up instead of all at the bottom.
			svs[i].startTime = (long) (System.currentTimeMillis() - Math.random() * svs[i].duration);
			svs[i].right = rd.nextBoolean();
		}
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidth = resolveSize(mWidth, widthMeasureSpec);
		mHeight = resolveSize(mHeight, heightMeasureSpec);
		setMeasuredDimension(mWidth, mHeight);
		for (int i = 0; i < mCount; i++) {
			float radia = (float) (System.currentTimeMillis() - svs[i].startTime) / svs[i].duration;
			// Math.max keeps nextInt's bound at least 1 when the view is narrower than the bitmap.
			svs[i].x = svs[i].startX = rd.nextInt(Math.max(1, mWidth - bitmap.getWidth()));
			svs[i].y = (1 - linearInterpolator.getInterpolation(radia)) * mHeight;
			svs[i].width = mWidth;
			svs[i].height = mHeight;
			Matrix matrix = new Matrix();
			matrix.postScale(scale[svs[i].scale], scale[svs[i].scale]);
			svs[i].mBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < svs.length; i++) {
			SmallView smallView = svs[i];
			canvas.save();
			// Subtracting the bitmap height makes y the particle's bottom edge, so at y = mHeight
			// it sits on the view's bottom.
			canvas.drawBitmap(smallView.mBitmap, smallView.x, smallView.y - smallView.mBitmap.getHeight(), smallView.paint);
			canvas.restore();
		}
		for (int i = 0; i < svs.length; i++) {
			svs[i].move();
		}
		// Requesting a redraw from onDraw keeps the animation running for as long as the view is
		// drawn.
		postInvalidate();
	}

	public class SmallView {

		Bitmap mBitmap;
		int scale;
		long startTime;
		int duration;
		float startX;
		Paint paint;
		int xDistance;
		float x;
		float y;
		float width;
		float height;
		boolean right;

		void move() {
			long passTime = System.currentTimeMillis() - startTime;
			float f = (float) passTime / duration;
			// Once a particle's duration has elapsed, it restarts with a new start position, sway
			// width, duration and direction.
			if (passTime > duration) {
				startX = rd.nextInt(Math.max(1, mWidth - bitmap.getWidth()));
				startTime = System.currentTimeMillis();
				xDistance = rd.nextInt(100) + 100;
				duration = (rd.nextInt(4) + 5) * 1000;
				right = rd.nextBoolean();
			}
			// The sideways sway repeats every 2500 ms, and the blink cycle repeats every 2000 ms,
			// independently of the rise time.
			float f1 = (float) passTime / 2500;
			float f2 = (float) passTime / 2000;
			if (right) {
				x = (float) (xDistance * Math.sin(f1 * Math.PI * 2) + startX);
			} else {
				x = (float) (-xDistance * Math.sin(f1 * Math.PI * 2) + startX);
			}
			y = (1 - linearInterpolator.getInterpolation(f)) * mHeight;
			int alpha = (int) (myInterpolatort(f2) * 255);
			paint.setAlpha(alpha);
		}

	}
}
