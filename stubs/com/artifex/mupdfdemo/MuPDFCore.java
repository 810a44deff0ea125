/*
 * Stand-in of the MuPDF Android library's MuPDFCore (a native renderer that no registry serves):
 * only the members this app calls, with Apache PDFBox doing the work. Page units are PDF points,
 * origin top left, as MuPDF gives them. Every method is synchronized, so one document is used by
 * one thread at a time.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

public class MuPDFCore {
    private final PDDocument document;
    private final PDFRenderer renderer;

    public MuPDFCore(Context context, String filename) throws Exception {
        // from the file's bytes: a file channel would be closed for good by an interrupted read
        document = Loader.loadPDF(Files.readAllBytes(new File(filename).toPath()));
        renderer = new PDFRenderer(document);
    }

    public synchronized int countPages() {
        return document.getNumberOfPages();
    }

    public synchronized PointF getPageSize(int page) {
        PDPage pdPage = document.getPage(page);
        PDRectangle box = pdPage.getCropBox();
        boolean turned = pdPage.getRotation() % 180 != 0;
        return new PointF(turned ? box.getHeight() : box.getWidth(), turned ? box.getWidth() : box.getHeight());
    }

    /**
     * The part (patchX, patchY, patchW, patchH) of the page drawn at pageW x pageH pixels, as a new
     * mutable bitmap of patchW x patchH.
     */
    public synchronized Bitmap drawPage(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        PointF size = getPageSize(page);
        BufferedImage image = new BufferedImage(patchW, patchH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(Color.WHITE);
        graphics.clearRect(0, 0, patchW, patchH);
        graphics.translate(-patchX, -patchY);
        try {
            renderer.renderPageToGraphics(page, graphics, pageW / size.x, pageH / size.y);
        } catch (IOException e) {
            throw new IllegalStateException("Page " + page + " cannot be drawn", e);
        } finally {
            graphics.dispose();
        }
        int[] pixels = image.getRGB(0, 0, patchW, patchH, null, 0, patchW);
        Bitmap bitmap = Bitmap.createBitmap(patchW, patchH, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, patchW, 0, 0, patchW, patchH);
        return bitmap;
    }

    /** The page's words, line by line, in reading order; each word has the box of its own glyphs. */
    public synchronized TextWord[][] textLines(int page) {
        final List<TextWord[]> lines = new ArrayList<TextWord[]>();
        final List<TextWord> line = new ArrayList<TextWord>();
        PDFTextStripper stripper;
        try {
            stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String text, List<TextPosition> positions) {
                    // the text may hold several words: split it at white space
                    StringBuilder word = new StringBuilder();
                    RectF box = null;
                    for (TextPosition position : positions) {
                        if (position.getUnicode().isBlank()) {
                            addWord(word, box);
                            box = null;
                            continue;
                        }
                        RectF glyph = new RectF(position.getXDirAdj(), position.getYDirAdj() - position.getHeightDir(),
                                position.getXDirAdj() + position.getWidthDirAdj(), position.getYDirAdj());
                        if (box == null) {
                            box = glyph;
                        } else {
                            box.union(glyph);
                        }
                        word.append(position.getUnicode());
                    }
                    addWord(word, box);
                }

                private void addWord(StringBuilder word, RectF box) {
                    if (word.length() > 0) {
                        line.add(new TextWord(word.toString(), box.left, box.top, box.right, box.bottom));
                        word.setLength(0);
                    }
                }

                @Override
                protected void writeLineSeparator() {
                    if (!line.isEmpty()) {
                        lines.add(line.toArray(new TextWord[0]));
                        line.clear();
                    }
                }
            };
            stripper.setSortByPosition(true);
            stripper.setStartPage(page + 1);
            stripper.setEndPage(page + 1);
            stripper.writeText(document, new StringWriter());
        } catch (IOException e) {
            throw new IllegalStateException("Page " + page + " has no readable text", e);
        }
        if (!line.isEmpty()) {
            lines.add(line.toArray(new TextWord[0]));
        }
        return lines.toArray(new TextWord[0][]);
    }

    /** The rectangles of each place where the text stands on the page, case-insensitive. */
    public synchronized RectF[] searchPage(int page, String text) {
        List<RectF> hits = new ArrayList<RectF>();
        String wanted = text.toLowerCase(Locale.ROOT);
        for (TextWord[] line : textLines(page)) {
            StringBuilder joined = new StringBuilder();
            int[] starts = new int[line.length];
            for (int i = 0; i < line.length; i++) {
                if (i > 0) {
                    joined.append(' ');
                }
                starts[i] = joined.length();
                joined.append(line[i].w.toLowerCase(Locale.ROOT));
            }
            for (int at = joined.indexOf(wanted); at >= 0 && wanted.length() > 0; at = joined.indexOf(wanted, at + 1)) {
                RectF hit = null;
                for (int i = 0; i < line.length; i++) {
                    boolean overlaps = starts[i] < at + wanted.length() && starts[i] + line[i].w.length() > at;
                    if (overlaps) {
                        if (hit == null) {
                            hit = new RectF(line[i]);
                        } else {
                            hit.union(line[i]);
                        }
                    }
                }
                hits.add(hit);
            }
        }
        return hits.toArray(new RectF[0]);
    }

    /** The page's link areas with their target page or URL; never null. */
    public synchronized LinkInfo[] getPageLinks(int page) {
        List<LinkInfo> links = new ArrayList<LinkInfo>();
        try {
            PDPage pdPage = document.getPage(page);
            PDRectangle crop = pdPage.getCropBox();
            for (PDAnnotation annotation : pdPage.getAnnotations()) {
                if (!(annotation instanceof PDAnnotationLink)) {
                    continue;
                }
                PDAnnotationLink link = (PDAnnotationLink) annotation;
                PDRectangle area = link.getRectangle();
                float left = area.getLowerLeftX() - crop.getLowerLeftX();
                float top = crop.getUpperRightY() - area.getUpperRightY();
                float right = area.getUpperRightX() - crop.getLowerLeftX();
                float bottom = crop.getUpperRightY() - area.getLowerLeftY();

                PDAction action = link.getAction();
                PDDestination destination = link.getDestination();
                // Only URI and GoTo links are kept: a link to another file, which MuPDF gives as
                // LinkInfoRemote, and any other action give no entry here.
                if (action instanceof PDActionURI) {
                    links.add(new LinkInfoExternal(left, top, right, bottom, ((PDActionURI) action).getURI()));
                    continue;
                } else if (action instanceof PDActionGoTo) {
                    destination = ((PDActionGoTo) action).getDestination();
                }
                if (destination instanceof PDNamedDestination) {
                    destination = document.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) destination);
                }
                if (destination instanceof PDPageDestination) {
                    PDPageDestination pageDestination = (PDPageDestination) destination;
                    int target = pageDestination.getPage() != null
                            ? document.getPages().indexOf(pageDestination.getPage()) : pageDestination.getPageNumber();
                    if (target >= 0) {
                        links.add(new LinkInfoInternal(left, top, right, bottom, target));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Page " + page + " has unreadable links", e);
        }
        return links.toArray(new LinkInfo[0]);
    }
}
