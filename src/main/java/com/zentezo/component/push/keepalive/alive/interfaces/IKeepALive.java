package com.zentezo.component.push.keepalive.alive.interfaces;

import android.content.Context;

/**
 * Keep-alive strategy that is started and stopped with a Context.
 */
public interface IKeepALive {

    /**
     * 启动
     */
    void start(Context context);

    /**
     * 关闭
     */
    void stop(Context context);
}
