/*
 * When a track ends, this releases its player and clears MusicPlayer.player so that a queued
 * pendingSource, if any, starts in a new player.
 */
package com.misatra.util;

import android.media.MediaPlayer;

class PlaybackCompleteListener implements MediaPlayer.OnCompletionListener {
	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.release();
		MusicPlayer.player = null;
		if (MusicPlayer.pendingSource != null) {
			String pendingSource = MusicPlayer.pendingSource;
			MusicPlayer.pendingSource = null;
			MusicPlayer.play(pendingSource);
		}
	}
}
