/*
 * Callback that receives the URL string of a clicked link.
 */
package com.misatra.text;

public interface LinkListener
	{
	void onLinkClicked(String url);
	}
