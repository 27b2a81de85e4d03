/*
 * Opens the purchase web page for the asset shown in AboutAct, appending "buy/", the activity's
 * assetPath and the current locale tag to the baseURL setting.
 */
package com.misatra.tarot;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class BuyClickListener implements View.OnClickListener {
	
	final AboutAct activity;
	
	BuyClickListener(AboutAct activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		String l = LanguageHelper.getLocaleTag();
		String b = TarotApp.getSetting("baseURL");
		// baseURL must end with a slash, because "buy/" is appended to it directly.
		String url = b + "buy/" + activity.assetPath + "?l=" + l;
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(webIntent);
	}
}
