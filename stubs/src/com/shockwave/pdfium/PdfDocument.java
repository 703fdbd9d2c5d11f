// Stand-in for the Pdfium binding of the PDF viewer library (not served by a registry): a
// document's metadata and bookmarks.
package com.shockwave.pdfium;

import java.util.ArrayList;
import java.util.List;

public class PdfDocument {
    public static class Meta {
        private final String title;

        public Meta(String title) { this.title = title; }

        public String getTitle() { return title; }
    }

    public static class Bookmark {
        private final String title;
        private final long pageIdx;
        private final List<Bookmark> children = new ArrayList<>();

        public Bookmark(String title, long pageIdx) {
            this.title = title;
            this.pageIdx = pageIdx;
        }

        public String getTitle() { return title; }
        public long getPageIdx() { return pageIdx; }
        public boolean hasChildren() { return !children.isEmpty(); }
        public List<Bookmark> getChildren() { return children; }
    }
}
