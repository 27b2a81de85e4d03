package com.misatra.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Class to listen for shake events from the device accelerometer. When such an event is detected,
 * it notifies the listener about it.
 */
public class ShakeDetector implements SensorEventListener {
	private ShakeListener listener;
	private long lastShakeTime;
	private int shakeCount;

	public ShakeDetector() {
	}

	public void setListener(ShakeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (listener == null)
			return;
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Convert the accelerations to units of G.
		x /= SensorManager.STANDARD_GRAVITY;
		y /= SensorManager.STANDARD_GRAVITY;
		z /= SensorManager.STANDARD_GRAVITY;
		float amplitude = (float) Math.sqrt((double) y * y + (double) x * x + (double) z * z);
		// Readings are in G. A magnitude of 1 is gravity at rest, so only a total above 2.7 G
		// counts as a shake.
		if (amplitude > 2.7f) {
			long now = System.currentTimeMillis();
			// Shakes less than 500 ms apart are ignored. A gap over 3 s starts the count again at
			// 1.
			if (lastShakeTime + 500 <= now) {
				if (lastShakeTime + 3000 < now)
					shakeCount = 0;
				lastShakeTime = now;
				shakeCount++;
				// count is the number of shakes in the current run. Its first value is 1.
				listener.onShake(shakeCount);
			}
		}
	}
}
