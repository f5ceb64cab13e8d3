/*
 * Lets a user bind a mobile number to the account. The code button checks the number, starts a
 * 60-second countdown and asks the TCP service to send an SMS code. The commit button sends the
 * number, password and code for binding. Both replies arrive later as events on the main thread
 * through the two onEventMainThread overloads: a failure re-enables the code button or clears the
 * form, and a successful bind stores the credentials and closes the screen. countDownTimer is
 * shared by the click handler, the code-reply handler and onDestroy.
 */
package com.mitenia.parentclient.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.mitenia.parentclient.R
import com.mitenia.parentclient.base.MyApp
import com.mitenia.parentclient.base.SubscriberActivity
import com.mitenia.parentclient.util.CToast
import com.mitenia.parentclient.util.Pref
import com.mitenia.parentclient.util.Utils
import com.mitenia.tcp.ParentRecvBindMobileEvent
import com.mitenia.tcp.ParentSendRequestCodeEvent

import java.util.regex.Pattern

import org.json.JSONException
import org.json.JSONObject

class BindMobileActivity : SubscriberActivity(), View.OnClickListener {


    /**
     * These views are bound in onCreate and later read with !!, so clicks and events must not
     * arrive before onCreate has run.
     */
    var getCode: TextView? = null
    var commit: Button? = null
    var mobilePhone: EditText? = null
    var pwd: EditText? = null
    var code: EditText? = null
    var back: ImageView? = null

    /**
     * Created on the first code request and reused after that, because a CountDownTimer can be
     * started again after it finishes or is cancelled.
     */
    var countDownTimer: CountDownTimer? = null

    /**
     * Needs a three-digit prefix from the listed groups followed by exactly eight digits, so
     * eleven digits in all. The anchors reject any extra characters.
     */
    val REGEX_MOBILE_EXACT = "^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(17[0,3,5-8])|(18[0-9])|166|198|199|(147))\\d{8}\$"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_mobile)

        getCode = findViewById(R.id.get_code) as TextView
        commit = findViewById(R.id.commit) as Button
        mobilePhone = findViewById(R.id.mobile_phone) as EditText
        pwd = findViewById(R.id.pwd) as EditText
        code = findViewById(R.id.code) as EditText

        back = findViewById(R.id.back) as ImageView

        getCode!!.setOnClickListener(this)
        commit!!.setOnClickListener(this)
        back!!.setOnClickListener(this)
    }

    /**
     * Cancel before super so the timer stops updating a view of a destroyed activity.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }

    override fun onClick(v: View?) {

        // Views are compared by identity because one listener serves all three of them.
        if (v === getCode) {

            if (!Utils.isNetworkAvaible( this)) {
                Utils.showToast( this, getString(R.string.http_network_disconnect))
                return
            }

            if (TextUtils.isEmpty(mobilePhone!!.text)) {
                Utils.showToast( this, "手机号码不能为空")
                return
            }

            if (!isMatch(REGEX_MOBILE_EXACT, mobilePhone!!.text)) {
                Utils.showToast( this, "输入的号码不正确")
                return
            }

            // Disabled before the countdown so repeated taps cannot send duplicate requests.
            // onFinish or a failed reply enables it again.
            getCode!!.isEnabled = false

            if (countDownTimer == null) {
                countDownTimer = object : CountDownTimer(1000 * 60, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Shows whole seconds left. For 59500 ms remaining, integer division gives
                        // 59.
                        getCode!!.text = (millisUntilFinished / 1000).toString()
                    }

                    override fun onFinish() {
                        getCode!!.text = "获取验证码"
                        getCode!!.isEnabled = true
                    }

                }
            }

            // start() always runs the full 60 seconds again from the beginning.
            countDownTimer!!.start()

            //发送验证码获取
            MyApp.getTcpService().sendRequestVcodeEvent(mobilePhone!!.text.toString(), 0)

        } else if (v === commit) {

            // Empty fields are checked before the number format, so each missing field gets its
            // own message first.
            if (TextUtils.isEmpty(mobilePhone!!.text)) {
                Utils.showToast( this, "手机号码不能为空")
                return
            }

            if (TextUtils.isEmpty(pwd!!.text)) {
                Utils.showToast( this, "密码不能为空")
                return
            }

            if (TextUtils.isEmpty(code!!.text)) {
                Utils.showToast( this, "验证码不能为空")
                return
            }

            if (!isMatch(REGEX_MOBILE_EXACT, mobilePhone!!.text)) {
                Utils.showToast( this, "输入的号码不正确")
                return
            }

            //绑定手机
            MyApp.getTcpService().bindMobile(mobilePhone!!.text.toString(), pwd!!.text.toString(), code!!.text.toString())

        } else if (v === back) {
            finish()
        }

    }

    /**
     * Pattern.matches needs the whole input to match. Null or empty input returns false without
     * running the regex.
     */
    fun isMatch(regex: String, input: CharSequence?): Boolean {
        return input != null && input.length > 0 && Pattern.matches(regex, input)
    }

    //短信获取结果
    fun onEventMainThread(parentSendRequestCodeEvent: ParentSendRequestCodeEvent) {


        // A nonzero mEid means no code was sent, so the button is reset and the countdown started
        // in onClick is stopped.
        if (parentSendRequestCodeEvent.mEid != 0) {

            Utils.showToast(applicationContext, "无法获取验证码")
            getCode!!.text = "获取验证码"
            getCode!!.isEnabled = true
            countDownTimer!!.cancel()
        } else if (parentSendRequestCodeEvent.mEid == 0) {
            Utils.showToast( this, "您的验证码已通过短信发送，请查收")
        }

    }

    /**
     * 绑定手机结果
     */
    fun onEventMainThread(parentRecvBidMobileEvent: ParentRecvBindMobileEvent) {
        try {
            // mDesc must be a JSON object string. A parse failure only prints the stack trace and
            // leaves the form as it is.
            val jsonObject = JSONObject(parentRecvBidMobileEvent.mDesc)

            // A present, nonzero eid is a failure. A missing eid or a zero eid falls through to
            // the tag check.
            if (jsonObject.has("eid") && jsonObject.optInt("eid") != 0) {

                pwd!!.setText("")
                mobilePhone!!.setText("")
                code!!.setText("")

                val eid = jsonObject.optInt("eid")
                val emg = jsonObject.optString("emsg")

                bindResult(eid, emg)
                return
            }
            // Only a reply tagged bindMobile counts as success, and other tags are ignored. The
            // stored credentials are whatever the fields hold when the reply arrives.
            if ("bindMobile" == parentRecvBidMobileEvent.mTag) {
                Pref.setCurrentUsername( this, mobilePhone!!.text.toString())
                Pref.setCurrentUserPassword(this, pwd!!.text.toString())
                CToast.showCustomToast( this, "绑定手机成功")
                finish()
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /**
     * Maps each eid to a message, and codes 2, 4, 5 and 6 share the same one. Any value outside 1
     * to 8 shows no message.
     */
    private fun bindResult(eid: Int, emg: String) {

        when (eid) {
            1 -> CToast.showCustomToast( this, getString(R.string.verification_code_invalid))
            2 -> CToast.showCustomToast(this, getString(R.string.weixin_has_binded_or_register))
            3 -> CToast.showCustomToast(this, getString(R.string.bind_other_phone))
            4 -> CToast.showCustomToast(this, getString(R.string.weixin_has_binded_or_register))
            5 -> CToast.showCustomToast(this, getString(R.string.weixin_has_binded_or_register))
            6 -> CToast.showCustomToast(this, getString(R.string.weixin_has_binded_or_register))
            7 -> CToast.showCustomToast(this, getString(R.string.weixin_verification_failed))
            8 -> CToast.showCustomToast(this, getString(R.string.weixin_others_failed))
        }

    }

}
