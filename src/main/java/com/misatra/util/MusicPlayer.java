package com.misatra.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;

import com.misatra.tarot.TarotApp;

/**
 * Class to play music from the app's assets. A track requested while another one is playing is
 * queued, and stopping is delayed so that playback can be held.
 */
public class MusicPlayer {
	static MediaPlayer player;
	static int generation;
	static boolean keepAlive;
	static String pendingSource;
	private static Handler handler;

	public MusicPlayer() {
	}

	/**
	 * Bumping generation makes any stop already scheduled a no-op.
	 */
	public static void holdPlayback() {
		keepAlive = true;
		generation++;
	}

	public static void play(String musicSource) {
		if (player == null) {
			player = new MediaPlayer();
			player.setOnCompletionListener(new PlaybackCompleteListener());
		} else {
			// While a track is playing, only the latest request is kept. It starts from the
			// completion listener.
			pendingSource = musicSource;
			return;
		}
		try {
			AssetFileDescriptor asset = TarotApp.getAppResources().getAssets().openFd(musicSource);
			if (asset != null) {
				player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
				// The player keeps its own copy of the descriptor.
				asset.close();
				player.prepare();
				player.start();
			}
		} catch (Exception e) {
			player.release();
			player = null;
		}
	}

	/**
	 * The stop runs 500 ms later and only if no holdPlayback() happened in between. A fresh
	 * Handler binds to the calling thread.
	 */
	public static void scheduleStop() {
		keepAlive = false;
		if (handler == null)
			handler = new Handler();
		handler.postDelayed(new StopMusicTask(generation), 500);
	}

	public static void stop() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
