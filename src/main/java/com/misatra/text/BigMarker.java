package com.misatra.text;

/**
 * Replaced at the end tag by a 1.25x RelativeSizeSpan.
 */
class BigMarker { } // marks an open <big> tag
