/*
 * Calls refreshStatus on the RefreshTask's activity when run.
 */
package com.misatra.tarot;

class HostRunnable implements Runnable {

    final RefreshTask host;

    HostRunnable(RefreshTask host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.activity.refreshStatus();
    }
}
