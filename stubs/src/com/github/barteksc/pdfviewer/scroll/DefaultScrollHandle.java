// Stand-in for the PDF viewer library (a renderer, not served by a registry): the page scroll
// handle, which the stand-in viewer does not draw.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle {
    public DefaultScrollHandle(Context context) {
    }
}
