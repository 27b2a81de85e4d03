/*
 * Loads a cloth's look off the UI thread. doInBackground first clears the view's cloth fields. It
 * then fills the drawable, tile shader, overlay and flags from the asset catalog entry for
 * view.assetId, and keeps the colour in a field. onPostExecute then applies that colour, picks the
 * layer type, clears the view's loading flag and redraws.
 */
package com.misatra.tarot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

import com.misatra.util.Util;

import java.io.FileInputStream;
import java.util.HashMap;

/**
 * An async task that reads the data describing what a cloth looks like: texture, background image,
 * any overlays, etc.
 */
class ClothLoadTask extends AsyncTask<Integer, Void, Integer>
	{
	final ClothView view;

	ClothLoadTask(ClothView view)
		{
		this.view = view;
		}
		
	@Override 
	protected Integer doInBackground(Integer... params)
		{
		
        // Reset everything that the asset data may set or override

		view.drawable = null;
        view.patternShader = null;
        view.overlay = null;
        view.tiled = false;
        view.showPrompt = false;
        view.rotatable = false;
        // Grey is used when the entry is missing or has no "color" value.
        int newBackgroundColor = 0xFFAAAAAA;
        
        // The default texture shader is static on ClothView, so it is decoded once and shared by
        // every view.
        if (ClothView.defaultShader == null)
        	{
	 		Bitmap bitmap = BitmapFactory.decodeResource(TarotApp.getAppResources(),
					DrawableRes.texture);
			ClothView.defaultShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        	}

        // Now load the dataset matching the selected ID from the assets catalog

		HashMap dict = AssetLookup.getById(view.assetId);
		if (dict != null)
			{
			final String path = (String)dict.get("path");
			String fileName = (String)dict.get("fileName");
			if (fileName != null  &&  fileName.length() > 0)
				{
				int quality = 1365;
				int size = view.width > view.height ? view.width : view.height;
				// Divides a base of 1365 by the larger view side: 682 gives 2, 1365 gives 1, and
				// any larger side gives 0.
				quality = (int)(quality/(float)size);
	        	view.drawable = AssetLookup.loadDrawable(path, fileName, false, quality);
	        	
				String rotatable = (String)dict.get("rotate");
	        	view.rotatable = rotatable != null  &&  (rotatable.equals("true") || rotatable.equals("1"));

				String tiled = (String)dict.get("texture");
	        	view.tiled = tiled != null  &&  (tiled.equals("true") || tiled.equals("1"));
				}

			// Handle custom background picture if applicable
			
			String custom = (String)dict.get("user");
			// A user background replaces the asset drawable only when user.jpg opens, but it
			// always turns rotation off and the prompt on.
			if (custom != null  &&  (custom.equals("true")  ||  custom.equals("1")))
				{
				FileInputStream userBG = TarotApp.openInputFile("user.jpg");
				if (userBG != null)
					{
					view.drawable = new BitmapDrawable(TarotApp.getAppResources(), BitmapFactory.decodeStream(userBG));
					try  { userBG.close(); } catch (Exception e) {}
					}
				view.rotatable = false;
				view.showPrompt = true;
				}

			fileName = (String)dict.get("tileName");
			if (fileName != null  &&  fileName.length() > 0)
				{
	        	if (Util.density >= 1.7)  fileName = fileName + "@2x";
	    		Bitmap bitmap = AssetLookup.loadBitmapScaled(path, fileName+".png");
	    		if (bitmap != null)
	    			view.patternShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				}

			final String svgFileName = (String)dict.get("svgFileName");
			if (svgFileName != null  &&  svgFileName.length() >= 0)
				view.overlay = AssetLookup.loadResourceStream(path, svgFileName);

			final String color = (String)dict.get("color");
			if (color != null  &&  color.length() > 0)
				newBackgroundColor = Util.parseHexColor(color);
			}

		// The colour is held in a field because it must be applied in onPostExecute, on the UI
		// thread, not here.
		backgroundColor = newBackgroundColor;
		return 0;
		}
	
	private int backgroundColor;
	
	@Override 
	protected void onPostExecute(Integer result)
		{
		applyClothData(result);
		}

	// An overlay is drawn on a software layer; everything else uses a hardware layer.
	
	protected void applyClothData(Integer result)
		{
		view.setBackgroundColor(backgroundColor);
		view.setLayerType(view.overlay != null ? View.LAYER_TYPE_SOFTWARE : View.LAYER_TYPE_HARDWARE, null);
		view.loading = false;
		// Bounds are only recomputed once the view has a non-zero size.
		if (view.width > 0  &&  view.height > 0)
			view.updateBounds();
		view.invalidate();
		}
	}
