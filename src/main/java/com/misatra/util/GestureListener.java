/*
 * Turns the touch events of a view into calls on a Surface, with touchState tracking one gesture
 * at a time. A short press is a tap, movement past touchSlop is a drag, and a fast long drag
 * released in time is a swipe; a second finger starts a scale or a tilt. onTouch reads and updates
 * the shared position fields on every event. A tap is held as pending until the timeout posted on
 * the handler, a new gesture or a second tap decides between onSelect (single) and remove
 * (double).
 */
package com.misatra.util;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Multi-purpose GestureListener which handles all the basic actions like tapping, sliding and
 * various multi-fingered gestures.
 */
public class GestureListener implements View.OnTouchListener {
	private static final int TOUCH_STATE_NONE = 0;
	private static final int TOUCH_STATE_TAP = 1;
	private static final int TOUCH_STATE_DRAG = 2;
	private static final int TOUCH_STATE_SCALE = 3;
	private static final int TOUCH_STATE_TILT = 4;
	/**
	 * Delay in ms before a pending tap is reported as a single tap; a second close tap before then
	 * makes a double tap.
	 */
	private static final long TAP_TIMEOUT = 500;
	private static final long DOUBLE_TAP_TIMEOUT = 1500;
	private static final long SWIPE_TIMEOUT = 1000;
	/**
	 * Pixel distance from Util.dpToPx(15); a tap becomes a drag beyond it, and multiples of it
	 * bound double taps (3x) and swipes (5x).
	 */
	private final int touchSlop;
	private WeakReference listenerRef;
	private Handler handler;
	private int touchState;
	private boolean tapPending;
	private float startAngle, startSpan;
	/**
	 * lastX/lastY are the reference point for incremental deltas: the first finger, or the
	 * midpoint of two fingers. downX/downY are the start point, shifted the same way. lastTapX
	 * starts far from any real touch.
	 */
	private float lastTapX = -10000, lastTapY, lastX, lastY, downX, downY;
	private int pointerId, secondPointerId;
	private int itemId, tapItemId;

	public GestureListener(Surface surface) {
		touchSlop = Util.dpToPx(15);
		listenerRef = new WeakReference(surface);
		handler = new Handler();
	}

	/**
	 * Returns angle1 - angle2 wrapped into -180..180 degrees; going from 170 to -170 gives -340 +
	 * 360 = 20, a small turn rather than a near full one.
	 */
	private float angleDelta(float angle1, float angle2) {
		angle1 -= angle2;
		if (angle1 > 180)
			angle1 -= 360;
		else if (angle1 < -180)
			angle1 += 360;
		return angle1;
	}

	private float distance(float x1, float y1, float x2, float y2) {
		x1 -= x2;
		y1 -= y2;
		return (float) Math.sqrt(x1 * x1 + y1 * y1);
	}

	/**
	 * The flag is cleared before onSelect, so each tap is delivered at most once, whether the
	 * timeout, a new tap, a drag or a second finger flushes it.
	 */
	final void dispatchPendingTap() {
		if (tapPending) {
			tapPending = false;
			((Surface) listenerRef.get()).onSelect(tapItemId);
		}
	}

	private float angle(float x1, float y1, float x2, float y2) {
		return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
	}

	public void setItemId(int id) {
		if (touchState != TOUCH_STATE_NONE)
			itemId = id;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				pointerId = event.getPointerId(0);
				lastX = downX = event.getX();
				lastY = downY = event.getY();
				itemId = ((Surface) listenerRef.get()).indexOfPoint((int) (downX + 0.5), (int)
						(downY + 0.5));
				touchState = TOUCH_STATE_TAP;
				break;
			case MotionEvent.ACTION_UP:
				if (touchState == TOUCH_STATE_TAP && event.getEventTime() - event.getDownTime()
						< DOUBLE_TAP_TIMEOUT) {
					// A second tap while the first is still pending, and within three slops of it,
					// is a double tap: the item under this touch is removed and the pending tap is
					// dropped.
					if (tapPending && Math.abs(lastX - lastTapX) <= touchSlop * 3 && Math.abs((int) lastY - lastTapY + 0.5) <= touchSlop * 3) {
						((Surface) listenerRef.get()).remove(itemId);
						tapPending = false;
					} else {
						dispatchPendingTap();
						lastTapX = lastX;
						lastTapY = lastY;
						tapItemId = itemId;
						tapPending = true;
						handler.postDelayed(new TapTimeoutTask(this), TAP_TIMEOUT);
					}
				} else if (touchState == TOUCH_STATE_DRAG && event.getEventTime() - event.getDownTime() < SWIPE_TIMEOUT) {
					float x = event.getX(), y = event.getY();
					int dx = Math.abs((int) (x - downX)), dy = Math.abs((int) (y - downY));
					int d = Math.max(dx, dy);
					// A swipe needs five slops of travel and a speed in px/s of at least
					// Util.dpToPx(500); for example, 300 px in 200 ms gives 300*1000/200 = 1500.
					if(d >= touchSlop * 5 && d * 1000 / (event.getEventTime() - event
							.getDownTime()) >= Util.dpToPx(500)) {
						// One axis must be over three times the other, so diagonals are ignored;
						// the codes passed to swap are 1 left, 2 up, 3 right and 4 down.
						if (dx < dy / 3)
							((Surface) listenerRef.get()).swap(itemId, y < downY ? 2 : 4);
						else if (dy < dx / 3)
							((Surface) listenerRef.get()).swap(itemId, x < downX ? 1 : 3);
					}
				}
				touchState = TOUCH_STATE_NONE;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (touchState == TOUCH_STATE_TAP || touchState == TOUCH_STATE_DRAG) {
					dispatchPendingTap();
					touchState = ((Surface) listenerRef.get()).isEnabled(itemId) ?
							TOUCH_STATE_TILT : TOUCH_STATE_SCALE;
					int index1 = event.getActionIndex();
					secondPointerId = event.getPointerId(index1);
					int index0 = event.findPointerIndex(pointerId);
					float x0 = event.getX(index0), y0 = event.getY(index0);
					float x1 = event.getX(index1), y1 = event.getY(index1);
					float x = (x0 + x1) / 2, y = (y0 + y1) / 2;
					// Moves the reference points to the two-finger midpoint so the next deltas
					// don't jump; for example, x0=100 and x1=200 shift lastX by 50.
					lastX += x - x0;
					downX += x - x0;
					lastY += y - y0;
					downY += y - y0;
					if (touchState == TOUCH_STATE_SCALE)
						startSpan = distance(x0, y0, x1, y1);
					else
						startAngle = angle(x0, y0, x1, y1);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (touchState == TOUCH_STATE_TILT || touchState == TOUCH_STATE_SCALE) {
					if (touchState == TOUCH_STATE_SCALE)
						((Surface) listenerRef.get()).select(itemId);
					int index1 = event.getActionIndex();
					int oldId = event.getPointerId(index1);
					// If the first finger lifted, the ids are swapped so that pointerId names the
					// finger that stays.
					if(pointerId == oldId) {
						pointerId = secondPointerId;
						secondPointerId = oldId;
					}
					// False when a third finger lifts, so the two-finger gesture continues;
					// otherwise the reference points move back to the remaining finger and the
					// gesture becomes a drag.
					if (secondPointerId == oldId) {
						int index0 = event.findPointerIndex(pointerId);
						float x0 = event.getX(index0), y0 = event.getY(index0);
						float x1 = event.getX(index1), y1 = event.getY(index1);
						float x = (x0 + x1) / 2, y = (y0 + y1) / 2;
						lastX += x0 - x;
						downX += x0 - x;
						lastY += y0 - y;
						downY += y0 - y;
						touchState = TOUCH_STATE_DRAG;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_OUTSIDE:
				if (touchState == TOUCH_STATE_TILT || touchState == TOUCH_STATE_SCALE) {
					int index0 = event.findPointerIndex(pointerId);
					int index1 = event.findPointerIndex(secondPointerId);
					float x0 = event.getX(index0), y0 = event.getY(index0);
					float x1 = event.getX(index1), y1 = event.getY(index1);
					float x = (x0 + x1) / 2, y = (y0 + y1) / 2;
					if (touchState == TOUCH_STATE_SCALE) {
						// startSpan is replaced on each move, so the factor is relative to the
						// last event; a span going from 100 to 110 sends 1.1.
						float span = distance(x0, y0, x1, y1);
						((Surface) listenerRef.get()).setTransform(itemId, x - lastX, y - lastY, span /
								startSpan);
						startSpan = span;
					} else {
						float deltaAngle = angle(x0, y0, x1, y1);
						((Surface) listenerRef.get()).setAlpha(itemId,
								angleDelta(deltaAngle, startAngle));
						startAngle = deltaAngle;
					}
					lastX = x;
					lastY = y;
				} else {
					float x = event.getX(), y = event.getY();
					// Leaving the slop box on either axis starts a drag and flushes any pending
					// tap.
					if (touchState == TOUCH_STATE_TAP && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
						touchState = TOUCH_STATE_DRAG;
						dispatchPendingTap();
					}
					if (touchState == TOUCH_STATE_DRAG) {
						((Surface) listenerRef.get()).setOffset(itemId, x - lastX, y - lastY);
						lastX = x;
						lastY = y;
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				touchState = TOUCH_STATE_NONE;
				break;
		}
		// Returning true consumes every event, so the view's own touch handling does not run.
		return true;
	}
}
