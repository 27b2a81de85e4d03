package com.misatra.text;

/**
 * Marks an open <h1> to <h6> tag; index is the heading level less one.
 */
class OffsetStyle extends CssStyle
	{
	/**
	 * 0 for <h1> up to 5 for <h6>.
	 */
	final int index;

	public OffsetStyle(final int index, final String style)
		{
		super(style);
		this.index = index;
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
