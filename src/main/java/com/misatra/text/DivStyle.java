package com.misatra.text;

/**
 * Marks an open <ol> tag.
 */
class DivStyle extends CssStyle
	{
	public DivStyle(final String style)
		{
		super(style);
		}

    /**
     * Block level, so a text-align in its style is applied.
     */
    @Override
	protected boolean isBlockLevel()
		{
		return true;
		}

	}
