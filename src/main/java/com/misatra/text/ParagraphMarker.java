package com.misatra.text;

// marks an open <li> tag
class ParagraphMarker { }
