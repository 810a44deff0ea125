/*
 * Robolectric tests of EquinoxPlugin actions sent through a PageBridge, and of the activities and
 * fragments those actions open. Each test starts a ReaderActivity, calls an action, then checks
 * the started Intent, the shown view, or results fetched later with page.poll. The main looper is
 * idled wherever the answer is posted to it. startupInfo builds a new activity on each call, so
 * qualifier changes made just before take effect.
 */
package com.renvorio.eversify.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import org.apache.cordova.PageBridge;
import org.apache.cordova.PageBridge.Result;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EquinoxPluginTest {
    private ReaderActivity activity;
    private PageBridge page;

    @Before
    public void startReader() {
        activity = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        page = new PageBridge(activity);
    }

    /**
     * Builds a fresh activity so it is created under the qualifiers set just before the call.
     */
    private JSONObject startupInfo() throws Exception {
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        return new JSONObject(new PageBridge(reader).exec("EquinoxPlugin", "getStartupInfo").get(0).message);
    }

    @Test
    public void getStartupInfoTellsTheDeviceClassFromTheDiagonal() throws Exception {
        JSONObject phone = startupInfo();
        // With the default qualifiers, a portrait phone at rotation 0 is expected to be class 4.
        assertEquals(4, phone.getInt("deviceId"));
        assertTrue(phone.getBoolean("naturalOrientationIsPortrait"));
        assertEquals(0, phone.getInt("currentOrientation"));
        assertTrue(phone.getBoolean("twitterSupported"));
        assertEquals(Build.VERSION.SDK_INT, phone.getInt("androidSdkVersion"));

        // 960x600 dp at mdpi is a diagonal of sqrt(921600 + 360000) ≈ 1132 dp, about 7.1 inches at
        // 160 dpi, which is expected as class 5.
        RuntimeEnvironment.setQualifiers("w960dp-h600dp-land-mdpi");
        JSONObject medium = startupInfo();
        assertEquals(5, medium.getInt("deviceId"));
        // shown in landscape at a quarter turn: naturally portrait
        assertEquals(90, medium.getInt("currentOrientation"));
        assertTrue(medium.getBoolean("naturalOrientationIsPortrait"));

        // 1280x800 dp gives sqrt(1638400 + 640000) ≈ 1509 dp, about 9.4 inches, which is expected
        // as class 2.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
        assertEquals(2, startupInfo().getInt("deviceId"));
    }

    @Test
    public void playVideoStartsThePlayerWhichClosesOnAPlaybackError() throws Exception {
        // playVideo answers success at once and starts VideoPlayerActivity with the URL in the
        // intent.
        assertTrue(page.exec("EquinoxPlugin", "playVideo", "http://example.com/clip.mp4").get(0).success);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());

        // The started intent is replayed into a real player activity to check what the player does
        // with it.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.video);
        assertEquals("http://example.com/clip.mp4", shadowOf(video).getVideoURIString());
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // The first completion leaves the player open. onError returns false, which makes the
        // VideoView go on to call the completion listener, and a completion after an error
        // finishes the activity.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertFalse(player.isFinishing());
        assertFalse(shadowOf(video).getOnErrorListener().onError(null, 1, 0));
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void tweetViewsTheTweetUrl() throws Exception {
        page.exec("EquinoxPlugin", "tweet", "Read & share #1", "http://example.com/a?b=c");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Text and URL are both percent-encoded, with spaces as %20 rather than +, so characters
        // such as & # ? / : = cannot break the query.
        assertEquals("https://twitter.com/intent/tweet?text=Read%20%26%20share%20%231&url=http%3A%2F%2Fexample.com%2Fa%3Fb%3Dc",
                intent.getDataString());
    }

    /**
     * Settings with every option switched on, so the server URL and account fields are shown and
     * filled.
     */
    private static JSONObject settings() throws Exception {
        return new JSONObject().put("serverUrlConfigurable", true).put("serverUrl", "http://server.example.com")
                .put("useCellularData", false).put("enableUserAccountSettings", true).put("userId", "reader")
                .put("password", "stored").put("version", "2.1").put("buildDate", "2014-05-01");
    }

    @Test
    public void showSettingsSavesTheEditedSettings() throws Exception {
        // showSettings answers nothing at once. Its result arrives through poll after the user
        // saves or cancels.
        assertTrue(page.exec("EquinoxPlugin", "showSettings", settings()).isEmpty());
        // The fragment transaction runs on the main looper, so the looper must be idled before the
        // fragment can be found.
        ShadowLooper.idleMainLooper();
        // On a default-size screen the settings fragment fills android.R.id.content instead of
        // showing as a dialog.
        Fragment fragment = activity.getFragmentManager().findFragmentById(android.R.id.content);
        View view = fragment.getView();
        assertEquals("2.1", ((TextView) view.findViewById(R.id.version)).getText().toString());
        assertEquals("http://server.example.com", ((EditText) view.findViewById(R.id.server_url)).getText().toString());

        EditText password = (EditText) view.findViewById(R.id.password);
        assertEquals("stored", password.getText().toString());
        ((CheckBox) view.findViewById(R.id.show_password_checkbox)).setChecked(true);
        // Ticking show-password clears the field rather than revealing the stored value, so the
        // user types a new one.
        assertEquals("", password.getText().toString());
        password.setText("new secret");
        password.requestFocus();
        assertEquals("new secret", password.getText().toString());
        ((CheckBox) view.findViewById(R.id.use_cell_data_checkbox)).setChecked(true);
        ((EditText) view.findViewById(R.id.server_url)).setText("http://other.example.com");

        // Save answers the whole settings object, with edited fields changed and untouched ones
        // such as userId carried over, then removes the fragment.
        view.findViewById(R.id.saveButton).performClick();
        ShadowLooper.idleMainLooper();
        Result result = page.poll().get(0);
        assertTrue(result.success);
        JSONObject saved = new JSONObject(result.message);
        assertEquals("http://other.example.com", saved.getString("serverUrl"));
        assertTrue(saved.getBoolean("useCellularData"));
        assertEquals("reader", saved.getString("userId"));
        assertEquals("new secret", saved.getString("password"));
        assertNull(activity.getFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    @Config(qualifiers = "large")
    public void showSettingsOnALargeScreenIsADialogAndCancelAnswersFalse() throws Exception {
        page.exec("EquinoxPlugin", "showSettings", new JSONObject().put("version", "2.1"));
        ShadowLooper.idleMainLooper();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("fragment_settings");
        Dialog dialog = fragment.getDialog();
        assertTrue(dialog.isShowing());
        // without the options, the server URL and account boxes are left out
        assertNull(dialog.findViewById(R.id.server_url_box));
        assertNull(dialog.findViewById(R.id.user_account_box));

        // Cancel answers success with the string f, not a settings object, and dismisses the
        // dialog.
        dialog.findViewById(R.id.cancelButton).performClick();
        ShadowLooper.idleMainLooper();
        Result result = page.poll().get(0);
        assertTrue(result.success);
        assertEquals("f", result.message);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showAndHideKeyboard() throws Exception {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both actions change the soft-input state without any looper idling.
        page.exec("EquinoxPlugin", "showKeyboard");
        assertTrue(shadowOf(manager).isSoftInputVisible());
        page.exec("EquinoxPlugin", "hideKeyboard");
        assertFalse(shadowOf(manager).isSoftInputVisible());
    }

    @Test
    public void openInternalBrowserByKindOfUrl() throws Exception {
        // A mailto: address opens a chooser that wraps an ACTION_SEND with the address in
        // EXTRA_EMAIL.
        page.exec("EquinoxPlugin", "openInternalBrowser", "mailto:desk@example.com");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("desk@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // A URL ending in PDF, upper case included, opens the Google document viewer with the URL
        // encoded as a query parameter.
        page.exec("EquinoxPlugin", "openInternalBrowser", "http://example.com/paper.PDF");
        assertEquals("https://docs.google.com/gview?embedded=true&url=http%3A%2F%2Fexample.com%2Fpaper.PDF",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Any other URL opens InternalBrowserActivity, which is then built from the same intent.
        page.exec("EquinoxPlugin", "openInternalBrowser", "http://example.com/story");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InternalBrowserActivity.class.getName(), intent.getComponent().getClassName());

        Activity browser = Robolectric.buildActivity(InternalBrowserActivity.class, intent).setup().get();
        WebView webView = (WebView) browser.findViewById(R.id.webView);
        TextView label = (TextView) browser.findViewById(R.id.childbrowser_textview);
        assertEquals("http://example.com/story", shadowOf(webView).getLastLoadedUrl());
        // The label reads Loading... until onPageFinished, then shows the page URL.
        assertEquals("Loading...", label.getText().toString());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://example.com/story");
        assertEquals("http://example.com/story", label.getText().toString());

        // Two history entries give the back and forward buttons somewhere to go; each click is
        // counted once.
        shadowOf(webView).pushEntryToHistory("http://example.com/story");
        shadowOf(webView).pushEntryToHistory("http://example.com/next");
        browser.findViewById(R.id.childbrowser_arrow_left).performClick();
        browser.findViewById(R.id.childbrowser_arrow_right).performClick();
        browser.findViewById(R.id.childbrowser_but_refresh).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // Close finishes the browser activity.
        browser.findViewById(R.id.childbrowser_close).performClick();
        assertTrue(browser.isFinishing());
    }
}
