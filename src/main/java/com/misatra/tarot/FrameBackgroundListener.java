/*
 * Waits for a FeedbackAct container to be laid out so its real width and height are known, then
 * sets its background once. On tablets, the background is paper color under an SVG frame that is
 * rendered to a Picture and scaled to the container; on other devices the background is left
 * unchanged.
 */
package com.misatra.tarot;

import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.caverock.androidsvg.SVG;
import com.misatra.util.Util;

class FrameBackgroundListener implements ViewTreeObserver.OnGlobalLayoutListener {	
		
		final FeedbackAct activity;
		
	    private final LinearLayout container;
	    
	    FrameBackgroundListener(FeedbackAct activity, LinearLayout container) {
	    	this.activity = activity;
	        this.container = container;
	    }
	    
	    @Override
	    public void onGlobalLayout() {
	        // The listener removes itself first, so later layout passes don't rebuild the
	        // background; this makes it a one-shot callback.
	        container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	        // Before the first layout these sizes would be zero, which is why the work waits for
	        // this callback.
	        int width = container.getWidth();
	        int height = container.getHeight();
	        
	        if (Util.isTablet) { // tablets get paper color with a framed layer on top
	            Drawable[] layer = new Drawable[2];
	            layer[0] = new ColorDrawable(TarotApp.getColorSetting("paperColor")); 
	            SVG art = AssetLookup.loadResourceById(DrawableRes.nuvo_frame);
	            RectF bounds = art.getDocumentViewBox();
	            Picture pic = art.renderToPicture();
	            layer[1] = new ScaledPictureDrawable(this, pic, width, bounds, height, pic);
	            // LayerDrawable draws its layers in array order, so the frame paints over the
	            // paper color.
	            LayerDrawable bg = new LayerDrawable(layer);
	            container.setBackgroundDrawable(bg);  	
	            
	            // disable hardware acceleration manually for the host layer
	        	container.setLayerType(View.LAYER_TYPE_SOFTWARE, null); 
	        }
	    }
	}
