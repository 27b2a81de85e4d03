/*
 * Posted to the task's Handler so that the listener receives the downloaded bytes, or null on
 * failure, on the Handler's thread.
 */
package com.misatra.util;

class DownloadResultPoster implements Runnable {
	final DownloadTask owner;
	private final byte[] data;

	DownloadResultPoster(DownloadTask owner, byte[] data) {
		this.owner = owner;
		this.data = data;
	}

	@Override
	public void run() {
		owner.listener.onDownloaded(data);
	}
}
