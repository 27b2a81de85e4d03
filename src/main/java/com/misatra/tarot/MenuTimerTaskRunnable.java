/*
 * Posted by MenuTimerTask; when the handler runs it, it refreshes the main menu through
 * updateButtons.
 */
package com.misatra.tarot;

class MenuTimerTaskRunnable implements Runnable {
    final MenuTimerTask timerTask;

    MenuTimerTaskRunnable(MenuTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        timerTask.activity.updateButtons();
    }
}
