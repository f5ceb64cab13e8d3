/*
 * Adds Kotlin extension helpers: view visibility setters that write only when the state differs,
 * an MD5 hex digest of a string, and conversions between edit text, drawables and bitmaps that
 * accept null receivers. Each function stands alone and shares no state.
 */
package com.mitenia.parentclient.util

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.EditText
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

fun View.show() {
    if (visibility != View.VISIBLE) {
        visibility = View.VISIBLE
    }
}

fun View.hide() {
    if (visibility != View.INVISIBLE) {
        visibility = View.INVISIBLE
    }
}

/**
 * GONE, unlike INVISIBLE from hide, also gives up the view's layout space.
 */
fun View.hideForGone() {
    if (visibility != View.GONE) {
        visibility = View.GONE
    }
}

/**
 * Both INVISIBLE and GONE give false.
 */
fun View.isShow(): Boolean {
    return visibility == View.VISIBLE
}

//MD5 摘要，返回十六进制字符串
fun String.ToMd5(): String? {
    try {
        val digest = MessageDigest.getInstance("MD5")
        val result = digest.digest(this.toByteArray(Charset.forName("UTF-8")))
        val sb = StringBuilder(result.size * 2)
        result.forEach {
            //转16进制，不足两位补0
            val number = it.toInt() and 0xff
            // Padding keeps each byte at two characters, so the 16-byte digest gives 32
            // characters.
            if (number < 16) {//小于两位数补零
                sb.append("0")
            }
            sb.append(Integer.toHexString(number))
        }
        return sb.toString()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
        return null
    } catch (e: UnsupportedEncodingException) {
        e.printStackTrace()
        return null
    }
}

/**
 * True for null and for length zero, but false for whitespace such as " ".
 */
fun String?.IsEmpty(): Boolean? {
    if ((this != null && this.length == 0) || this == null)
        return true
    else
        return false
}

/**
 * Null comes back when the receiver or its text is null.
 */
fun EditText?.GetString(): String? {
    val text = this?.text
    if (text != null)
        return text.toString()
    else
        return null
}

fun Drawable?.ToBitmap(): Bitmap? {
    // Any drawable type other than BitmapDrawable gives null.
    if (this is BitmapDrawable)
        return bitmap
    else
        return null
}

fun Bitmap?.ToDrawable(): Drawable? {
    return BitmapDrawable(this)
}
