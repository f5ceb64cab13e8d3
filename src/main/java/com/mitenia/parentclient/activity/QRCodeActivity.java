/*
 * Runs a camera preview on a SurfaceView and decodes its frames for QR codes off the main thread.
 * The camera opens only when the surface exists and camera permission is held. For that reason
 * openCamera is tried from onResume, from the permission result and from surfaceCreated, and
 * whichever comes last succeeds; onPause and surfaceDestroyed close it. Preview frames go to a
 * decode HandlerThread one at a time, and the first decoded text is posted back to the main
 * thread, which finishes the activity.
 */
package com.mitenia.parentclient.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a robot's QR code with the camera and returns its text to the caller (ToyInfoPage) as the
 * "result_string" extra with RESULT_OK. Back leaves with RESULT_CANCELED.
 */
public class QRCodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "QRCodeActivity";
    private static final int REQUEST_CAMERA = 1;

    private SurfaceHolder mHolder;
    private Camera mCamera;
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    private final Handler mMainHandler = new Handler();
    private final MultiFormatReader mReader = new MultiFormatReader();
    /**
     * Set in onPreviewFrame and cleared on the decode thread, hence volatile; while it is true,
     * new frames are dropped.
     */
    private volatile boolean mDecoding;
    /**
     * Set by the first onScanned; it stops further decodes and any second result.
     */
    private boolean mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tip = new TextView(this);
        tip.setText("将机器人二维码放入框内，即可自动扫描");
        root.addView(tip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Restricting the reader to QR codes spares it from trying every other barcode format on
        // each frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        mReader.setHints(hints);

        preview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new decode thread is made on each resume, because onPause quits the previous one.
        mDecodeThread = new HandlerThread("qr-decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
        mDecodeThread.quit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                // Without camera permission the screen closes, and the caller gets RESULT_CANCELED
                // because no result was set.
                finish();
            }
        }
    }

    private void openCamera() {
        // Returns if the camera is already open, or if there is no surface yet to preview on;
        // surfaceCreated tries again later.
        if (mCamera != null || mHolder == null) {
            return;
        }
        try {
            mCamera = Camera.open();
            if (mCamera == null) {
                return;
            }
            // Rotates only the on-screen preview by 90 degrees for portrait; the frames passed to
            // onPreviewFrame keep the sensor's orientation.
            mCamera.setDisplayOrientation(90);
            Camera.Parameters params = mCamera.getParameters();
            if (params.getSupportedFocusModes() != null
                    && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(params);
            }
            mCamera.setPreviewDisplay(mHolder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "open camera failed", e);
            // Releases a half-opened camera so a later openCamera can start again from mCamera
            // being null.
            closeCamera();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            // The callback is removed before stopping, so no frame arrives for a camera that is
            // being released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        closeCamera();
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (mDecoding || mDone || data == null) {
            return;
        }
        // The preview size is read for each frame, so the buffer is interpreted with its actual
        // width and height.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        mDecoding = true;
        mDecodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                mDecoding = false;
                if (text != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onScanned(text);
                        }
                    });
                }
            }
        });
    }

    private String decode(byte[] data, int width, int height) {
        try {
            // The whole frame is the crop area; only the first width*height bytes, the luminance
            // plane of the default NV21 preview format, are read.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException | IllegalArgumentException e) {
            // No code found, or a frame size that does not fit, counts as no result, and the next
            // frame is tried.
            return null;
        } finally {
            // reset clears the reader's state between frames, because decodeWithState keeps state
            // on the reader.
            mReader.reset();
        }
    }

    private void onScanned(String text) {
        // mDecoding is cleared before the post, so a second decode can also post a result before
        // finish takes effect; only the first one is returned.
        if (mDone) {
            return;
        }
        mDone = true;
        Intent data = new Intent();
        data.putExtra("result_string", text);
        setResult(RESULT_OK, data);
        finish();
    }
}
