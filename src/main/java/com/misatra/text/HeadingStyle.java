package com.misatra.text;

/**
 * Paragraph block: marks an open <p> tag, which ends with a blank line.
 */
class HeadingStyle extends CssStyle
	{
	public HeadingStyle(final String style)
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
