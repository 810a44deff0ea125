/*
 * Stand-in of the MuPDF Android library (com.artifex.mupdfdemo, a native renderer that no registry
 * serves): only the members this app calls. MuPDFCore hands the real work to Apache PDFBox.
 */
package com.artifex.mupdfdemo;

import android.graphics.RectF;

/** A word of a page's text with its rectangle, in page units. */
public class TextWord extends RectF {
    public String w;

    public TextWord(String w, float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
        this.w = w;
    }
}
