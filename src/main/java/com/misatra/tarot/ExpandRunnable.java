/*
 * Worker-thread entry that runs Updates.expandStep to resume a leftover decoded zip.
 */
package com.misatra.tarot;

class ExpandRunnable implements Runnable {
	public void run() {
		Updates.expandStep();
	}
}
