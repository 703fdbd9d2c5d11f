// Stand-in for the PDF viewer library (a renderer, not served by a registry).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
