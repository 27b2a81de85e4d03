/*
 * Handles the system download-complete broadcast for the update file that Updates queued, matched
 * by Updates.downloadId. On success it marks the download fully done and, unless cancelled,
 * decodes it on a new thread through ReceiverRunnable. On failure it records a no-space or
 * download-failed status. Cancellation and failure both return state to idle, and the id is then
 * cleared so the broadcast is handled only once.
 */
package com.misatra.tarot;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

/**
 * Enables the download manager to work with status vs. async design.
 */
class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (Updates.downloadId == id) {
            DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(Updates.downloadId);
			Cursor cursor = Updates.downloadManager.query(query);
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
				int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
				int status = cursor.getInt(columnIndex);
				int reason = cursor.getInt(columnReason);
				if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    Updates.downloadProgress = 1;
					// A cancelled run is not decoded; the file stays in the download dir, where
					// resumePendingUpdate can find it later.
					if (Updates.state != Updates.STATE_CANCELLED) {
					    new Thread(new ReceiverRunnable(this)).start();
					} else {
                        while (! Updates.instance.compareAndSetState(Updates.state, Updates.STATE_IDLE)) { ; }
					}
				} else if (status == DownloadManager.STATUS_FAILED) {
					int newStatus = reason==DownloadManager.ERROR_INSUFFICIENT_SPACE?
							Updates.STATUS_NO_SPACE : Updates.STATUS_DOWNLOAD_FAILED;
					Updates.setStatus(newStatus);
					while (! Updates.instance.compareAndSetState(Updates.state, Updates.STATE_IDLE)) { ; }
				}
			}
			cursor.close();
	        Updates.downloadId = -1;
        }
	}

}
