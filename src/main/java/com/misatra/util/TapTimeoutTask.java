/*
 * Posted by GestureListener after a tap; reports the tap if it is still pending when the delay
 * ends.
 */
package com.misatra.util;

class TapTimeoutTask implements Runnable {
	final GestureListener owner;

	TapTimeoutTask(GestureListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.dispatchPendingTap();
	}
}
