package com.misatra.tarot;

/**
 * Carries the completed download into the file steps off the broadcast thread; state is still
 * STATE_DOWNLOADING.
 */
class ReceiverRunnable implements Runnable {
    final DownloadReceiver holder;

    ReceiverRunnable (DownloadReceiver holder) { this.holder = holder; }

    public void run() {
        Updates.deobfuscateStep();
    }
}
