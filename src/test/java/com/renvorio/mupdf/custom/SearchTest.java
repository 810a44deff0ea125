/*
 * Robolectric tests of the reader's full-text search. Each test builds a small edition through
 * Editions, opens it in AgfaPDFActivity and submits a query to the search view. It then waits in
 * awaitResults for the background search task to finish and for SearchDialogFragment to show its
 * list. pages and header read the rows back from that list. The tests check the progress dialog on
 * the first query, closing the results with home or back, jumping to a tapped hit with its
 * highlight box, suggestions built from earlier queries, and a fresh search after a cancelled
 * build.
 */
package com.renvorio.mupdf.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.RectF;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Runs the main looper until the results list shows, and returns it. */
    static ListView awaitResults(AgfaPDFActivity reader) throws InterruptedException {
        // The search task runs off the main thread, so the loop alternates idling the main looper
        // with short sleeps until the result appears. Idling delivers the fragment transaction and
        // the task's posted results. After 30 seconds without a result it fails with "no results".
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            SearchDialogFragment fragment = (SearchDialogFragment) reader.getFragmentManager().findFragmentByTag("SearchDialogFragment");
            // The task's status is checked as well as the fragment and its view, so the list read
            // here is the one left after the search has ended.
            if (fragment != null && fragment.getView() != null && reader.searchFunctionTask.getStatus() == android.os.AsyncTask.Status.FINISHED) {
                ListView list = fragment.getListView();
                // Robolectric does no layout pass by itself, so the list is measured and laid out
                // in a 480 by 2000 frame. Without this the ListView would create no child rows,
                // and pages would find nothing.
                list.measure(0, 0);
                list.layout(0, 0, 480, 2000);
                return list;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no results");
    }

    /** The page numbers of the results, and checks each snippet highlights the query. */
    static List<String> pages(ListView list, String query) {
        // Only rows holding a page-number view are counted. Other rows, such as the one holding
        // the header text, add nothing.
        List<String> pages = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView number = (TextView) row.findViewById(R.id.agfapdfactivity_searchdialog_listview_cell_page_number);
            if (number != null) {
                pages.add(number.getText().toString());
                Spanned snippet = (Spanned) ((TextView) row.findViewById(R.id.agfapdfactivity_searchdialog_listview_cell_writing)).getText();
                // The first background-colour span must cover exactly the query. The span's text
                // is lower-cased before the comparison, so "Sport" on a page matches the query
                // "sport".
                BackgroundColorSpan[] marks = snippet.getSpans(0, snippet.length(), BackgroundColorSpan.class);
                assertTrue(marks.length > 0);
                assertEquals(query, snippet.subSequence(snippet.getSpanStart(marks[0]), snippet.getSpanEnd(marks[0])).toString().toLowerCase());
            }
        }
        return pages;
    }

    /**
     * Finds the header text view inside the list and returns its text, for example "Results for
     * 'sport'".
     */
    static String header(ListView list) {
        return ((TextView) list.findViewById(R.id.agfapdfactivity_searchdialog_listview_header_textview)).getText().toString();
    }

    @Test
    public void theFirstQueryBuildsTheIndexAndLaterQueriesUseIt() throws Exception {
        // Each string is one page. "sport" stands on page 1 (in its second line) and on page 4,
        // and "page" stands on all four pages.
        Editions editions = new Editions("Front page\nSport news", "Second page", "Third page", "Sport page");
        AgfaPDFActivity reader = editions.open(editions.spec(4), 1);

        reader.searchView.setQuery("sport", true);
        // The progress dialog is already showing right after the query is submitted, before the
        // looper has been idled.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ListView list = awaitResults(reader);
        assertEquals("Results for 'sport'", header(list));
        assertEquals(List.of("1", "4"), pages(list, "sport"));
        // While the results are up, blankout is visible.
        assertEquals(View.VISIBLE, reader.blankout.getVisibility());

        // the home button closes the results
        reader.findViewById(R.id.btn_home_back).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(reader.getFragmentManager().findFragmentByTag("SearchDialogFragment"));
        assertEquals(View.GONE, reader.blankout.getVisibility());
        // Home closes only the results, and the activity stays open.
        assertFalse(reader.isFinishing());

        // through the index built by the first query
        reader.searchView.setQuery("page", true);
        // The second query, made after the results were closed, finds all four pages in page
        // order.
        list = awaitResults(reader);
        assertEquals(List.of("1", "2", "3", "4"), pages(list, "page"));
    }

    @Test
    public void tappingAResultJumpsToItsPageWithTheHitsHighlighted() throws Exception {
        Editions editions = new Editions("Front page", "Second page", "Third page", "Sport page");
        AgfaPDFActivity reader = editions.open(editions.spec(4), 1);

        reader.searchView.setQuery("sport", true);
        ListView list = awaitResults(reader);
        // Child 0 holds the header, so child 1 is the only hit, the one on page 4.
        View row = list.getChildAt(1);
        list.performItemClick(row, 1, 0);
        editions.settle();

        assertNull(reader.getFragmentManager().findFragmentByTag("SearchDialogFragment"));
        // Page 4 of the list becomes index 3 here: the viewer counts pages from zero, while the
        // list shows them from one.
        assertEquals(3, reader.currentMuPDFIndex);
        assertEquals(3, reader.mAgfaPDFPageViewer.mRegularIndex);
        assertTrue(reader.mAgfaPDFPageViewer.highlight);
        assertEquals(1, reader.mAgfaPDFPageViewer.searchInfos.get(3).length);
        // the hit's own word, not its whole line
        RectF hit = reader.mAgfaPDFPageViewer.searchInfos.get(3)[0];
        // PDFBox gives glyph widths in thousandths of the font size, so width / 1000 * 24 is the
        // width of "Sport" at 24 points. The box must start at x 72 and end at 72 plus that width,
        // within 1 unit. Its right edge therefore stops after "Sport" and does not reach " page".
        float word = new PDType1Font(Standard14Fonts.FontName.HELVETICA).getStringWidth("Sport") / 1000 * 24;
        assertEquals(72, hit.left, 1);
        assertEquals(72 + word, hit.right, 1);
        // Page 1 has no hit, and its entry is an empty array that can be read without a null
        // check.
        assertEquals(0, reader.mAgfaPDFPageViewer.searchInfos.get(0).length);
    }

    @Test
    public void theBackKeyClosesTheResultsAndTheMenuComesBack() throws Exception {
        Editions editions = new Editions("Front page", "Sport page");
        JSONObject spec = editions.spec(2);
        // The edition gets one static tab. With it, the action-bar menu item is visible at start,
        // as the next assertion checks.
        editions.edition(new JSONObject().put("static_tabs", new JSONArray()
                .put(new JSONObject().put("tab_name", "Imprint").put("content", "<p>Publisher</p>"))));
        AgfaPDFActivity reader = editions.open(spec, 1);
        assertTrue(reader.hideMenu.findItem(R.id.agfapdfactivity_actionbar_menu).isVisible());

        reader.searchView.setQuery("sport", true);
        awaitResults(reader);
        // While the results are showing, the menu item is hidden.
        assertFalse(reader.hideMenu.findItem(R.id.agfapdfactivity_actionbar_menu).isVisible());

        // Back closes the results dialog instead of finishing the activity.
        reader.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(reader.getFragmentManager().findFragmentByTag("SearchDialogFragment"));
        assertEquals(View.GONE, reader.blankout.getVisibility());
        assertFalse(reader.isFinishing());
        // bookmarks are off: their button stays hidden, the menu comes back
        assertTrue(reader.hideMenu.findItem(R.id.agfapdfactivity_actionbar_menu).isVisible());
        assertFalse(reader.hideMenu.findItem(R.id.agfapdfactivity_bookmark).isVisible());
    }

    @Test
    public void priorSearchesAreSuggestedAndAChosenOneIsSearched() throws Exception {
        Editions editions = new Editions("Harbour page", "Festival page", "Zeppelin page");
        AgfaPDFActivity reader = editions.open(editions.spec(3), 1);
        // Each of the three searches is submitted, waited for, and closed with back. "zeppelin" is
        // submitted last.
        for (String word : new String[] { "harbour", "festival", "zeppelin" }) {
            reader.searchView.setQuery(word, true);
            awaitResults(reader);
            reader.onBackPressed();
            ShadowLooper.idleMainLooper();
        }

        // not the newest search
        reader.searchView.setQuery("h", false);
        Cursor suggestions = reader.searchView.getSuggestionsAdapter().getCursor();
        assertTrue(suggestions.moveToFirst());
        assertEquals("harbour", suggestions.getString(suggestions.getColumnIndex("suggest_text_1")));

        AutoCompleteTextView field = (AutoCompleteTextView) reader.searchView.findViewById(
                reader.getResources().getIdentifier("android:id/search_src_text", null, null));
        // Tapping the first suggestion is simulated by calling the field's item-click listener
        // with position 0. The parent and view are null, so the listener has to work from the
        // position alone.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ListView list = awaitResults(reader);
        assertEquals("Results for 'harbour'", header(list));
        assertEquals(List.of("1"), pages(list, "harbour"));
    }

    @Test
    public void cancellingTheIndexBuildDropsTheHalfBuiltIndex() throws Exception {
        // the word stands on a page that the reader has not read yet when the build is cancelled
        String[] pages = new String[24];
        Arrays.fill(pages, "Other page");
        // Index 14 is the list's page 15, which is the only page holding the word.
        pages[14] = "Weather page";
        Editions editions = new Editions(pages);
        AgfaPDFActivity reader = editions.open(editions.spec(24), 24);

        ProgressDialog progress;
        // the build reads each page's text holding the document: holding it here stops the build
        // at its first page
        synchronized (reader.core) {
            reader.searchView.setQuery("weather", true);
            progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            // The half-second sleep lets the task start and block on core before the back key
            // reaches the progress dialog and cancels the task.
            Thread.sleep(500);
            progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        // The task was cancelled, and the progress dialog closed along with it.
        assertTrue(reader.searchFunctionTask.isCancelled());
        assertFalse(progress.isShowing());

        // The same query, submitted again, must still find page 15, which lies past the page the
        // cancelled build stopped at.
        reader.searchView.setQuery("weather", true);
        ListView list = awaitResults(reader);
        assertEquals(List.of("15"), pages(list, "weather"));
    }
}
