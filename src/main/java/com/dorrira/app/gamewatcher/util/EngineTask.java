package com.dorrira.app.gamewatcher.util;

import java.util.TimerTask;

 /**
  * Timer-side wrapper that hands the real task to the engine's thread pool, so the timer thread
  * never runs task code.
  */
 class EngineTask extends TimerTask {

    private TimerTask task;
    final TaskEngine engine;

    public EngineTask(TaskEngine engine, TimerTask task) {
        this.engine = engine;
        this.task = task;
    }

    @Override
    public void run() {
        // Reads engine.executor on each firing, so it uses whichever pool the engine holds at that
        // moment.
        engine.executor.submit(task);
    }

}
