package com.misatra.text;

/**
 * Replaced at the end tag by leading and trailing margins.
 */
class QuoteMarker { } // marks an open <blockquote> tag, indented by 30dp on both sides
