package com.misatra.text;

/**
 * Callback for a tapped link, receiving its URL string.
 */
public interface LinkListener
	{
	void onLinkClick(String url);
	}
