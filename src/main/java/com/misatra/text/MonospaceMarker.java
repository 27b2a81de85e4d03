package com.misatra.text;

// marks an open <tt> tag
class MonospaceMarker { }
