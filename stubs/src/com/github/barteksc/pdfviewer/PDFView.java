// Stand-in for the PDF viewer library (a renderer, not served by a registry). load() reads the
// file, counts its pages from the PDF's page objects, reads its title, reports the load and the
// opening page to the listeners, and shows a plain placeholder naming the page.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends TextView {
    private PdfDocument.Meta meta = new PdfDocument.Meta("");
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() { return pageCount; }

    public PdfDocument.Meta getDocumentMeta() { return meta; }

    /**
     * Always an empty list in this stub, whereas the library returns the document's bookmarks.
     */
    public List<PdfDocument.Bookmark> getTableOfContents() { return new ArrayList<>(); }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;

        Configurator(File file) { this.file = file; }

        public Configurator defaultPage(int page) { defaultPage = page; return this; }
        /**
         * This stub ignores the swipe, annotation and scroll-handle settings, which the library
         * applies when drawing.
         */
        public Configurator enableSwipe(boolean enable) { return this; }
        public Configurator swipeHorizontal(boolean horizontal) { return this; }
        public Configurator enableAnnotationRendering(boolean enable) { return this; }
        public Configurator scrollHandle(DefaultScrollHandle handle) { return this; }
        public Configurator onPageChange(OnPageChangeListener listener) { onPageChangeListener = listener; return this; }
        public Configurator onLoad(OnLoadCompleteListener listener) { onLoadCompleteListener = listener; return this; }

        /**
         * Runs at once on the calling thread, unlike the library, which decodes on a background
         * task; pages and title come from text matches.
         */
        public void load() {
            String text;
            try {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            } catch (IOException e) {
                throw new IllegalArgumentException("Cannot read " + file, e);
            }
            if (!text.startsWith("%PDF")) throw new IllegalArgumentException(file + " is not a PDF");
            Matcher pages = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(text);
            int count = 0;
            while (pages.find()) count++;
            pageCount = count;
            Matcher title = Pattern.compile("/Title\\s*\\(([^)]*)\\)").matcher(text);
            meta = new PdfDocument.Meta(title.find() ? title.group(1) : "");
            int page = Math.max(0, Math.min(defaultPage, count - 1));
            setText("PDF " + meta.getTitle() + "\n" + (page + 1) + " / " + count);
            if (onLoadCompleteListener != null) onLoadCompleteListener.loadComplete(count);
            if (onPageChangeListener != null) onPageChangeListener.onPageChanged(page, count);
        }
    }
}
