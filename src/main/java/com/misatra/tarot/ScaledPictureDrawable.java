/*
 * Draws the extra picture, not the one given to the superclass, scaled so its bounds rectangle
 * fills the drawable's size less the owner's border width, with half the border on each side. For
 * width 200, border 10 and bounds 95 wide, the scale is 190 / 95 = 2 and drawing starts 5 pixels
 * in.
 */
package com.misatra.tarot;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

class ScaledPictureDrawable extends PictureDrawable {
	final FrameBackgroundListener owner;
	private final int width;
	private final RectF bounds;
	private final int height;
	private final Picture picture;

	ScaledPictureDrawable(FrameBackgroundListener initOwner, Picture initPicture, int initWidth, RectF initBounds, int initHeight, Picture initExtra) {
		super(initPicture);
		owner = initOwner;
		width = initWidth;
		bounds = initBounds;
		height = initHeight;
		picture = initExtra;
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(owner.activity.borderWidth / 2, owner.activity.borderWidth / 2);
		canvas.scale((width - owner.activity.borderWidth) / (bounds.right - bounds.left), (height - owner.activity.borderWidth) / (bounds.bottom - bounds.top));
		canvas.translate(-bounds.left, -bounds.top);
		canvas.drawPicture(picture);
		canvas.restore();
	}
}
