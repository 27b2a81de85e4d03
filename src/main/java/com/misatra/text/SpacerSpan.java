package com.misatra.text;

// marks an open <hr> tag
class SpacerSpan { }
