package com.misatra.text;

// marks an open <b> or <strong> tag
class BoldMarker { }
