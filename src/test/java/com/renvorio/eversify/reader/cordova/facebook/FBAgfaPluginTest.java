/*
 * Exercises the FBAgfaPlugin actions through the page bridge on a Robolectric ReaderActivity:
 * login, logout, posting through the feed dialog, the JSON check on a post, and the package
 * lookups. An answer may come synchronously from exec or later through poll once the main looper
 * has run. The answer helper therefore collects both kinds before reading the first.
 */
package com.renvorio.eversify.reader.cordova.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;

import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.renvorio.eversify.reader.ReaderActivity;

import java.security.MessageDigest;
import java.util.List;

import org.apache.cordova.PageBridge;
import org.apache.cordova.PageBridge.Result;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FBAgfaPluginTest {
    private ReaderActivity activity;
    private PageBridge page;

    @Before
    public void startReader() {
        // a new process has no active session yet
        ReflectionHelpers.setStaticField(Session.class, "activeSession", null);
        activity = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        page = new PageBridge(activity);
    }

    /**
     * Runs the action, drains the main looper so posted callbacks fire, then appends the polled
     * answers; the first answer, synchronous or deferred, is returned.
     */
    private Result answer(String action, Object... args) throws Exception {
        List<Result> results = page.exec("FBAgfaPlugin", action, args);
        ShadowLooper.idleMainLooper();
        results.addAll(page.poll());
        return results.get(0);
    }

    /**
     * A post with all four keys (name, caption, link and description); the missing-key test sends
     * name alone.
     */
    private static JSONObject post() throws Exception {
        return new JSONObject().put("name", "Issue 42").put("caption", "Daily").put("link", "http://example.com/42")
                .put("description", "Today's issue");
    }

    @Test
    public void loginWithoutAnAccountAnswersClosedAndTheFeedDialogFails() throws Exception {
        // the first action registers for activity results, the next one hands a cancel back
        assertFalse(answer("isFBAppInstalled").success);
        // Without letNextSessionOpen the login session does not open, and the plugin answers a
        // failure whose message is Closed.
        Result login = answer("login");
        assertFalse(login.success);
        assertEquals("Closed", login.message);

        // With no open session the post fails, and the error comes back as a FacebookException
        // message.
        Result post = answer("wallPost", post());
        assertFalse(post.success);
        assertTrue(post.message, post.message.startsWith("FacebookException: "));
    }

    @Test
    public void anOpenSessionPostsThroughTheFeedDialogAndLogsOut() throws Exception {
        // Makes the next session that is opened succeed, so login answers success.
        Session.letNextSessionOpen();
        assertTrue(answer("login").success);

        page.exec("FBAgfaPlugin", "wallPost", post());
        ShadowLooper.idleMainLooper();
        // The post shows a WebDialog once the looper runs; completing it with an empty bundle
        // sends the deferred success through poll.
        WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.complete(new Bundle());
        assertTrue(page.poll().get(0).success);

        page.exec("FBAgfaPlugin", "logout");
        // logout closes the session that login left active.
        assertTrue(Session.getActiveSession().isClosed());
    }

    @Test
    public void wallPostWithAMissingKeyAnswersTheJsonError() throws Exception {
        // The JSON error comes first, even though no login happened in this test.
        Result result = answer("wallPost", new JSONObject().put("name", "Issue 42"));
        assertFalse(result.success);
        assertTrue(result.message, result.message.startsWith("JSONException: "));
    }

    @Test
    public void isFBAppInstalledAndFbLogHashReadTheInstalledPackages() throws Exception {
        Result missing = answer("isFBAppInstalled");
        assertEquals("Package not found: com.facebook.katana", missing.message);

        // Registers a package under the Facebook app's package name so the lookup succeeds.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        assertTrue(answer("isFBAppInstalled").success);

        // the app's own package, signed as the device installed it
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
        // fbLogHash logs its result instead of answering; the test reads the first entry under the
        // hash key tag.
        page.exec("FBAgfaPlugin", "fbLogHash");
        // Base64 flag 0 is DEFAULT, which ends the text with a newline, so the logged hash is
        // expected to end with it too.
        String hash = new String(Base64.encode(MessageDigest.getInstance("SHA").digest(new byte[] { 1, 2, 3 }), 0));
        assertEquals(hash, ShadowLog.getLogsForTag("hash key").get(0).msg);
    }
}
