package com.misatra.text;

// marks an open <sub> tag
class ListMarker { }
