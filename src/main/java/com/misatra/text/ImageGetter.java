/*
 * Supplies drawables for images named in book HTML, either real pictures or, when placeholderMode
 * is set, solid green boxes of the model's card size. Names of the form CARDS/C plus two
 * characters come from the model's deck; other names are loaded relative to the book directory.
 * Each returned drawable is scaled for screen density, halved for @2x names, and shrunk to fit the
 * current view.
 */
package com.misatra.text;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.Html;
import android.util.Log;

import com.misatra.tarot.AssetLookup;
import com.misatra.tarot.TarotApp;
import com.misatra.util.Util;

class ImageGetter implements Html.ImageGetter {
    // Substitute colored boxes in place of pictures (for paginate())
    public boolean placeholderMode;

    final BookModel model;

    ImageGetter(BookModel model) {
        this.model = model;
    }

    @Override
    public Drawable getDrawable(String fileName) {
        Drawable d = null;

        // The two characters after the 7-character CARDS/C prefix are parsed as the card slot
        // below.
        if (fileName.startsWith("CARDS/C") && fileName.length() == 9) {
            if (placeholderMode) {
                d = new ShapeDrawable();
                ((ShapeDrawable) d).setIntrinsicWidth(model.cardSize.x);
                ((ShapeDrawable) d).setIntrinsicHeight(model.cardSize.y);
                ((ShapeDrawable) d).getPaint()
                        .setColor(0xff00ff00);
            } else {
                int slot = Integer.parseInt(fileName.substring(7));
                Bitmap b = model.cardFactory.getCardBitmap(slot, 450);
                d = new BitmapDrawable(TarotApp.getAppResources(), b);
            }
        } else
            d = AssetLookup.loadDrawable(model.bookDir, fileName,
                    placeholderMode, 0);

        if (d == null) {
            Log.e("BookModel", "Image '" + fileName + "' not found!");
            return null;
        }

        // Make sure my image is not too big for my screen
        Point size = new Point(d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Example: a 200x100 image at density 2 becomes 400x200, but named with @2x it stays
        // 200x100.
        float scaleRatio = (fileName.contains("@2x") ? 1/2f : 1)
                * Util.density;
        size.x *= scaleRatio;
        size.y *= scaleRatio;
        // Fits the image inside the view less 5dp of width and 50dp of height; this reads the
        // model's currentSide, so a view size must already have been set.
        scaleRatio = Util.minScaleRatio(
                size, new Point(model.viewWidths[model.currentSide]
                                    - Util.dpToPx(5),
                                model.viewHeights[model.currentSide]
                                    - Util.dpToPx(50)));
        // Images are only ever shrunk to fit, never enlarged.
        if (scaleRatio > 1)
            scaleRatio = 1;

        // Adding 0.5 before the int cast rounds to the nearest pixel.
        d.setBounds(0, 0, (int) (size.x * scaleRatio + 0.5),
                (int) (size.y * scaleRatio + 0.5));

        return d;
    }
}
