package com.misatra.tarot;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
	final UpdateActivity activity;
	
	RefreshTask (UpdateActivity parm) { activity = parm; }
	
	public void run() {
		activity.handler.post(new HostRunnable(this));
	}
}
