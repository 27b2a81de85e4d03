package com.misatra.text;

// marks an open <u> tag
class BreakMarker { }
