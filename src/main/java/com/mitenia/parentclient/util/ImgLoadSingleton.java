/*
 * Holds one Volley RequestQueue and one ImageLoader backed by BitmapCache for the whole process.
 * loadRemoteImage tags the target view with a uid and builds a listener that compares that tag
 * before showing the bitmap. A response for an earlier uid is therefore dropped once the view has
 * been tagged again.
 */
package com.mitenia.parentclient.util;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class ImgLoadSingleton {
    private static volatile ImgLoadSingleton mInstance = null;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    /**
     * Static and set to the application context, so getRequestQueue can build the queue without a
     * caller context.
     */
    private static Context mCtx;

    private ImgLoadSingleton(Context context) {
        // mCtx must be set before getRequestQueue, which reads it.
        mCtx = context.getApplicationContext();
        mRequestQueue = getRequestQueue();
        mImageLoader = new ImageLoader(mRequestQueue,BitmapCache.getInstance(context));
    }

    public static synchronized ImgLoadSingleton getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ImgLoadSingleton.class) {
                if (mInstance == null) {
                    // Always stores the application context, whichever context the caller passes.
                    mInstance = new ImgLoadSingleton(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }


    public static ImageLoader.ImageListener getCustomizeImageListener(final ImageView view,
                                                                      final int defaultImageResId, final int errorImageResId,
                                                                      final String tag){
        return new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Skips the error image once the view has been tagged for a different image.
                if(!view.getTag().equals(tag))
                    return;
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley calls this at once with a null bitmap on a cache miss, so the default
                // shows as a placeholder. The default is also set when the tag no longer matches.
                if(response.getBitmap()!=null&&view.getTag().equals(tag)){
                    view.setImageBitmap(response.getBitmap());
                }else if(defaultImageResId!=0){
                    view.setImageResource(defaultImageResId);
                }
            }
        };
    }

    public void loadRemoteImage(ImageView view,String url, String uid, int defaultPicId){
        view.setTag(uid);
        ImageLoader.ImageListener listener = getCustomizeImageListener(view,defaultPicId,defaultPicId,uid);
        // Volley scales decoded images down to fit within 2000 by 2000 pixels.
        mImageLoader.get(url, listener,2000,2000);
    }
}
