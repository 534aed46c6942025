/*
 * Posted with a delay by UpdateResponseHandler; when run, it calls startGameActivity on the
 * launcher reached through the handler's update thread.
 */
package com.dorrira.app.fzjh.activity;

class DelayedStartRunnable implements Runnable {
    final UpdateResponseHandler handler;

    DelayedStartRunnable(UpdateResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.updateThread.activity.startGameActivity();
    }
}
