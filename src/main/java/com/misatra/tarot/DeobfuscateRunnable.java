package com.misatra.tarot;

/**
 * Resumes a leftover .dat file; the caller must already hold STATE_RESUMING before starting this
 * thread.
 */
class DeobfuscateRunnable implements Runnable {
    public void run() {
        Updates.deobfuscateStep();
    }
}
