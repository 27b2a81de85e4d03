/*
 * Finishes setting up the reading table once its frame is laid out. It records the table size,
 * scales imageSize by Util.minScaleRatio to get the card size, and from that derives the swipe
 * radii, zoom, overview and deck scales and the close button's place. Last it sets layoutDone,
 * arranges the cards and starts dealing.
 */
package com.misatra.tarot;

import android.graphics.Point;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.misatra.util.Util;

class TableLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final ReadingTableAct table;
	private final FrameLayout layout;
	private final Point imageSize;

	TableLayoutListener(ReadingTableAct table, FrameLayout layout, Point imageSize)
	{
		this.table = table;
		this.layout = layout;
		this.imageSize = imageSize;
	}

	@Override
	public void onGlobalLayout() 
	{
		// Removed first, so the sizing and dealing below happen only once.
		layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		table.tableWidth = layout.getWidth();
		table.tableHeight = layout.getHeight();
		
		Point displaySize = new Point(table.tableWidth, table.tableHeight);
		float displayScale = Util.minScaleRatio(imageSize, displaySize);
		
		// Adding 0.5 before the int cast rounds to the nearest pixel.
		table.cardWidth = (int) (imageSize.x * displayScale + 0.5);
		table.cardHeight = (int) (imageSize.y * displayScale + 0.5);

		// card size relative to the table
		table.cardWidthRatio = (float) table.cardWidth / table.tableWidth;
		table.cardHeightRatio = (float) table.cardHeight / table.tableHeight;

		// set swipe radius
		table.swipeRadiusX = table.swipeRadiusY = (int) (4.8f * ((table.cardHeight > table.cardWidth) ? table.cardHeight : table.cardWidth));
		
		// set zoomed card size
		table.zoomScale = Util.screenMinSize / (table.cardWidth * 3.5f);

		// set overview scale
		table.defaultOverviewScale = table.overviewScale = ((table.tableWidth > table.tableHeight) ? table.tableHeight : table.tableWidth) / (9.755f * ((table.cardWidth > table.cardHeight) ? table.cardWidth : table.cardHeight));
		// The default overview scale is the shorter table side over 9.755 times the longer card
		// side: a 1080 wide table with 350 px tall cards gives about 0.316.
		table.computeFitScale();
		
		// Spreads of three or more cards use fitScale for the overview, and the swipe radii become
		// half the table in each direction divided by that scale.
		if (table.spreadSize >= 3)
		{
			table.overviewScale = table.fitScale;
			
			table.swipeRadiusX = (int) (table.tableWidth / 2 / table.fitScale);
			table.swipeRadiusY = (int) (table.tableHeight / 2 / table.fitScale);
		}

		// set deck scale
		table.deckScale = Util.screenMinSize * 0.3f / table.cardWidth;
		// With drawFrom 1 the table lays out the deck; otherwise the deck is scaled and moved down
		// by half the table height plus half the scaled card height, less 60 dp on tablets or 44
		// dp elsewhere.
		if (Prefs.drawFrom == 1)
		{
			table.layoutDeck();
		}
		else
		{
			table.deckView.setScaleX(table.deckScale);
			table.deckView.setScaleY(table.deckScale);
			table.deckView.setTranslationY(table.tableHeight / 2 + (table.cardHeight / 2 * table.deckScale) - Util.dpToPx(Util.isTablet ? 60 : 44));
		}

		// location for close button
		table.closeView.setScaleX((float) Util.dpToPx(23) / table.tableHeight);
		// The close view is scaled to 23 dp over the table height and moved down by half the table
		// height less 24 dp.
		table.closeView.setScaleY((float) Util.dpToPx(23) / table.tableHeight);
		table.closeView.setTranslationY(table.tableHeight / 2 - Util.dpToPx(24));

		// Set before arrangeCards and startDeal, which run last, after every size and scale above
		// is in place.
		table.layoutDone = true;
		
		table.arrangeCards();

		table.startDeal();
	}
}
