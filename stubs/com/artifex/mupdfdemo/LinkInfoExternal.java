/*
 * Stand-in of the MuPDF Android library (com.artifex.mupdfdemo, a native renderer that no registry
 * serves): only the members this app calls. MuPDFCore hands the real work to Apache PDFBox.
 */
package com.artifex.mupdfdemo;

/** A link to a URL. */
public class LinkInfoExternal extends LinkInfo {
    public final String url;

    public LinkInfoExternal(float left, float top, float right, float bottom, String url) {
        super(left, top, right, bottom);
        this.url = url;
    }
}
