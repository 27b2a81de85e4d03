/*
 * Delayed stop that runs only if holdPlayback hasn't bumped the generation since it was posted and
 * keepAlive is false.
 */
package com.misatra.util;

class StopMusicTask implements Runnable {
	private final int generation;

	StopMusicTask(int generation) {
		this.generation = generation;
	}

	@Override
	public void run() {
		if (MusicPlayer.generation == generation && !MusicPlayer.keepAlive)
			MusicPlayer.stop();
	}
}
