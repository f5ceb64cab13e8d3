package com.mitenia.parentclient.activity;

import com.mitenia.parentclient.util.Utils;

class FeedBackPageSendThreadClosure2 implements Runnable {
    private final FeedBackPage.SendThread sendThread;

    FeedBackPageSendThreadClosure2(FeedBackPage.SendThread sendThread) {
        this.sendThread = sendThread;
    }

    @Override
    public void run() {
        Utils.showToast(sendThread.feedBackPage.getApplicationContext(),
                "语音反馈提交失败，请重新提交！");
    }
}
