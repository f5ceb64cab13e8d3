package com.mitenia.parentclient.activity;

import com.mitenia.parentclient.util.Utils;

class FeedBackPageSendThreadClosure implements Runnable {
    private final FeedBackPage.SendThread sendThread;

    FeedBackPageSendThreadClosure(FeedBackPage.SendThread sendThread) {
        this.sendThread = sendThread;
    }

    @Override
    public void run() {
        Utils.showToast(sendThread.feedBackPage.getApplicationContext(), "您的语音反馈已提交成功，我们会第一时间为您处理！");
        sendThread.feedBackPage.finish();
    }
}
