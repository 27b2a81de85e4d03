package com.misatra.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * View that acts as a rectangular shape with rounded corners. When the view is taller than four
 * times the corner radius, it is drawn as two rounded caps joined by a plain rectangle; otherwise
 * it is drawn as a single rounded rectangle.
 */
public class RoundedRectView extends View {
	private Paint paint;
	private RectF bounds;
	private float radius;

	public RoundedRectView(Context context) {
		super(context);
		paint = new Paint();
		bounds = new RectF();
	}

	/**
	 * temp is overwritten and serves only as scratch space, so a caller can reuse one RectF across
	 * draws.
	 */
	public static void drawRoundedRect(Canvas canvas, int width, int height, float radius, Paint paint, RectF temp) {
		// Beyond four radii the shape is built from two caps of height 2r and a middle rectangle
		// covering r to height-r. The rectangle hides the caps' inner rounded corners. For
		// example, with height 100 and r 10, the caps cover 0–20 and 80–100 and the rectangle
		// covers 10–90.
		if (height > radius * 4) {
			temp.left = 0;
			temp.top = 0;
			temp.right = width;
			temp.bottom = radius * 2;
			canvas.drawRoundRect(temp, radius, radius, paint);
			temp.top = radius;
			temp.bottom = height - radius;
			canvas.drawRect(temp, paint);
			temp.top = height - radius * 2;
			temp.bottom = height;
			canvas.drawRoundRect(temp, radius, radius, paint);
		} else {
			temp.left = 0;
			temp.top = 0;
			temp.right = width;
			temp.bottom = height;
			canvas.drawRoundRect(temp, radius, radius, paint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawRoundedRect(canvas, getWidth(), getHeight(), radius, paint, bounds);
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	/**
	 * No invalidate() is called here, so a new radius shows only on the next redraw.
	 */
	public void setRadius(float radius) {
		this.radius = radius;
	}
}
