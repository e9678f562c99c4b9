/*
 * Holds one thread pool, created lazily, that takes network tasks: getInstance builds the pool,
 * and execute uses it once built, otherwise starting a plain thread for each task.
 */
package com.draveza.android.dc.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求调度线程池管理类
 */
public final class ExecutorHolder {

  private static ExecutorService executor;
  private static ExecutorHolder instance;
  private static final Object lock = new Object();

  private static final int corePoolSize = 5;
  private static final int  maxPoolSize = 100;
  private static final int keepAliveTime = 120;

  public static ExecutorHolder getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new ExecutorHolder();
          // A SynchronousQueue keeps no backlog, so each task goes to an idle thread or to a new
          // one, up to 100 threads; past that, DiscardPolicy drops the task. Idle threads above
          // five end after 120 seconds.
          executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime,
              TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),new NamedThreadFactory(),
              new ThreadPoolExecutor.DiscardPolicy() );
        }
      }
    }
    return instance;
  }

  /**
   * 在线程池执行任务
   * @param runnable 任务
   */
  public static void execute(Runnable runnable) {
    //当前线程池实例不可用，直接新建线程执行
    if (executor == null ||executor.isShutdown()){
      new Thread(runnable).start();
    }else{
      //执行任务
      executor.execute(runnable);
    }
  }

}
