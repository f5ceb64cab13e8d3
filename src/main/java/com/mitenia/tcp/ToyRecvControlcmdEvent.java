/*
 * Carries a control command received over TCP together with its raw bytes; post() is empty, so
 * posting it has no effect.
 */
package com.mitenia.tcp;

/**
 * @Description: 接受来自服务器(TCP)的控智宝指令事件
 */
public class ToyRecvControlcmdEvent extends CommunicateEvent {
    /**
     * Public flag that callers can set and read; nothing in this class reads or writes it.
     */
    public boolean bConsumed;

    ToyRecvControlcmdEvent(String param, byte[] objToy) {
        super(param, objToy);
    }

    @Override
    public void post() {
    }
}
