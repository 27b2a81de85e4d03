package com.misatra.util;

/**
 * Interface for classes that want to know when the downloads have completed.
 */
public interface DownloadCallback {
	/**
	 * data is null when the URL, connection or interruption failed. It may be partial when a read
	 * failed partway.
	 */
	void onDownloaded(byte[] data);
}
