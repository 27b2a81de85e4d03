package com.misatra.tarot;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.RemoteViews;

/**
 * Home screen widget that shows the card of the day and opens the main menu when tapped.
 */
public class WidgetCOD extends AppWidgetProvider {
	
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		TarotDeck deck = TarotDeck.getDefault();
		// find out what today's card should be
		int fullCardnum = TarotApp.getCardOfTheDay();
		// The reversal bit is ignored when the user has reversals turned off.
		boolean reversed = (fullCardnum & 0x8000) != 0 && Prefs.reversals;
			
		Bitmap img = deck.getCardBitmap(fullCardnum & 0x7FFF, 360); // hires
		if (reversed) {
			// Rotate the matrix
			Matrix matrix = new Matrix();
			// Rotates 180 degrees about the center, so the image keeps its size.
			matrix.postRotate(180, img.getWidth() / 2, img.getHeight() / 2);
			Bitmap rotated = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
			if (rotated != null) {
				img = rotated;
			}
		}		
	
		// Get all ids
		ComponentName thisWidget = new ComponentName(context, 
				WidgetCOD.class);
		// Updates every instance of this provider, not only the ids passed in.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
	
		// Perform this loop procedure for each App Widget that belongs to this provider
		for (int widgetId : allWidgetIds) {

			// Get the layout for the App Widget and attach an on-click listener
			// to the card image
			RemoteViews views = new RemoteViews(context.getPackageName(),
					LayoutIds.widget_layout);
			views.setBitmap(IdRes.widget_card, "setImageBitmap", img);

			// add a launch intent for main menu
			Intent intent = new Intent(context, MainMenuAct.class);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
			intent.putExtra("com.misatra.tarot.mode", "cod");
			
			// launch click intent 
			PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(IdRes.widget_card, pendingIntent);

			// Tell the AppWidgetManager to perform an update on the current app
			// widget
			appWidgetManager.updateAppWidget(widgetId, views);
		}
	}
}
