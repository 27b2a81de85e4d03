/*
 * Shows a cloth background behind other content: a loaded drawable that is either fitted or tiled,
 * a pattern shader, or a faint shared default shader, plus an optional SVG overlay stretched over
 * the padded area. Loading is deferred until the view has a size; onSizeChanged or setAssetID
 * starts it through startLoad, and reload forces a new one. While a load is pending or running,
 * onDraw paints nothing. updateBounds must run after both the drawable and the size are known,
 * because it fixes the drawable's bounds and whether the image is drawn rotated.
 */
package com.misatra.tarot;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.caverock.androidsvg.SVG;
import com.misatra.util.Util;

public class ClothView extends View {
    Drawable drawable;
    BitmapShader patternShader;
    static BitmapShader defaultShader;
    SVG overlay;
    String assetId;
    boolean loading;
    /**
     * Set by every constructor and by setAssetID; cleared by startLoad so that one request starts
     * at most one load task.
     */
    private boolean needsLoad;
    boolean tiled;
    boolean rotatable;
    private boolean rotated;
    boolean showPrompt;
    /**
     * Content width and height with padding already removed, both 0 until the first onSizeChanged.
     */
    int width;
    int height;
    private Paint paint;

    /**
     * Total inset for the overlay; half of it is applied on each side.
     */
    private static final int basePadding = Util.dpToPx(10);

    public ClothView(Context context) {
        super(context);
        assetId = AssetLookup.getDefaultId("CLOTH");
        needsLoad = true;
        paint = new Paint();
    }

    public ClothView(Context context, AttributeSet attrs) {
        super(context, attrs);
        assetId = AssetLookup.getDefaultId("CLOTH");
        needsLoad = true;
        paint = new Paint();
    }

    public ClothView(Context context, String assetId) {
        super(context);
        this.assetId = assetId;
        needsLoad = true;
        paint = new Paint();
    }

    /**
     * Synchronized with reload so two callers cannot both see needsLoad as true and start two
     * ClothLoadTask instances.
     */
    private synchronized void startLoad() {
        if (needsLoad) {
            loading = true;
            needsLoad = false;
            new ClothLoadTask(this).execute(0);
        }
    }

    /* package */final void updateBounds() {
        // Without a drawable or a positive size there is nothing to scale, so the old bounds stay
        // in place.
        if (drawable != null && width > 0 && height > 0) {
            rotated = false;
            Point destSize = new Point(width, height);
            Point imgSize = new Point(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // rotate the image when its orientation differs from the view's
            if (rotatable &&
                (destSize.x < destSize.y) != (imgSize.x < imgSize.y))
            {
              rotated = true;
            }
            // Swapping the target size lets the scale be computed for the image's own orientation;
            // onDraw turns it by 90 degrees later.
            if (rotated) {
                destSize = new Point(height, width);
            }
            float ratio;
            // A tiled image uses the max ratio and a single image uses the min ratio, each
            // computed from imgSize and destSize by Util.
            if (tiled) {
                ratio = Util.maxScaleRatio(imgSize, destSize);
            } else {
                ratio = Util.minScaleRatio(imgSize, destSize);
            }
            // The int fields are multiplied by a float, so the results are truncated toward zero.
            imgSize.x *= ratio;
            imgSize.y *= ratio;
            // This centers the scaled image, and it may overflow the view. For a 400x300 view and
            // an image scaled to 600x300, the bounds are left -100, top 0, right 400+100=500 and
            // bottom 300.
            drawable.setBounds((width - imgSize.x) / 2, (height - imgSize.y) / 2,
                width + (imgSize.x - width) / 2, height + (imgSize.y - height) / 2);
        }
    }

    public synchronized void reload() {
        needsLoad = true;
        startLoad();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a load has been both requested and finished; the loading flag is
        // not cleared in this class.
        if (needsLoad || loading) {
            return;
        }
        if (showPrompt) {
            String prompt = TarotApp.getAppResources().getString(StringRes.cloth_prompt_yourimage);
            paint.setColor(Color.BLACK);
            paint.setShader(null);
            // The text size scales with width, so a 512 px wide view gets 50 px text. Its baseline
            // sits at height/7, and the text is centered horizontally by its measured width.
            paint.setTextSize(100f * width / 1024f);
            float promptWidth = paint.measureText(prompt);
            canvas.drawText(prompt, (width - promptWidth) / 2, height / 7, paint);
        }
        if (drawable != null) {
            if (tiled) {
                // The tiled pattern is drawn at low alpha. The alpha goes back to 0xFF afterwards
                // because the same Paint draws the drawable, the text and the default fill.
                paint.setAlpha(0x12);
                paint.setShader(patternShader);
                canvas.drawRect(0, 0, width, height, paint);
                paint.setAlpha(0xFF);
            } else if (patternShader != null) {
                paint.setShader(patternShader);
                canvas.drawRect(0, 0, width, height, paint);
            }
            if (rotated) {
                canvas.save();
                // The canvas turns 90 degrees about (width/2, width/2), and the translate then
                // shifts by the half difference of height and width so the drawable's bounds land
                // in the view.
                canvas.rotate(90f, width / 2, width / 2);
                canvas.translate((height - width) / 2f, (width - height) / 2f);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                drawable.draw(canvas);
            }
        } else if (patternShader != null) {
            paint.setShader(patternShader);
            canvas.drawRect(0, 0, width, height, paint);
        } else {
            // With no drawable and no pattern, the class-wide defaultShader is drawn at the same
            // faint alpha as a tiled pattern.
            paint.setAlpha(0x12);
            paint.setShader(defaultShader);
            canvas.drawRect(0, 0, width, height, paint);
            paint.setAlpha(0xFF);
        }
        if (overlay != null) {
            RectF bounds = overlay.getDocumentViewBox();
            if (bounds != null) {
                canvas.save();
                canvas.translate(basePadding / 2, basePadding / 2);
                // The overlay is stretched on each axis separately to fill the area inside the
                // padding, so its aspect ratio is not kept.
                canvas.scale((width-basePadding) / (bounds.right - bounds.left), (height - basePadding) / (bounds.bottom - bounds.top));
                canvas.translate(-bounds.left, -bounds.top);
                overlay.renderToPicture().draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The content size excludes the padding; the first size change starts any pending load,
        // and later changes only rescale the drawable.
        width = w - getPaddingLeft() - getPaddingRight();
        height = h - getPaddingTop() - getPaddingBottom();
        if (needsLoad) {
            startLoad();
        } else {
            updateBounds();
        }
    }

    public void setAssetID(String assetId) {
        // Setting the current id again does nothing. A non-empty "color" entry for the new asset
        // also becomes the background color.
        if (!this.assetId.equals(assetId)) {
            this.assetId = assetId;
            String color = (String)AssetLookup.getById(this.assetId).get("color");
            if (color != null && color.length() > 0) {
                setBackgroundColor(Util.parseHexColor(color));
            }
            needsLoad = true;
            // Before layout the load is only marked as needed, and onSizeChanged starts it later.
            if (width > 0 && height > 0) {
                startLoad();
            }
        }
    }
}
