/*
 * Process-wide scheduler that runs periodic TimerTasks on a pool of daemon threads. schedule wraps
 * each task in an EngineTask and registers it with a single daemon Timer; on every firing the
 * wrapper submits the original task to a cached thread pool, so a slow task never delays other
 * timers. The map from original task to wrapper is what lets cancel stop a task later; shutdown
 * stops the pool and timer and leaves both fields null.
 */
package com.dorrira.app.gamewatcher.util;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskEngine {

    private static TaskEngine instance = new TaskEngine();
    private Map<TimerTask, EngineTask> tasks = new ConcurrentHashMap<>();
    private Timer timer = new Timer("TaskEngine-timer", true);
    /**
     * Threads are named "TaskEngine-pool-" plus a number, daemon, normal priority, in the thread
     * group of whoever first loads this class.
     */
    ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory("TaskEngine-pool-",
            Boolean.TRUE, Thread.NORM_PRIORITY, Thread.currentThread().getThreadGroup(), 0L));

    public static TaskEngine getInstance() {
        return instance;
    }

    private TaskEngine() {
    }

    /**
     * Uses Timer's fixed-delay repetition, so the next firing is timed from when the previous
     * submission happened, not from when the task finishes; Timer rejects a negative delay or a
     * period that is not positive.
     */
    public void schedule(TimerTask task, long delay, long period) {
        EngineTask wrapTask = new EngineTask(this, task);
        // Scheduling the same task again replaces its map entry, so cancel afterwards reaches only
        // the latest wrapper.
        tasks.put(task, wrapTask);
        timer.schedule(wrapTask, delay, period);
    }

    public void cancel(TimerTask task) {
        EngineTask wrapTask = tasks.remove(task);
        if(wrapTask != null) {
            // Stops future firings only; a run already handed to the pool still completes.
            wrapTask.cancel();
        }
    }

    /**
     * Calling schedule after this fails on the null timer; repeated calls are harmless because of
     * the null checks.
     */
    public void shutdown(){
        if(executor != null){
            executor.shutdown();
            executor = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
