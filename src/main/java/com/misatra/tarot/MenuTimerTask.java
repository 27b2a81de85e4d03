/*
 * Runs on the Timer's thread and only posts a MenuTimerTaskRunnable to the activity's handler,
 * which then calls updateButtons on the handler's thread.
 */
package com.misatra.tarot;

import java.util.TimerTask;

class MenuTimerTask extends TimerTask {
    final MainMenuAct activity;

    MenuTimerTask(MainMenuAct activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.post(new MenuTimerTaskRunnable(this));
    }
}
