/*
 * Drives the voice-chat screen from messages posted to this Handler, keeping all state in the
 * SubFragInterChat passed in. MSG_UPDATE_UI and MSG_INIT add an optional TalkMsg to chat.chatList
 * and redraw it. MSG_ANTI_SHAKE starts the recorder only if the record button is still held, and
 * MSG_RECORD_TIME_REFRESH reposts itself every second to advance the timer. MSG_RECORD_DELAY ends
 * that timer and, unless the recording was cancelled or lacked permission, stores, shows and sends
 * the voice message, recording its sent state from the result.
 */
package com.mitenia.parentclient.fragments

import android.os.Handler
import android.os.Message
import android.util.Log
import com.mitenia.parentclient.R
import com.mitenia.parentclient.base.MyApp
import com.mitenia.parentclient.entry.TalkMsg
import com.mitenia.parentclient.util.DLog
import com.mitenia.parentclient.util.MediaRecordThread
import com.mitenia.parentclient.util.OkhttpController
import com.mitenia.parentclient.util.OpenSqliteHelper
import com.mitenia.parentclient.util.Pref
import com.mitenia.parentclient.util.Utils

/**
 * Handler() with no looper binds to the thread that constructs it, so every branch runs on that
 * thread and touches chat's views and list directly.
 */
internal class SubFragInterChatHandler( val chat: SubFragInterChat): Handler() {

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        // When msg.obj is present it must be a TalkMsg or the cast throws; a null obj only redraws
        // the list and re-runs the empty-state check.
        if (msg.what == SubFragInterChat.MSG_UPDATE_UI) {
            // update view
            val obj = msg.obj
            if (obj != null) {
                chat.chatList.add(obj as TalkMsg)
            }

            chat.adapter!!.notifyDataSetChanged(chat.chatList)
            chat.checkISListEmpty()
        } else if (msg.what == SubFragInterChat.MSG_UPDATE_UI_REFRESH) {
            if (!chat.chatList.isEmpty()) {
                val size = chat.chatList.size
                val lastItem = chat.voiceSize + 2
            }
        } else if (msg.what == SubFragInterChat.MSG_ANTI_SHAKE) {
            // The button state is read when this message is handled, not when it was posted, so a
            // touch released in between leaves the recorder idle and restores the button's idle
            // label and background.
            if (chat.mIsRecordBtnTouchDown) {
                MediaRecordThread.getInstance().start()
            } else {
                chat.tv_speak!!.text = "按住说话"
                chat.recordBtn!!.setBackgroundResource(R.drawable.inter_chat_record_btn_d)
            }
        } else if (msg.what == SubFragInterChat.MSG_RECORD_TIME_REFRESH) {
            // Once MSG_RECORD_DELAY has set isRecordFinished, a tick that still arrives ends the
            // chain without reposting.
            if (chat.isRecordFinished) {
                return
            }
            // 当前录音已录制时间
            chat.recordPeriodSeconds++
            val minute = chat.recordPeriodSeconds / 60
            val second = chat.recordPeriodSeconds % 60

            // Elapsed seconds shown as m:ss; for example 65 gives minute 1 and second 5, shown as
            // "1:05".
            chat.recordDiaTime.text = "$minute:${second.toString().padStart(2, '0')}"
            // At MAX_RECORD_TIME the user is told and recordEnd is called, but this branch still
            // reposts; the ticks stop only when isRecordFinished is set or the queued tick is
            // removed.
            if (chat.recordPeriodSeconds >= SubFragInterChat.MAX_RECORD_TIME) {
                Utils.showToast(chat.activity, "录音已超过最大时长")
                MediaRecordThread.getInstance().recordEnd()
            }
            sendEmptyMessageDelayed(SubFragInterChat.MSG_RECORD_TIME_REFRESH, 1000)
        } else if (msg.what == SubFragInterChat.MSG_INIT) {
            sendEmptyMessage(SubFragInterChat.MSG_UPDATE_UI)
        } else if (msg.what == SubFragInterChat.MSG_PLAY_ANIM_STOP) {

        } else if (msg.what == SubFragInterChat.MSG_RECORD_DELAY) {
            // The flag is set before the queued tick is removed, so no later tick can restart the
            // timer.
            chat.isRecordFinished = true
            removeMessages(SubFragInterChat.MSG_RECORD_TIME_REFRESH)
            // 隐藏录音对话框
            chat.dismissDialog()
            chat.isRecording = false

            // 判断异常情况
            if (chat.isRecordCanceled) {
                // Both the cancel case and the missing-permission case drop this recording unsaved
                // and put their flag back to its default, so the next recording is not affected.
                chat.isRecordCanceled = false
                return
            }
            if (!chat.isPremission) {
                chat.isPremission = true
                return
            }

            DLog.e("path=>" + MediaRecordThread.getInstance().recordFilePath)
            // From here msg names the new voice TalkMsg and shadows the Message parameter; the
            // send callbacks below capture this one.
            val msg = TalkMsg()
            var time: Long = 1000
            // datetime holds whole seconds since the epoch: the millisecond clock divided by 1000,
            // then narrowed to Int.
            msg.datetime = (System.currentTimeMillis() / time).toInt()
            msg.filePath = MediaRecordThread.getInstance().recordFilePath
            msg.pid = MyApp.s_pid
            msg.second = chat.recordPeriodSeconds
            msg.status = 4
            msg.toyid = Pref.getCurrentToyidWithPid(chat.activity, MyApp.s_pid)
            msg.mimeType = "audio/amr"
            msg.type = 1
            // The row is stored before it is shown or sent; the sent-state updates below find it
            // by msg._id.
            OpenSqliteHelper.Message.insert(msg)
            chat.chatList.add(msg)
            chat.adapter!!.notifyDataSetChanged(chat.chatList)
            chat.listView!!.refreshableView.setSelection(chat.chatList.size - 1)

            //延迟1s判断当无网络时保存到历史消息
            if (!Utils.isNetworkAvaible(chat.activity)) {
                // When offline, sending waits 1000 ms and the network is checked once more; this
                // Handler() is built inside handleMessage, so the Runnable runs on this same
                // thread.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        if (!Utils.isNetworkAvaible(chat.activity)) {
                            // Still offline, so the message is marked unsent with state 0 and the
                            // adapter is redrawn with its current data.
                            OpenSqliteHelper.Message.updateSendedState(msg._id, 0)
                            chat.adapter!!.notifyDataSetChanged()
                        } else {
                            chat.sendVoice(msg,
                                    MyApp.getSkey(), object : OkhttpController.Callback {
                                override fun onSuccess() {
                                    Log.d("zx", "send voice success")
                                    // The callbacks write the sent state (1 on success, 0 on
                                    // failure) even when the fragment has no activity; only the
                                    // redraw and the toast need it, and they go through
                                    // runOnUiThread to run on the main thread.
                                    OpenSqliteHelper.Message.updateSendedState(msg._id, 1)
                                    if (chat.activity != null) {
                                        chat.activity!!.runOnUiThread(object : Runnable{
                                           override fun run() {
                                            if (chat.adapter != null) {
                                                chat.adapter!!.notifyDataSetChanged()
                                            }
                                            }

                                        })
                                    }
                                }

                                override fun onFailure(eid: Int, msg1: String?) {
                                    Log.d("zx", "send voice failed eid:= $eid msg:= $msg1")
                                    OpenSqliteHelper.Message.updateSendedState(msg._id, 0)
                                    if (chat.activity != null) {
                                        chat.activity!!.runOnUiThread(object : Runnable{
                                            override fun run() {
                                                Utils.showToast(chat.activity, "消息发送失败")
                                                if (chat.adapter != null) {
                                                    chat.adapter!!.notifyDataSetChanged()
                                                }
                                            }

                                        })

                                    }
                                }
                            })

                        }
                    }
                }, 1000)
            }else {
                // Online at the first check, so the message is sent at once, with the same success
                // and failure handling as the delayed path.
                chat.sendVoice(msg,
                        MyApp.getSkey(), object : OkhttpController.Callback {
                    override fun onSuccess() {
                        Log.d("zx", "send voice success")
                        OpenSqliteHelper.Message.updateSendedState(msg._id, 1)
                        if (chat.activity != null) {
                            chat.activity!!.runOnUiThread(object : Runnable{
                                override fun run() {
                                    if (chat.adapter != null) {
                                        chat.adapter!!.notifyDataSetChanged()
                                    }
                                }

                            })
                        }
                    }

                    override fun onFailure(eid: Int, msg1: String?) {
                        Log.d("zx", "send voice failed eid:= $eid msg:= $msg1")
                        OpenSqliteHelper.Message.updateSendedState(msg._id, 0)
                        if (chat.activity != null) {
                            chat.activity!!.runOnUiThread(object : Runnable{
                                override fun run() {
                                    Utils.showToast(chat.activity, "消息发送失败")
                                    if (chat.adapter != null) {
                                        chat.adapter!!.notifyDataSetChanged()
                                    }
                                }

                            })

                        }
                    }
                })

            }

            // Updates the empty-state view now that the list has grown; the cancel and permission
            // returns above skip this.
            chat.checkISListEmpty()
        }

    }
}
