/*
 * Blurs images as a Glide bitmap transformation: transform hands each decoded bitmap to
 * blurBitmap, which runs RenderScript's intrinsic blur over a copy at the shared static radius.
 * The disk cache key and hashCode are both built from the class name plus that radius. equals
 * treats any two instances as equal, which matches the radius being shared by every instance, so
 * Glide can reuse cached blurred results across them.
 */
package com.mitenia.parentclient.util.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class GlideBlurTransform extends BitmapTransformation {

    private Context mContext;

    /**
     * Static, so every instance blurs with the same radius; ScriptIntrinsicBlur accepts radii
     * above 0 up to 25.
     */
    private static float radius = 8;

    private static final String ID = GlideBlurTransform.class.getName();

    public GlideBlurTransform(Context context) {
        mContext = context;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The pool and target size are not used, so the result keeps the source bitmap's
        // dimensions.
        return blurBitmap(toTransform, radius, mContext);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static Bitmap blurBitmap(Bitmap bitmap, float radius, Context context) {
        Bitmap outBitmap = Bitmap.createBitmap(bitmap);
        final RenderScript rs = RenderScript.create(context);
        final ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // The blur reads from an allocation over the source and writes into one backed by
        // outBitmap; copyTo then moves the result into outBitmap's pixels before it is returned.
        final Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        final Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);
        blurScript.setRadius(radius);
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);
        allOut.copyTo(outBitmap);
        rs.destroy();
        return outBitmap;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // With radius 8 the key bytes are the class name followed by "8.0", since concatenating a
        // float prints its decimal part.
        messageDigest.update((ID + radius).getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideBlurTransform;
    }

    @Override
    public int hashCode() {
        return (ID + radius).hashCode();
    }
}
