package com.misatra.util;

import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Runnable that downloads a URL into a byte array, sending the body as a POST if one is given.
 * When a DownloadCallback is supplied, the result (null on failure) is handed to it on the thread
 * that created the task. Hand it off to a Thread:
 * 	new Thread(task).start();
 */
public class DownloadTask implements Runnable {
	private final String url;
	private final String body;

	DownloadCallback listener;
	private Handler handler;

	public DownloadTask(String url, String body) {
		this.url = url;
		this.body = body;
	}

	public DownloadTask(String url, String body, DownloadCallback listener) {
		this.url = url;
		this.body = body;
		this.listener = listener;
		// new Handler() binds to the calling thread's Looper, so this constructor must be called
		// on a thread that has one.
		handler = new Handler();
	}

	@Override
	public void run() {
		HttpURLConnection connection = null;
		byte[] data = null;
		// Thread.interrupted() is checked between stages so a cancelled task gives up early. It
		// also clears the interrupt flag, and an interrupt always ends with data set to null.
		try {
			URL target = new URL(url);
			if (Thread.interrupted())
				throw new InterruptedException();
			connection = (HttpURLConnection) target.openConnection();
			connection.setReadTimeout(15000);
			connection.setConnectTimeout(20000);
			connection.setRequestMethod(body == null ? "GET" : "POST");
			connection.setDoInput(true);
			if (body != null)
				connection.setDoOutput(true);
			if (body != null) {
				OutputStream stream = connection.getOutputStream();
				stream.write(body.getBytes());
				stream.flush();
				stream.close();
			} else
				connection.connect();

			// Read the stream into a byte array and pass it back to the listener.
			if (Thread.interrupted())
				throw new InterruptedException();
			ByteArrayOutputStream received = null;
			try {
				InputStream stream = connection.getInputStream();
				received = new ByteArrayOutputStream();
				// getContentLength() returns -1 when the length is unknown. In that case the loop
				// reads until the stream ends; otherwise it stops once the expected number of
				// bytes is in.
				int expected = connection.getContentLength();
				byte[] buffer = new byte[4096];
				int count;
				// Each read asks for no more than the bytes still owed. With a length of 5000, the
				// first read asks for 4096 bytes and the second for 904. A read that returns 0 or
				// -1 ends the loop early.
				while ((expected < 0 || received.size() < expected) && (count = stream.read(buffer, 0,
						expected < 0 ? buffer.length : Math.min(buffer.length, expected - received.size()))) > 0)
					received.write(buffer, 0, count);
				stream.close();
				data = received.toByteArray();
			} catch (Exception e) {
				// A failed read leaves whatever was received so far.
				if (received != null)
					data = received.toByteArray();
			}
			if (Thread.interrupted())
				throw new InterruptedException();
		} catch (MalformedURLException e) {
			Log.e("DownloadTask", "MalformedURLException", e);
		} catch (IOException e) {
			Log.e("DownloadTask", "IOException", e);
		} catch (InterruptedException e) {
			Log.d("DownloadTask", "InterruptedException", e);
			data = null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		// The callback runs only when a listener was given. That constructor also created the
		// handler, so the result is posted on that constructor's thread, and it is posted even
		// when data is null.
		if (listener != null)
			handler.post(new DownloadResultPoster(this, data));
	}
}
