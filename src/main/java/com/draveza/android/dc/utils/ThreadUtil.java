/*
 * Thread helpers: posting to a handler with null checks, making a handler for the current thread's
 * looper, running work on the network executor and posting to the main thread. Every helper except
 * postToMainThread is static, so the singleton is needed only for that method.
 */
package com.draveza.android.dc.utils;

import android.os.Handler;
import android.os.Looper;

import com.draveza.android.dc.net.ExecutorHolder;

/**
 * 线程相关的封装
 */
public class ThreadUtil {
    private static volatile ThreadUtil instance;

    /**
     * 禁止外界实例化对象
     */
    private ThreadUtil() {
    }

    /**
     * 线程安全的单例模式获取{@link ThreadUtil}实例
     */
    public static ThreadUtil getInstance() {
        // Double-checked locking on a volatile field keeps racing threads from creating two
        // instances.
        if (null == instance) {
            synchronized (ThreadUtil.class) {
                if (null == instance) {
                    instance = new ThreadUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 安全的向Handler投递消息执行，不保证消息一定投递成功，只是保证不会出现NullPointException
     */
    public static void postSafely(Handler handler, Runnable runnable) {
        if (null == handler || null == runnable) {
            return;
        }

        handler.post(runnable);
    }

    /**
     * 返回当前线程Looper对应的Handler, 没有Looper时先创建; 回调要在当前线程执行, 该线程需运行自己的消息循环
     */
    public static Handler createLooperHandler() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        return new Handler(Looper.myLooper());
    }

    /**
     * 在网络线程执行runnable
     */
    public static void runOnNetThread(Runnable runnable) {
        ExecutorHolder.getInstance();
        ExecutorHolder.execute(runnable);
    }


    /**
     * 提交内容到主线程执行,不保证内容一定执行成功
     *
     * @param runnable 需要在主线程执行的内容
     */
    public final void postToMainThread(Runnable runnable) {
        // A new main-looper Handler is made on each call, so the runnable runs on the main thread
        // whichever thread posts it.
        postSafely(new Handler(Looper.getMainLooper()), runnable);
    }
}
