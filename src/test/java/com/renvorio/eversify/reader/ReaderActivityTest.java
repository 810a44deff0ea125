/*
 * Robolectric tests of the web side of ReaderActivity: the launch page, the WebViewClient that
 * sends URLs through the blacklist, then the whitelist filled by RSSPageStoragePlugin, then
 * Cordova, the child browser dialog, console logging, and the locale applied by
 * EversifyApplication. Each test builds its own activity, and the app's web view is looked up by
 * id.
 */
package com.renvorio.eversify.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Resources;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.Locale;

import org.apache.cordova.PageBridge;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {

    @Test
    public void launcherLoadsTheLaunchPageOfConfigXml() {
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        WebView appView = (WebView) activity.findViewById(100);
        assertEquals("file:///android_asset/www/index.html", shadowOf(appView).getLastLoadedUrl());
    }

    @Test
    public void navigationGoesThroughTheBlacklistThenTheWhitelistThenCordova() throws Exception {
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        WebView appView = (WebView) activity.findViewById(100);
        WebViewClient client = shadowOf(appView).getWebViewClient();
        // Registers rss.example.com through the plugin so URLs on that host are let through below.
        new PageBridge(activity).exec("RSSPageStoragePlugin", "storeSubstringsAndRegExprs",
                new JSONArray("[0, \"rss.example.com\"]"));

        // whitelisted: Cordova lets the web view load it
        assertFalse(client.shouldOverrideUrlLoading(appView, "http://rss.example.com/item"));
        // local pages stay with Cordova
        assertFalse(client.shouldOverrideUrlLoading(appView, "file:///android_asset/www/other.html"));
        // Neither allowed URL has opened a dialog yet.
        assertNull(ShadowDialog.getLatestDialog());

        // not whitelisted: the child browser shows it, the web view does not load it
        assertTrue(client.shouldOverrideUrlLoading(appView, "https://www.example.org/story"));
        Dialog childBrowser = ShadowDialog.getLatestDialog();
        assertTrue(childBrowser.isShowing());
        WebView childWebView = (WebView) childBrowser.findViewById(R.id.childbrowser_webview);
        assertEquals("https://www.example.org/story", shadowOf(childWebView).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        // blacklisted: the activity ends
        assertTrue(client.shouldOverrideUrlLoading(appView, "http://pubads.g.doubleclick.net/ad"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void childBrowserButtonsAndLabel() {
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        // ChildBrowserLayout can also be shown directly; its dialog's back, forward, refresh and
        // close buttons are each checked with one click.
        com.renvorio.eversify.reader.cordova.ChildBrowserLayout browser =
                new com.renvorio.eversify.reader.cordova.ChildBrowserLayout(activity, activity.getLayoutInflater());
        browser.showWithUrl("http://disqus.com/embed");
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView webView = (WebView) dialog.findViewById(R.id.childbrowser_webview);
        TextView label = (TextView) dialog.findViewById(R.id.childbrowser_textview);
        assertEquals("Loading...", label.getText().toString());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://disqus.com/embed");
        assertEquals("http://disqus.com/embed", label.getText().toString());
        shadowOf(webView).pushEntryToHistory("http://disqus.com/embed");
        shadowOf(webView).pushEntryToHistory("http://disqus.com/next");
        dialog.findViewById(R.id.childbrowser_arrow_left).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        dialog.findViewById(R.id.childbrowser_arrow_right).performClick();
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());
        dialog.findViewById(R.id.childbrowser_but_refresh).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        dialog.findViewById(R.id.childbrowser_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void consoleMessagesAreLoggedAsFileLineMessage() {
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        WebView appView = (WebView) activity.findViewById(100);
        shadowOf(appView).getWebChromeClient().onConsoleMessage(new ConsoleMessage("hello",
                "file:///android_asset/www/index.html", 12, ConsoleMessage.MessageLevel.LOG));
        // The log line is the file name without its path, then the line number, then the text, as
        // in index.html:12: hello.
        assertEquals("index.html:12: hello", ShadowLog.getLogsForTag("WebConsole").get(0).msg);
    }

    @Test
    public void localeOfOneOrTwoPartsIsAppliedAndBlankKeepsTheSystemLocale() {
        // Values joined by _ or - are split into language and country.
        assertEquals(new Locale("de"), localeAfterStart("de"));
        assertEquals(new Locale("fr", "CA"), localeAfterStart("fr_CA"));
        assertEquals(new Locale("en", "GB"), localeAfterStart("en-GB"));
        Locale system = RuntimeEnvironment.getApplication().getResources().getConfiguration().locale;
        // A blank value must leave the system locale as it was.
        assertEquals(system, localeAfterStart(" "));
    }

    /** Starts the application with the given value in place of R.string.locale. */
    private static Locale localeAfterStart(final String localeValue) {
        Resources base = RuntimeEnvironment.getApplication().getResources();
        // Only getString for R.string.locale is overridden; every other lookup goes to the real
        // resources.
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.locale ? localeValue : super.getString(id);
            }
        };
        // An anonymous subclass, so onCreate reads the substituted resources.
        EversifyApplication application = new EversifyApplication() {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
        // onCreate is called directly, outside Robolectric's application lifecycle, so only its
        // locale effect is checked.
        application.onCreate();
        // onCreate is expected to have applied the locale to the configuration of these resources.
        return resources.getConfiguration().locale;
    }
}
