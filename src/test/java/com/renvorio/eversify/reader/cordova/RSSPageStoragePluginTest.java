/*
 * Tests RSSPageStoragePlugin, which stores URL rules as substrings or regular expressions and
 * answers whether a URL passes its whitelist or blacklist. Each test starts from an emptied store
 * and stores rules as [type, text] arrays. It then queries with single-URL actions whose one
 * result carries the yes or no in its success flag.
 */
package com.renvorio.eversify.reader.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvorio.eversify.reader.ReaderActivity;

import java.util.List;

import org.apache.cordova.PageBridge;
import org.apache.cordova.PageBridge.Result;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RSSPageStoragePluginTest {
    private PageBridge page;

    @Before
    public void startReader() throws Exception {
        page = new PageBridge(Robolectric.buildActivity(ReaderActivity.class).setup().get());
        // Clearing first keeps rules stored by an earlier test from leaking into this one.
        page.exec("RSSPageStoragePlugin", "emptyContents");
    }

    /**
     * Expects exactly one synchronous result per query and returns its success flag as the answer.
     */
    private boolean answers(String action, String url) throws Exception {
        List<Result> results = page.exec("RSSPageStoragePlugin", action, url);
        assertEquals(1, results.size());
        return results.get(0).success;
    }

    @Test
    public void storedRulesDecideTheWhitelistAndEmptyContentsClearsThem() throws Exception {
        // Type 0 acts as a substring and type 1 as a regular expression, going by the URLs that
        // match below; the unclosed group cannot compile.
        assertTrue(page.exec("RSSPageStoragePlugin", "storeSubstringsAndRegExprs", new JSONArray("[0, \"news.example.com\"]"),
                new JSONArray("[1, \"(unclosed\"]"), new JSONArray("[1, \"http://.*/feed/.*\"]")).get(0).success);

        assertTrue(answers("checkPageWhitelistForUrl", "http://news.example.com/a.html"));
        // the invalid pattern is skipped, the one after it still matches
        assertTrue(answers("checkPageWhitelistForUrl", "http://other.org/feed/1"));
        assertFalse(answers("checkPageWhitelistForUrl", "http://other.org/page"));
        // The blacklist matches an ad host that no stored rule names, and it still matches after
        // emptyContents, so it does not come from the stored rules.
        assertTrue(answers("checkPageBlacklistForUrl", "http://pubads.g.doubleclick.net/ad"));
        assertFalse(answers("checkPageBlacklistForUrl", "http://news.example.com/a.html"));

        page.exec("RSSPageStoragePlugin", "emptyContents");
        assertFalse(answers("checkPageWhitelistForUrl", "http://news.example.com/a.html"));
        assertTrue(answers("checkPageBlacklistForUrl", "http://doubleclick.net/x"));
    }

    @Test
    public void aMalformedRuleAnswersAnError() throws Exception {
        // The second entry has a type but no text, so reading it fails; the message then starts
        // with the exception's class name.
        Result result = page.exec("RSSPageStoragePlugin", "storeSubstringsAndRegExprs",
                new JSONArray("[0, \"kept.example.com\"]"), new JSONArray("[0]")).get(0);
        assertFalse(result.success);
        assertTrue(result.message, result.message.startsWith("JSONException"));
        // the entry read before the malformed one stays stored
        assertTrue(answers("checkPageWhitelistForUrl", "http://kept.example.com/"));
    }
}
