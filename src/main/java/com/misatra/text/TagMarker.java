package com.misatra.text;

// marks an open <small> tag
class TagMarker { }
