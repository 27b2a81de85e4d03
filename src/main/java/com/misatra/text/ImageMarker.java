package com.misatra.text;

// marks an open <sup> tag
class ImageMarker { }
