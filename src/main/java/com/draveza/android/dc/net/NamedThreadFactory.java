/*
 * Names pool threads "pool-N-thread-M": N comes from a counter shared by all instances of this
 * factory, and M counts threads within this factory, both starting at 1.
 */
package com.draveza.android.dc.net;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程工厂类，设置线程的名称
 */
final class NamedThreadFactory implements ThreadFactory {

  private static final AtomicInteger poolNumber = new AtomicInteger(1);
  private final ThreadGroup group;
  private final AtomicInteger threadNumber = new AtomicInteger(1);
  private final String namePrefix;

  NamedThreadFactory() {
    SecurityManager s = System.getSecurityManager();
    group = (s != null) ? s.getThreadGroup() :
        Thread.currentThread().getThreadGroup();
    namePrefix = "pool-" +
        poolNumber.getAndIncrement() +
        "-thread-";
  }

  /**
   * A new thread inherits daemon status and priority from the thread that creates it, so both are
   * reset here; a stack size of 0 leaves that choice to the runtime.
   */
  @Override
  public final Thread newThread(Runnable r) {
    //create thread
    Thread t = new Thread(group, r,
          namePrefix + threadNumber.getAndIncrement(),
          0);
    //non-daemon threads only
    if (t.isDaemon())
      t.setDaemon(false);
    //set default priority
    if (t.getPriority() != Thread.NORM_PRIORITY)
      t.setPriority(Thread.NORM_PRIORITY);
    return t;
  }

}
