/*
 * Stand-in of the MuPDF Android library (com.artifex.mupdfdemo, a native renderer that no registry
 * serves): only the members this app calls. MuPDFCore hands the real work to Apache PDFBox.
 */
package com.artifex.mupdfdemo;

/** A link to another page of the document. */
public class LinkInfoInternal extends LinkInfo {
    /** 0-based */
    public final int pageNumber;

    public LinkInfoInternal(float left, float top, float right, float bottom, int pageNumber) {
        super(left, top, right, bottom);
        this.pageNumber = pageNumber;
    }
}
