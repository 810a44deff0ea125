/*
 * Stand-in of the MuPDF Android library (com.artifex.mupdfdemo, a native renderer that no registry
 * serves): only the members this app calls. MuPDFCore hands the real work to Apache PDFBox.
 */
package com.artifex.mupdfdemo;

import android.graphics.RectF;

/** A link area of a page, in the page units of MuPDFCore.getPageSize. */
public class LinkInfo {
    public final RectF rect;

    public LinkInfo(float left, float top, float right, float bottom) {
        rect = new RectF(left, top, right, bottom);
    }
}
