// Stand-in for the PDF viewer library (a renderer, not served by a registry).
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
