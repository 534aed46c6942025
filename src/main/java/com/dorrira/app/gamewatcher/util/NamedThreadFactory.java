/*
 * ThreadFactory that names threads by prefix plus a rising counter and can force their daemon
 * flag, priority, group and stack size. Each null setting means "leave as the new Thread would
 * have it", that is, inherited from the thread calling newThread. The counter is atomic, so
 * concurrent pool growth never hands out a duplicate name.
 */
package com.dorrira.app.gamewatcher.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

  /**
   * Starts at 1 and is incremented before use, so the first thread is named prefix plus "2", the
   * next prefix plus "3".
   */
  private final AtomicInteger threadCounter = new AtomicInteger(1);

  private final ThreadFactory delegate;
  private final String namePrefix;
  private final Boolean daemon;
  private final Integer priority;
  private final ThreadGroup threadGroup;
  private final Long stackSize;

  public NamedThreadFactory(
      String threadNamePrefix, Boolean daemonThreads, Integer threadPriority,
      ThreadGroup threadGroup, Long stackSize) {
    // A prefix is required; null or empty throws at construction rather than producing unnamed
    // threads.
    if (threadNamePrefix == null || threadNamePrefix.isEmpty()) {
      throw new IllegalArgumentException("Argument 'threadNamePrefix' cannot be null or an empty string.");
    }

    this.delegate = null;
    this.namePrefix = threadNamePrefix;
    this.daemon = daemonThreads;
    this.priority = threadPriority;
    this.threadGroup = threadGroup;
    this.stackSize = stackSize;
  }

  @Override
  public Thread newThread(Runnable r) {
    String name = namePrefix + threadCounter.incrementAndGet();

    Thread thread;

    if (delegate != null) {
      thread = delegate.newThread(r);
      thread.setName(name);
    } else if (stackSize != null) {
      thread = new Thread(threadGroup, r, name, stackSize);
    } else {
      thread = new Thread(threadGroup, r, name);
    }

    // Set only when it differs from the inherited value; a null setting keeps the inherited value.
    if (daemon != null && thread.isDaemon() != daemon) {
      thread.setDaemon(daemon);
    }

    if (priority != null && thread.getPriority() != priority) {
      thread.setPriority(priority);
    }

    return thread;
  }
}
