/*
 * Receives the running shake count from ShakeDetector, which resets after a gap of over three
 * seconds.
 */
package com.misatra.util;

public interface ShakeListener {
	public void onShake(int count);
}
