/*
 * Tests the reader's bookmark and static-tab features end to end under Robolectric. The pages
 * themselves never run: the tests call the real web-view clients directly. Each test builds an
 * edition with Editions and opens AgfaPDFActivity through it. It then feeds the captured
 * WebViewClient the js2ios URLs a page script would send, and checks the bookmark file, the
 * bookmark button's selected state and which views are shown. Bookmarks for all editions share one
 * JSON file, which bookmarkedPages reads back after each command. The helpers confirm and openList
 * click views the reader creates, so they are only called after open has settled it.
 */
package com.renvorio.mupdf.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.artifex.mupdfdemo.R;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
    /**
     * The edition id the list is expected to receive: the PDF's path below the external files
     * folder, the same relative path Editions saves it under.
     */
    private static final String EDITION = "editions/42/edition.pdf";

    /**
     * Adds the key to the plain spec, with the string "true" rather than a boolean; the static-tab
     * test opens without it and finds only one menu item, with no Bookmarks entry.
     */
    static JSONObject bookmarksSpec(Editions editions, int pages) throws Exception {
        return editions.spec(pages).put("enableBookmarks", "true");
    }

    /**
     * Two levels up from the PDF: for root/editions/42/edition.pdf that is root/editions, so the
     * file is root/editions/bookmark/bookmarks.json, shared by every edition rather than kept in
     * one edition's folder.
     */
    static File bookmarksJson(Editions editions) {
        return new File(editions.pdf.getParentFile().getParentFile(), "bookmark/bookmarks.json");
    }

    /**
     * Collects the "page" numbers of every edition's entries into one array, in file order, so a
     * test can compare it as text such as "[1,4]"; it throws if the file or its "editions" key is
     * missing.
     */
    static JSONArray bookmarkedPages(Editions editions) throws Exception {
        JSONArray editionsArray = new JSONObject(new String(Files.readAllBytes(bookmarksJson(editions).toPath()),
                StandardCharsets.UTF_8)).getJSONArray("editions");
        JSONArray pages = new JSONArray();
        for (int i = 0; i < editionsArray.length(); i++) {
            JSONArray ofEdition = editionsArray.getJSONObject(i).getJSONArray("pages");
            for (int j = 0; j < ofEdition.length(); j++) {
                pages.put(ofEdition.getJSONObject(j).getInt("page"));
            }
        }
        return pages;
    }

    static String js2ios(String functionname, JSONObject args) throws Exception {
        return "js2ios://" + new JSONObject().put("functionname", functionname).put("args", args);
    }

    /** Opens the confirmation page and answers it; returns the JSON the page was handed. */
    static JSONObject confirm(AgfaPDFActivity reader, int page, int delPage) throws Exception {
        // The tap shows a dialog whose web view loads the confirmation page, carrying the
        // bookmarks file, the view name and the reader's mPageNum in its query.
        reader.bookmarkButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView webView = (WebView) dialog.findViewById(R.id.wb_conwebview);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/www/edc.html?bookmarks="));
        assertTrue(url, url.contains("&view=bookmark_confirm&page=" + reader.mPageNum));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Because the page does not run, the test calls onPageFinished itself; the client answers
        // by loading a javascript: URL that passes the page its data.
        client.onPageFinished(webView, url);
        String call = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:window.edc.WebViewController.confirmBookmarks(\"";
        assertTrue(call, call.startsWith(prefix));
        // The argument sits between the prefix's opening quote and the closing quote and
        // parenthesis, hence the two characters cut from the end; it is URL-encoded JSON.
        JSONObject handed = new JSONObject(URLDecoder.decode(call.substring(prefix.length(), call.length() - 2), "UTF-8"));

        // Answers as the page's close button would: page names a page to add and delPage one to
        // remove, 0 meaning none; the client must claim the URL and dismiss the dialog.
        assertTrue(client.shouldOverrideUrlLoading(webView, js2ios("closeBookmarkDialog",
                new JSONObject().put("page", page).put("page2", 0).put("delPage", delPage).put("delPage2", 0))));
        assertFalse(dialog.isShowing());
        return handed;
    }

    @Test
    public void theConfirmationDialogAddsAndRemovesTheBookmarkAndTheButtonShowsIt() throws Exception {
        // Two pages, opened on page 1 with bookmarks on; no bookmarks file exists yet, so the
        // button starts unselected.
        Editions editions = new Editions("Front page", "Second page");
        AgfaPDFActivity reader = editions.open(bookmarksSpec(editions, 2), 1);
        assertFalse(reader.bookmarkButton.isSelected());

        // Page 1 is offered as not yet bookmarked, with thumbnail 0.png because thumbnail names
        // count from 0; answering page 1 writes it to the file and selects the button.
        JSONObject handed = confirm(reader, 1, 0);
        JSONObject offered = handed.getJSONArray("bookmarks").getJSONObject(0);
        assertEquals(1, offered.getInt("page"));
        assertEquals(0, offered.getInt("isBookmarked"));
        assertEquals("editions/42/thumbnails/0.png", offered.getString("thumbnail"));
        assertEquals("[1]", bookmarkedPages(editions).toString());
        assertTrue(reader.bookmarkButton.isSelected());

        // the button follows the page
        AgfaPDFActivityTest.swipe(reader.mAgfaPDFPageViewer, true);
        // settle lets the page change finish before the button is read: the swipe to page 2 clears
        // it and the swipe back sets it again.
        editions.settle();
        assertFalse(reader.bookmarkButton.isSelected());
        AgfaPDFActivityTest.swipe(reader.mAgfaPDFPageViewer, false);
        editions.settle();
        assertTrue(reader.bookmarkButton.isSelected());

        // Now page 1 is offered as bookmarked, and delPage 1 removes it, leaving its edition
        // without pages.
        handed = confirm(reader, 0, 1);
        assertEquals(1, handed.getJSONArray("bookmarks").getJSONObject(0).getInt("isBookmarked"));
        // the emptied edition is gone from the file
        assertEquals(0, new JSONObject(new String(Files.readAllBytes(bookmarksJson(editions).toPath()),
                StandardCharsets.UTF_8)).getJSONArray("editions").length());
        assertFalse(reader.bookmarkButton.isSelected());
    }

    /** Opens the bookmark list from the menu popup. */
    static WebView openList(AgfaPDFActivity reader) {
        // The menu item's action view opens a popup window; the test takes the popup's last child
        // and expects it to be the Bookmarks entry.
        View menu = reader.hideMenu.findItem(R.id.agfapdfactivity_actionbar_menu).getActionView();
        menu.performClick();
        ViewGroup items = (ViewGroup) shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView();
        View bookmarks = items.getChildAt(items.getChildCount() - 1);
        assertEquals("Bookmarks", ((TextView) bookmarks).getText().toString());
        bookmarks.performClick();
        // The list is a web view inside the reader's own layout, not a dialog, so opening and
        // closing show up as its visibility.
        WebView list = (WebView) reader.findViewById(R.id.bookmarkwebview);
        assertEquals(View.VISIBLE, list.getVisibility());
        return list;
    }

    @Test
    public void theBookmarkListCommands() throws Exception {
        // Four pages, with a bookmarks file for pages 1, 3 and 4 written before the reader opens.
        Editions editions = new Editions("One", "Two", "Three", "Four");
        // The bookmark folder does not exist yet, and Files.write would fail without it.
        bookmarksJson(editions).getParentFile().mkdirs();
        JSONArray pages = new JSONArray();
        for (int page : new int[] { 1, 3, 4 }) {
            pages.put(new JSONObject().put("page", page).put("kioskTitle", "Daily").put("editionName", "Issue 42")
                    .put("thumbnail", "editions/42/thumbnails/" + (page - 1) + ".png"));
        }
        Files.write(bookmarksJson(editions).toPath(), new JSONObject().put("editions", new JSONArray()
                .put(new JSONObject().put("id", EDITION).put("pages", pages))).toString().getBytes(StandardCharsets.UTF_8));
        AgfaPDFActivity reader = editions.open(bookmarksSpec(editions, 4), 1);

        WebView list = openList(reader);
        String url = shadowOf(list).getLastLoadedUrl();
        // The list page receives the bookmarks file, this edition's id and a path in its query.
        assertTrue(url, url.contains("bookmarks.json&edition=" + EDITION + "&path="));
        assertTrue(url, url.endsWith("&view=bookmarks"));
        // The client is captured once and reused after every reopening, which relies on openList
        // finding the same web view each time.
        WebViewClient client = shadowOf(list).getWebViewClient();

        client.shouldOverrideUrlLoading(list, js2ios("deleteBookmark", new JSONObject().put("page", 3).put("edition", EDITION)));
        assertEquals("[1,4]", bookmarkedPages(editions).toString());

        // changePage takes a 1-based page, so page 4 ends at index 3; settle waits for that page
        // change, and the list is hidden.
        client.shouldOverrideUrlLoading(list, js2ios("changePage", new JSONObject().put("page", 4)));
        editions.settle();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(3, reader.currentMuPDFIndex);

        // closing the list, with or without a page to go to, stays in the reader
        openList(reader);
        // closeWindow with a page also moves there, page 1 being index 0.
        client.shouldOverrideUrlLoading(list, js2ios("closeWindow", new JSONObject().put("page", 1)));
        editions.settle();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, reader.currentMuPDFIndex);
        assertFalse(reader.isFinishing());
        openList(reader);
        // Without a page, only the list hides, so no settle is needed.
        client.shouldOverrideUrlLoading(list, js2ios("closeWindow", new JSONObject()));
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(reader.isFinishing());

        // the back key closes the list too
        openList(reader);
        // The open list takes the back key, and the activity keeps running.
        reader.onBackPressed();
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(reader.isFinishing());

        openList(reader);
        // Removes every page of the named edition, leaving nothing in the flattened list.
        client.shouldOverrideUrlLoading(list, js2ios("deleteAllBookmarks", new JSONObject().put("edition", EDITION)));
        assertEquals("[]", bookmarkedPages(editions).toString());
    }

    @Test
    public void aStaticTabShowsItsHtmlAndCloses() throws Exception {
        // This edition has one static tab in its edition.json, and the spec has no enableBookmarks
        // key.
        Editions editions = new Editions("Front page", "Second page");
        editions.edition(new JSONObject().put("static_tabs", new JSONArray()
                .put(new JSONObject().put("tab_name", "Imprint").put("content", "<p>Published daily</p>"))));
        AgfaPDFActivity reader = editions.open(editions.spec(2), 1);

        reader.hideMenu.findItem(R.id.agfapdfactivity_actionbar_menu).getActionView().performClick();
        ViewGroup items = (ViewGroup) shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(1, items.getChildCount());
        items.getChildAt(0).performClick();
        // Idling the looper lets the fragment transaction commit before the fragment is looked up.
        ShadowLooper.idleMainLooper();

        ImprintDialogFragment imprint = (ImprintDialogFragment) reader.getFragmentManager().findFragmentByTag("ImprintDialogFragment");
        assertTrue(imprint.isVisible());
        // The dialog builds its page from the tab's name and content and loads it as data with a
        // base URL.
        String html = shadowOf(imprint.mWebView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1 id=\"name\">Imprint</h1>"));
        assertTrue(html, html.contains("<div id=\"content\"><p>Published daily</p></div>"));

        // submit is the method on the interface the page's script is given; afterwards the
        // fragment is hidden rather than removed, and hideButtons is false.
        imprint.new WebAppInterface(reader).submit();
        ShadowLooper.idleMainLooper();
        assertTrue(imprint.isHidden());
        assertFalse(reader.hideButtons);

        // shown again, the back key hides it
        reader.showImprintDialog("Imprint", "<p>Published daily</p>");
        ShadowLooper.idleMainLooper();
        assertTrue(imprint.isVisible());
        reader.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(imprint.isHidden());
        assertFalse(reader.isFinishing());

        // made again by the system from its saved state
        ImprintDialogFragment recreated = new ImprintDialogFragment();
        // Giving a fresh instance the shown fragment's saved state copies how the system
        // re-creates it; the new instance gets no arguments, so its content has to come from that
        // state.
        recreated.setInitialSavedState(reader.getFragmentManager().saveFragmentInstanceState(imprint));
        reader.getFragmentManager().beginTransaction().add(R.id.fragment_layout, recreated, "recreated").commit();
        ShadowLooper.idleMainLooper();
        html = shadowOf(recreated.mWebView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<div id=\"content\"><p>Published daily</p></div>"));

        // a web link opens in the child browser, not in the imprint too
        assertTrue(shadowOf(imprint.mWebView).getWebViewClient().shouldOverrideUrlLoading(imprint.mWebView, "http://example.com/imprint"));
        ShadowLooper.idleMainLooper();
        // The client claims the link, and the reader shows its child browser fragment instead.
        assertTrue(reader.getFragmentManager().findFragmentByTag("ChildBrowserFragment").isVisible());
    }
}
