/*
 * Builds Glide RequestOptions presets: a placeholder resource with centre cropping, optionally
 * with an error resource, or a placeholder with circular cropping.
 */
package com.mitenia.parentclient.util.glide;

import com.bumptech.glide.request.RequestOptions;

public class GlideUtils {

    public static RequestOptions getDefaultOptions(int id) {
        return  new RequestOptions().placeholder(id).centerCrop();
    }

    public static RequestOptions getDefaultOptions(int placeHolder, int error){
        return new RequestOptions().placeholder(placeHolder).error(error).centerCrop();
    }


    public static RequestOptions getCircleOptions(int placeHolder){
        return new RequestOptions().placeholder(placeHolder).circleCrop();
    }
}
