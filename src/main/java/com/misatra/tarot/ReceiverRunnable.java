package com.misatra.tarot;

class ReceiverRunnable implements Runnable {
    final DownloadReceiver holder;

    ReceiverRunnable (DownloadReceiver parm) { holder = parm; }

    public void run() {
        Updates.deobfuscateStep();
    }
}
