package com.misatra.text;

/**
 * Marks an open <ul> tag.
 */
class ListItemStyle extends CssStyle
	{
	public ListItemStyle(final String style)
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
