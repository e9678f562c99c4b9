/*
 * Collects settings for an HttpCallDispatcher; by default the call runs asynchronously and calls
 * back on the main thread.
 */
package com.draveza.android.dc.net;

import com.draveza.android.dc.api.ResultCallback;
import com.draveza.android.dc.domain.model.RuntimeThread;

/**
 * Http请求回调类的Builder
 */
public final class HttpCallDispatcherBuilder {

    private boolean async = true;
    private RuntimeThread thread = RuntimeThread.MAIN;

    /**
     * Stays null unless setCallback is called; the dispatcher then still runs the request but
     * reports nothing.
     */
    private ResultCallback callback ;

    public HttpCallDispatcherBuilder() {
    }

    /**
     * 获取Http请求回调类对象
     * */
    public final HttpCallDispatcher build(){
        return new HttpCallDispatcher(async,thread,callback);
    }

    /**
     * 设置回调线程
     * */
    public final HttpCallDispatcherBuilder setCallback(RuntimeThread thread,ResultCallback callback){
        // The thread mode and the callback are always set as a pair.
        this.thread = thread;
        this.callback = callback;
        return this;
    }

    /**是否异步执行
     * */
    public final HttpCallDispatcherBuilder setAsync(boolean async){
        this.async = async;
        return this;
    }

}
