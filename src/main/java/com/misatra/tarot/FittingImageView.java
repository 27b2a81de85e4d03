/*
 * Sizes an image inside EditTextAct so that it fits a third of the spare width and the full spare
 * height, shrinking it while keeping its proportions but never enlarging it. When no image size is
 * known yet, normal measuring applies.
 */
package com.misatra.tarot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.widget.ImageView;

import com.misatra.util.Util;

class FittingImageView extends ImageView {

	final EditTextAct activity;
	
	FittingImageView(EditTextAct edit, Context context) {
		super(context);
		this.activity = edit;
	}

	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		
		if (activity.imageSize != null) {
			Point desiredSize = new Point(activity.spareWidth/3, activity.spareHeight);
			float scale = Util.minScaleRatio(activity.imageSize, desiredSize);
			// For example, with a scale of 0.5, a 600x900 image measures 300x450; adding 0.5
			// before truncating rounds to the nearest pixel.
			if (scale < 1) { // shrink the image
				desiredSize.x = (int) (activity.imageSize.x * scale + 0.5);
				desiredSize.y = (int) (activity.imageSize.y * scale + 0.5);
			} else { // native size is OK
				desiredSize = activity.imageSize;
			}
			// The computed size replaces whatever the parent's measure specs asked for.
			setMeasuredDimension(desiredSize.x, desiredSize.y);
		} else {			
			// will fill up parent container!
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);		
		}
	}
}
