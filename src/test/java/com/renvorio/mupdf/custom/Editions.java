/*
 * Writes a real multi-page PDF with PDFBox under the app's external files folder, then opens it in
 * the reader the way the launch page does. The constructor saves the PDF and builds the shell
 * ReaderActivity with its PageBridge. open then calls the plugin, takes the intent the plugin
 * started, binds a real bitmap service and starts AgfaPDFActivity. settle and closeReader both
 * work on the reader controller that open stores, so open has to come first. Every instance writes
 * to the same PDF path, so a new Editions replaces the previous file.
 */
package com.renvorio.mupdf.custom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.RectF;

import com.renvorio.eversify.reader.ReaderActivity;

import java.io.File;
import java.util.List;

import org.apache.cordova.PageBridge;
import org.apache.cordova.PageBridge.Result;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: makes editions (a PDF under an "editions" folder with its pdf_json_spec) and opens
 * them in the reader the way the launch page does, through ReplicaPlugin.openPdf.
 */
public class Editions {
    /**
     * The launch activity, set up at construction; open reads the reader intent it was asked to
     * start, and closeReader hands the reader's result back to it.
     */
    public final ReaderActivity shell;
    /**
     * Runs plugin calls against the shell; closeReader reads the plugin's later answers from it
     * with poll.
     */
    public final PageBridge page;
    public final File pdf;
    /**
     * Set by open and null until then, so settle and closeReader cannot run before it.
     */
    public ActivityController<AgfaPDFActivity> reader;
    /**
     * Kept from open so closeReader can return the result for that same request.
     */
    private Intent readerIntent;

    /** Each string is one page's text, a line a text line. */
    public Editions(String... pageTexts) throws Exception {
        // No links at all: the new array holds a null for each page.
        this(pageTexts, new String[pageTexts.length]);
    }

    /** Each page's link area, in page units from the top left: a part of the page only. */
    public static final RectF LINK_AREA = new RectF(200, 100, 395, 200);

    /**
     * Pages with a link over LINK_AREA each: "page:N" goes to page N (1-based), any other text is
     * the link's URL, null is no link.
     */
    public Editions(String[] pageTexts, String[] links) throws Exception {
        // The PDF lands at editions/42/edition.pdf under the external files folder, the relative
        // path BookmarksTest uses as the edition id.
        File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        pdf = new File(root, "editions/42/edition.pdf");
        pdf.getParentFile().mkdirs();
        try (PDDocument document = new PDDocument()) {
            for (String text : pageTexts) {
                PDPage pdPage = new PDPage(PDRectangle.A4);
                document.addPage(pdPage);
                // Text is 24-point Helvetica starting 72 points across and 700 up, with 30 points
                // between lines; each "\n" in a page's text starts a new line.
                try (PDPageContentStream content = new PDPageContentStream(document, pdPage)) {
                    content.beginText();
                    content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
                    content.newLineAtOffset(72, 700);
                    content.setLeading(30);
                    for (String line : text.split("\n")) {
                        content.showText(line);
                        content.newLine();
                    }
                    content.endText();
                }
            }
            // Links are added only after every page exists, because a "page:N" link may point at a
            // later page.
            for (int i = 0; i < links.length; i++) {
                if (links[i] == null) {
                    continue;
                }
                PDAnnotationLink link = new PDAnnotationLink();
                float height = PDRectangle.A4.getHeight();
                // PDF rectangles start at the bottom left, so the top-left area is flipped: on A4,
                // about 841.89 points high, bottom 200 gives a lower edge near 641.89 with height
                // 100, covering 100 to 200 from the top.
                link.setRectangle(new PDRectangle(LINK_AREA.left, height - LINK_AREA.bottom, LINK_AREA.width(), LINK_AREA.height()));
                if (links[i].startsWith("page:")) {
                    PDPageXYZDestination destination = new PDPageXYZDestination();
                    // "page:3" parses to 3 and targets page index 2.
                    destination.setPage(document.getPage(Integer.parseInt(links[i].substring(5)) - 1));
                    PDActionGoTo goTo = new PDActionGoTo();
                    goTo.setDestination(destination);
                    link.setAction(goTo);
                } else {
                    // Any other text becomes a URI action as written, including values such as
                    // "#page_4" or "^a7.html" that the tests use.
                    PDActionURI uri = new PDActionURI();
                    uri.setURI(links[i]);
                    link.setAction(uri);
                }
                document.getPage(i).getAnnotations().add(link);
            }
            document.save(pdf);
        }
        // The shell is built only after the PDF is saved; setup runs it through its start-up
        // lifecycle before the bridge is attached.
        shell = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        page = new PageBridge(shell);
    }

    /** Writes the edition.json beside the PDF, as the edition's download brings it. */
    public void edition(JSONObject editionJson) throws Exception {
        // Writes editions/42/edition.json; the tests put static tabs and articles there.
        java.nio.file.Files.write(new File(pdf.getParentFile(), "edition.json").toPath(),
                editionJson.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** A pdf_json_spec of two sections, "Front" (red) and "Sport" (blue), half the pages each. */
    public JSONObject spec(int pages) throws Exception {
        // The first (pages + 1) / 2 pages go to Front and the rest to Sport: 4 pages split as 1-2
        // and 3-4, 3 pages as 1-2 and 3, 2 pages as 1 and 2. Ids and display orders are 1-based
        // strings.
        JSONArray front = new JSONArray(), sport = new JSONArray();
        for (int i = 1; i <= pages; i++) {
            (i <= (pages + 1) / 2 ? front : sport).put(new JSONObject().put("id", String.valueOf(i)).put("displayOrder", String.valueOf(i)));
        }
        return new JSONObject().put("title", "Issue 42").put("editionName", "Daily")
                .put("sections", new JSONArray()
                        .put(new JSONObject().put("name", "Front").put("color", color(200, 0, 0)).put("pages", front))
                        .put(new JSONObject().put("name", "Sport").put("color", color(0, 0, 200)).put("pages", sport)));
    }

    private static JSONObject color(int red, int green, int blue) throws Exception {
        return new JSONObject().put("red", red).put("green", green).put("blue", blue);
    }

    /** Calls openPdf as the page does and starts the reader it asks for, with its bitmap service. */
    public AgfaPDFActivity open(JSONObject spec, int pageNumber) throws Exception {
        // pageNumber is 1-based. An empty list means openPdf is waiting for the reader; any answer
        // given at once is treated as a failure.
        List<Result> results = page.exec("ReplicaPlugin", "openPdf", pdf.getAbsolutePath(), spec.toString(), pageNumber);
        if (!results.isEmpty()) {
            throw new AssertionError("openPdf answered at once: " + results.get(0).message);
        }
        // The plugin starts the reader for a result from the shell; the intent is used to build
        // the reader and again, in closeReader, to return its result.
        Intent intent = readerIntent = shadowOf(shell).getNextStartedActivityForResult().intent;
        // The service is created directly and registered for its component name, so the reader's
        // bindService receives this binder.
        AgfaBitmapService service = Robolectric.buildService(AgfaBitmapService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AgfaBitmapService.class), service.onBind(null));
        // setup takes the reader through its full start-up lifecycle; settle then waits for its
        // background loading.
        reader = Robolectric.buildActivity(AgfaPDFActivity.class, intent).setup();
        settle();
        return reader.get();
    }

    /** Runs the main looper until the reader's background work has come back. */
    public void settle() throws InterruptedException {
        // Polls every 20 ms, idling the looper before and after each pause. It stops once the
        // contents list has an adapter, no progress dialog is set and the viewer's touch-feedback
        // flag is clear. After 20 seconds it stops waiting without failing, and the test's own
        // assertions catch a stall.
        AgfaPDFActivity activity = reader.get();
        long end = System.currentTimeMillis() + 20000;
        do {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        } while ((activity.tableOfContents.getAdapter() == null || activity.mProgressDialog != null
                || activity.mAgfaPDFPageViewer.mStopTouchFeedbackOnPage.get()) && System.currentTimeMillis() < end);
        // neighbour pages and thumbnails come a little later
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Ends the reader as the back key does; the shell gets the result. */
    public List<Result> closeReader() {
        Activity activity = reader.get();
        activity.onBackPressed();
        // The result is not passed on by itself, so the reader's result code and intent are fed to
        // the shell along with the original request's intent.
        shadowOf(shell).receiveResult(readerIntent,
                shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // The answers the plugin gave once the result arrived.
        return page.poll();
    }
}
