/*
 * Timer tick that posts a HostRunnable to the activity's handler, so its work runs on that
 * handler's thread.
 */
package com.misatra.tarot;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
	final UpdateActivity activity;
	
	RefreshTask (UpdateActivity activity) { this.activity = activity; }
	
	public void run() {
		activity.handler.post(new HostRunnable(this));
	}
}
