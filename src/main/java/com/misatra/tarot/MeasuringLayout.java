package com.misatra.tarot;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The editor's row: it tells the editor the room inside its padding before its children are
 * measured, so that FittingImageView can size the card image to it.
 */
class MeasuringLayout extends LinearLayout {
	final EditTextAct activity;

	MeasuringLayout(EditTextAct activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Set before super.onMeasure, because the children are measured there and read these
		// values. Example: width 1080 with 20 padding on each side leaves 1040.
		activity.spareWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		activity.spareHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
