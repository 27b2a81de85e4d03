/*
 * Supplies drawables for image tags in HTML shown by the scroll text view. Each image is loaded
 * relative to the view's URL and sized to fit a 300×410 dp box. A missing image is logged and
 * reported as null.
 */
package com.misatra.text;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;

import com.misatra.tarot.AssetLookup;
import com.misatra.util.Util;

class ImageResolver implements Html.ImageGetter
	{
	final ScrollTextView view;
	
	ImageResolver(final ScrollTextView view)
		{
		this.view = view;
		}

	@Override
	public Drawable getDrawable(final String source)
		{
		final Drawable img = AssetLookup.loadDrawable(view.url, source, false, 0);
		if (img == null)
			{
			Log.e("HTMLView", "Image '" + source + "' not found!");
			return null;
			}
		final Point size = new Point(img.getIntrinsicWidth(), img.getIntrinsicHeight());
		// An "@2x" asset is drawn at half its pixel size, then scaled by density. A 200×100 "@2x"
		// image at density 2 stays 200×100.
		float scale = source.contains("@2x") ? 0.5f : 1.0f;
		scale *= Util.density;
		size.x *= scale;
		size.y *= scale;
		scale = Util.minScaleRatio(size, new Point((int) (300 * Util.density), (int) (410 * Util.density)));
		// The fit ratio is capped at 1.0, so this step can only shrink the image.
		scale = scale > 1.0f ? 1.0f : scale;
		// Adding 0.5 before the int cast rounds to the nearest pixel.
		img.setBounds(0, 0, (int) (size.x * scale + 0.5), (int) (size.y * scale + 0.5));
		return img;
		}
	}
