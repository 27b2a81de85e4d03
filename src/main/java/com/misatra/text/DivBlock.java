package com.misatra.text;

/**
 * Div block: starts with one line break, ends with one line break.
 */
class DivBlock extends CssStyle
	{
	public DivBlock(final String style)
		{
		super(style);
		bottomMarginZero = true; // a div ends with a single line break
		}

    @Override
	protected boolean isBlockLevel()
		{
		return true;
		}

	}
