package com.misatra.text;

// marks an open <i>, <em>, <cite> or <dfn> tag
class ItalicMarker { }
