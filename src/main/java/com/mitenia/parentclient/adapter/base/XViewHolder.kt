/*
 * Wraps one row view for the adapter and gives setters that find child views by id through
 * getView, which caches each lookup in a SparseArray so a recycled holder calls findViewById once
 * per id. Images load through Glide with the row's context, either plainly or with RequestOptions
 * passed in by the caller. The shared circleOptions and roundOptions in the companion are rebuilt
 * by every constructor, so they exist only after the first holder is made. The loading-row helpers
 * start and stop the AnimationDrawable background of an image and show or hide that image.
 */
package com.mitenia.parentclient.adapter.base

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mitenia.parentclient.R
import com.mitenia.parentclient.util.glide.GlideCircleTransform
import com.mitenia.parentclient.util.glide.GlideRoundTransform
import com.mitenia.parentclient.widget.AutoScrollTextView
import com.mitenia.parentclient.widget.HorizontalProgressBarWithNumber

/**
 *
 * 功能：简单适配器公用ViewHolder的封装
 */
class XViewHolder : RecyclerView.ViewHolder {

    companion object {
        lateinit var circleOptions: RequestOptions
        lateinit var roundOptions: RequestOptions
    }

    /**
     * Keyed by view id; filled lazily by getView and kept for the holder's lifetime, across
     * rebinds.
     */
    private val views = SparseArray<View>()
    private val convertView: View
    private val mContext: Context

    constructor(convertView: View):super(convertView){
        this.convertView = convertView
        this.mContext = convertView.context
        // Reading circleOptions or roundOptions before any holder is constructed throws, since
        // they are lateinit; each new holder replaces both for every caller.
        circleOptions = RequestOptions().centerCrop()
                .transform(GlideCircleTransform(mContext))
                .placeholder(R.drawable.default_circle)
                .error(R.drawable.default_circle)
        roundOptions = RequestOptions().centerCrop()
                .transform(GlideRoundTransform(10))
                .placeholder(R.drawable.main_default)
                .error(R.drawable.main_default)
    }

    /**
     * The cast to T is unchecked: asking for the wrong type, such as getView<TextView> on an
     * ImageView id, fails with ClassCastException where the caller uses the result.
     */
    protected fun <T : View> getView(viewId: Int): T {
        var view: View? = views.get(viewId)
        if (view == null) {
            view = convertView.findViewById<View>(viewId)
            views.put(viewId, view)
        }
        return view as T
    }

    /**
     * 整个条目View隐藏
     */
    fun setConvertViewHide(){
        // GONE also drops the row's space, unlike INVISIBLE.
        convertView.visibility = View.GONE
    }

    fun setFocuse(resId: Int, focuse: Boolean){
        getView<TextView>(resId).isFocusable = focuse
    }

    fun setAutoFocuse(resId:Int, focuse:Boolean){
        getView<AutoScrollTextView>(resId).setNeedFocuse(focuse)
    }

    fun getFramLayoutParams(resId: Int): FrameLayout.LayoutParams {
        val params = getView<View>(resId).layoutParams
        // Works only when the view's parent is a FrameLayout; otherwise the cast throws.
        return params as FrameLayout.LayoutParams
    }

    fun getLinearLayoutParams(resId: Int): LinearLayout.LayoutParams {
        val params = getView<View>(resId).layoutParams
        return params as LinearLayout.LayoutParams
    }

    fun setFrameLayoutParams(resId: Int, params: FrameLayout.LayoutParams) {
        val view = getView<View>(resId)
        view.layoutParams = params
    }

    fun setTextMaxWidth(resId: Int, width: Int) {
        val view = getView<TextView>(resId)
        view.maxWidth = width
    }

    fun setText(resId: Int, text: String) {
        val view = getView<TextView>(resId)
        view.text = text
    }

    fun setTextColor(resId:Int, color:Int){
        val view = getView<TextView>(resId)
        view.setTextColor(color)
    }

    fun setItemClick(listener: View.OnClickListener) {
        // itemView is the same view the adapter may have given a click listener in
        // onCreateViewHolder, so this replaces that listener.
        itemView.setOnClickListener(listener)
    }

    fun setClickListener(resId: Int, listener: View.OnClickListener) {
        getView<View>(resId).setOnClickListener(listener)
    }

    fun setImageByResource(resId: Int, resource: Int) {
        getView<ImageView>(resId).setImageResource(resource)
    }

    fun setViewBg(resId: Int, resource: Int) {
        getView<View>(resId).setBackgroundResource(resource)
    }

    fun setImageByUrl(resId: Int, url: String) {
        val view = getView<ImageView>(resId)
        Glide.with(mContext)
                .load(url)
                .into(view)
    }


    fun setImageByUrlWithOption(resId: Int, url: String,options:RequestOptions) {
        val view = getView<ImageView>(resId)
        Glide.with(mContext)
                .load(url)
                .apply(options)
                .into(view)
    }

    fun setCircleImageWithOption(resId: Int, url: String,options:RequestOptions) {
        val view = getView<ImageView>(resId)
        Glide.with(mContext)
                .load(url)
                .apply(options)
                .into(view)
    }


    fun setImageByUrlForGone(resId:Int, url:String, options: RequestOptions){
        val view = getView<ImageView>(resId)
        // Shows the image first, so a view left hidden by an earlier bind of a recycled holder
        // reappears before loading.
        setViewShow(resId)
        Glide.with(mContext)
                .load(url)
                .apply(options)
                .into(view)
    }

    fun setImageByUrlForGone(resId:Int, url:String){
        val view = getView<ImageView>(resId)
        setViewShow(resId)
        Glide.with(mContext)
                .load(url)
                .into(view)
    }

    /**
     * 不可见时设为VISIBLE
     * @param resId
     */
    fun setViewShow(resId: Int) {
        val view = getView<View>(resId)
        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
        }
    }

    /**
     * 可见时设为INVISIBLE
     * @param resId
     */
    fun setViewHide(resId: Int) {
        val view = getView<View>(resId)
        // Only a VISIBLE view changes, so a GONE view stays GONE rather than becoming INVISIBLE.
        if (view.visibility == View.VISIBLE) {
            view.visibility = View.INVISIBLE
        }
    }

    /**
     * 可见时设为GONE
     * @param resId
     */
    fun setViewHideGone(resId: Int) {
        val view = getView<View>(resId)
        // Only a VISIBLE view changes, so an INVISIBLE view stays INVISIBLE here.
        if (view.visibility == View.VISIBLE) {
            view.visibility = View.GONE
        }
    }

    /**
     * 加载动画
     * @param resId
     */
    fun loadMoreAnimStart(resId: Int) {
        val img = getView<ImageView>(resId)
        // The image's background, not its source, must be an AnimationDrawable, or the cast below
        // throws.
        setViewShow(resId)
        (img.background as AnimationDrawable).start()
    }

    fun loadMoreAnimStop(resId: Int) {
        val img = getView<ImageView>(resId)
        (img.background as AnimationDrawable).stop()
        // INVISIBLE keeps the loading row's height while the image is hidden.
        setViewHide(resId)
    }

    /**
     * percent is a fraction scaled to 0–100, e.g. 0.456 gives round(45.6) = 46; each branch whose
     * type check matches sets the value.
     */
    fun setProgress(resId: Int, percent: Double) {
        val v = getView<View>(resId)
        if (v is HorizontalProgressBarWithNumber) {
            v.setProgress(Math.round(100 * percent).toInt())
        }
        if (v is ProgressBar) {
            v.progress = Math.round(percent * 100).toInt()
        }
    }

    fun getTextView(id:Int):TextView{
        // The declared return type fixes T, so these getters need no explicit type argument.
        return getView(id)
    }

    fun getFramelayout(id:Int):FrameLayout{
        return getView(id)
    }

    fun getLinearLayout(id: Int):LinearLayout{
        return getView(id)
    }

}
