/*
 * Tests what the reader does when a link on a page is tapped: page jumps, the child browser, the
 * YouTube and stream players, and articles with their page and share commands. Every test builds a
 * four-page edition whose first page has one link over Editions.LINK_AREA. openWithLink opens it
 * on page 1 and taps the link's centre, and the test then checks the activity started or the
 * fragment shown. Article tests reuse BookmarksTest.js2ios to send commands to the article's
 * web-view client. YouTube availability is a static switch, so it is reset after every test.
 */
package com.renvorio.mupdf.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.artifex.mupdfdemo.R;
import com.google.android.youtube.player.YouTubeApiServiceUtil;

import java.io.File;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    @After
    public void noYouTubeApp() {
        // The switch is global to the process; without this, a test that turns it on would leave
        // it on for the next test.
        YouTubeApiServiceUtil.setServiceAvailable(false);
    }

    /** Opens the edition on page 1 and taps the middle of that page's link area. */
    static AgfaPDFActivity openWithLink(Editions editions) throws Exception {
        // Four pages with the two-section spec, opened on page 1.
        AgfaPDFActivity reader = editions.open(editions.spec(4), 1);
        // The test takes the viewer's child at index 1 as the page on screen and reads the image
        // view inside it.
        ImageView page = (ImageView) reader.mAgfaPDFPageViewer.getChildAt(1).findViewById(R.id.agfapdf_view_imageview);
        Drawable bitmap = page.getDrawable();
        // Page units are scaled to bitmap pixels by the bitmap's size over A4's size. For example,
        // the centre (297.5, 150) on a bitmap twice A4's width of about 595.28 gives x near 595.
        // The image matrix then maps that point into the view, and the view's window position
        // turns it into a window point for the tap.
        float[] middle = { Editions.LINK_AREA.centerX() * bitmap.getIntrinsicWidth() / PDRectangle.A4.getWidth(),
                Editions.LINK_AREA.centerY() * bitmap.getIntrinsicHeight() / PDRectangle.A4.getHeight() };
        page.getImageMatrix().mapPoints(middle);
        int[] at = new int[2];
        page.getLocationInWindow(at);
        AgfaPDFActivityTest.tap(reader.mAgfaPDFPageViewer, at[0] + middle[0], at[1] + middle[1]);
        // Waits for whatever the tap started, such as a page change.
        editions.settle();
        return reader;
    }

    static Editions edition(String link) throws Exception {
        // Only page 1 carries the link.
        return new Editions(new String[] { "Front page", "Second page", "Third page", "Sport page" },
                new String[] { link, null, null, null });
    }

    @Test
    public void pageLinksGoToTheirPage() throws Exception {
        // A PDF go-to link, a "#page_N" URL and a "#page=N" URL all land on the 0-based index N -
        // 1.
        assertEquals(2, openWithLink(edition("page:3")).currentMuPDFIndex);
        assertEquals(3, openWithLink(edition("#page_4")).currentMuPDFIndex);
        assertEquals(1, openWithLink(edition("#page=2")).currentMuPDFIndex);
        // no page number: the reader stays where it is
        assertEquals(0, openWithLink(edition("#page_x")).currentMuPDFIndex);
    }

    @Test
    public void anOtherUrlOpensTheChildBrowser() throws Exception {
        // Any other URL opens the child browser fragment inside the reader.
        AgfaPDFActivity reader = openWithLink(edition("http://example.com/story"));
        ChildBrowserFragment browser = (ChildBrowserFragment) reader.getFragmentManager().findFragmentByTag("ChildBrowserFragment");
        WebView webView = browser.childWebView;
        assertEquals("http://example.com/story", shadowOf(webView).getLastLoadedUrl());
        // Until the page reports a title, the bar shows the loading text, trailing space included.
        assertEquals("Loading.. ", ((TextView) browser.getView().findViewById(R.id.childbrowser_textview)).getText().toString());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "A story");
        assertEquals("A story", ((TextView) browser.getView().findViewById(R.id.childbrowser_textview)).getText().toString());
        // a full-screen video plays in the web view's place
        shadowOf(webView).getWebChromeClient().onShowCustomView(new View(reader), null);
        // The custom view takes the web view's place: the web view is hidden while the video shows
        // and visible again afterwards.
        assertEquals(View.GONE, webView.getVisibility());
        shadowOf(webView).getWebChromeClient().onHideCustomView();
        assertEquals(View.VISIBLE, webView.getVisibility());

        // Two history entries give the back and forward buttons somewhere to go; each button is
        // expected to call its web view method exactly once.
        shadowOf(webView).pushEntryToHistory("http://example.com/story");
        shadowOf(webView).pushEntryToHistory("http://example.com/next");
        browser.getView().findViewById(R.id.childbrowser_arrow_left).performClick();
        browser.getView().findViewById(R.id.childbrowser_arrow_right).performClick();
        browser.getView().findViewById(R.id.childbrowser_but_refresh).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        browser.getView().findViewById(R.id.childbrowser_close).performClick();
        ShadowLooper.idleMainLooper();
        // Closing removes the fragment rather than hiding it, and the reader stays open.
        assertNull(reader.getFragmentManager().findFragmentByTag("ChildBrowserFragment"));
        assertFalse(reader.isFinishing());

        // a URL shorter than a page link's prefix
        browser = (ChildBrowserFragment) openWithLink(edition("#top")).getFragmentManager().findFragmentByTag("ChildBrowserFragment");
        // The four-character URL is shorter than the page-link prefixes above and still reaches
        // the browser unchanged.
        assertEquals("#top", shadowOf(browser.childWebView).getLastLoadedUrl());
    }

    @Test
    public void aYouTubeLinkPlaysInTheYouTubePlayerWhenTheAppIsThere() throws Exception {
        // The expected video id is the v parameter alone; the trailing feature parameter is not
        // part of it.
        String link = "https://www.youtube.com/watch?v=abc123&feature=share";
        AgfaPDFActivity reader = openWithLink(edition(link));
        // no YouTube app: the browser shows the page
        ChildBrowserFragment browser = (ChildBrowserFragment) reader.getFragmentManager().findFragmentByTag("ChildBrowserFragment");
        assertEquals(link, shadowOf(browser.childWebView).getLastLoadedUrl());

        // With the service reported available, the same link instead starts the player activity
        // with the id in VID_ID.
        YouTubeApiServiceUtil.setServiceAvailable(true);
        reader = openWithLink(edition(link));
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(YouTubeVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("abc123", intent.getStringExtra("VID_ID"));

        // Builds the player activity from that intent to check that its fragment picks up the id
        // and is playing.
        YouTubeVideoActivity player = Robolectric.buildActivity(YouTubeVideoActivity.class, intent).setup().get();
        YouTubeVideoFragment fragment = (YouTubeVideoFragment) player.getSupportFragmentManager().findFragmentByTag(YouTubeVideoFragment.TAG);
        assertEquals("abc123", fragment.getVideoId());
        assertTrue(fragment.isPlaying());
        // Calling the pause callback directly clears the playing state.
        fragment.onYouTubeVideoPaused();
        assertFalse(fragment.isPlaying());
    }

    @Test
    public void aMediaLinkPlaysInTheStreamPlayerWithItsControls() throws Exception {
        String link = "http://example.com/media/track.mp3";
        AgfaPDFActivity reader = openWithLink(edition(link));
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(AgfaStreamPlayer.class.getName(), intent.getComponent().getClassName());
        // A media file URL starts the stream player activity, with the URL in PATH.
        assertEquals(link, intent.getStringExtra("PATH"));

        // The shadow media player loads only sources registered this way; this one lasts 60
        // seconds and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<AgfaStreamPlayer> controller = Robolectric.buildActivity(AgfaStreamPlayer.class, intent).setup();
        AgfaStreamPlayer player = controller.get();
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.media_player_2_seekBar);
        // the surface is made, the media prepares, and the device reports it prepared
        player.surfaceCreated(null);
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mMediaPlayer");
        ShadowMediaPlayer media = Shadow.extract(mediaPlayer);
        // Preparation and the size report are also driven by hand; after them playback runs and
        // the seek bar spans the 60000 ms duration.
        media.getOnPreparedListener().onPrepared(mediaPlayer);
        player.onVideoSizeChanged(mediaPlayer, 320, 240);
        assertTrue(mediaPlayer.isPlaying());
        assertEquals(60000, seekBar.getMax());

        Button play = (Button) player.findViewById(R.id.mediaplayer_2_playBtn);
        // The button's label names the action it will take: Pause while playing, Play while
        // paused.
        assertEquals("Pause", play.getText().toString());
        play.performClick();
        assertFalse(mediaPlayer.isPlaying());
        assertEquals("Play", play.getText().toString());
        play.performClick();
        assertTrue(mediaPlayer.isPlaying());

        seekBar.setProgress(30000);
        // SeekBar keeps its listener in a private field, so the test fetches it to simulate the
        // end of a drag at 30000 ms; the position must reach at least that point.
        ReflectionHelpers.<SeekBar.OnSeekBarChangeListener>getField(seekBar, "mOnSeekBarChangeListener").onStopTrackingTouch(seekBar);
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(mediaPlayer.getCurrentPosition()), mediaPlayer.getCurrentPosition() >= 30000);

        Button size = (Button) player.findViewById(R.id.media_player_2_fullscreen);
        // The size button alternates between two labels on each click.
        size.performClick();
        assertEquals("CL", size.getText().toString());
        size.performClick();
        assertEquals("EX", size.getText().toString());
        controller.pause();
        // Play is clicked after the activity pauses, with no assertion, so only a throw would fail
        // here.
        play.performClick();

        // a stream that cannot be had: the player says so, and play does nothing
        player = Robolectric.buildActivity(AgfaStreamPlayer.class, intent.putExtra("PATH", link + "?missing")).setup().get();
        player.surfaceCreated(null);
        assertEquals("The video cannot be played.", ShadowToast.getTextOfLatestToast());
        play = (Button) player.findViewById(R.id.mediaplayer_2_playBtn);
        play.performClick();
        assertEquals("Play", play.getText().toString());
    }

    /** An edition with an EDC++ article beside its PDF, linked from page 1. */
    static AgfaPDFActivity openArticle(Editions editions) throws Exception {
        // The article file and edition.json go beside the PDF, in editions/42.
        File folder = editions.pdf.getParentFile();
        Files.write(new File(folder, "a7.html").toPath(), "<p>Article</p>".getBytes());
        editions.edition(new JSONObject().put("articles", new JSONArray()
                .put(new JSONObject().put("id", 7).put("pageNumber", 3).put("path", "a7.html"))));
        // The tap still goes to page 1's link, which the tests here set to "^a7.html".
        return openWithLink(editions);
    }

    static WebViewClient articleClient(AgfaPDFActivity reader) {
        // Articles open in a child browser fragment under their own tag, separate from the plain
        // browser's tag.
        ChildBrowserFragment article = (ChildBrowserFragment) reader.getFragmentManager().findFragmentByTag("ChildBrowserFragment_edcPlusPlus");
        assertTrue(article.isVisible());
        return shadowOf(article.childWebView).getWebViewClient();
    }

    @Test
    public void anArticleLinkOpensTheArticleAndItsPageCommandsWork() throws Exception {
        Editions editions = edition("^a7.html");
        AgfaPDFActivity reader = openArticle(editions);
        ChildBrowserFragment article = (ChildBrowserFragment) reader.getFragmentManager().findFragmentByTag("ChildBrowserFragment_edcPlusPlus");
        String folder = editions.pdf.getParentFile().getAbsolutePath();
        // The article loads through index.html in the edition folder, with the article's file name
        // in the query.
        assertEquals("file://" + folder + "/index.html?article=a7.html", shadowOf(article.childWebView).getLastLoadedUrl());

        WebViewClient client = articleClient(reader);
        // The article client claims js2ios URLs by returning true.
        assertTrue(client.shouldOverrideUrlLoading(article.childWebView,
                BookmarksTest.js2ios("changePage", new JSONObject().put("page", 7))));
        editions.settle();
        // Page 7 is the article id written in openArticle, whose pageNumber 3 is index 2, the
        // index the test expects.
        assertEquals(2, reader.currentMuPDFIndex);

        // closeWindow hides the article fragment and leaves the reader running.
        assertTrue(client.shouldOverrideUrlLoading(article.childWebView,
                BookmarksTest.js2ios("closeWindow", new JSONObject().put("page", 3))));
        ShadowLooper.idleMainLooper();
        assertTrue(article.isHidden());
        assertFalse(reader.isFinishing());
    }

    static ResolveInfo app(String packageName, String label) {
        // A fake installed app for the shadow package manager: its package name, an activity named
        // after the package plus ".Share", and a fixed label.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        return info;
    }

    @Test
    public void shareArticleOffersTheAppsMailGetsTheContentOthersTheUrl() throws Exception {
        Editions editions = edition("^a7.html");
        AgfaPDFActivity reader = openArticle(editions);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Both fake apps answer a plain-text send, so the chooser should list two entries.
        shadowOf(reader.getPackageManager()).addResolveInfoForIntent(send, app("com.android.email", "Email"));
        shadowOf(reader.getPackageManager()).addResolveInfoForIntent(send, app("com.example.chat", "Chat"));
        // The content is percent-encoded markup, Base64-encoded on top; the mail intent is
        // expected to carry only "Today", so both layers are undone and the tags dropped.
        String content = Base64.encodeToString("%3Cb%3EToday%3C%2Fb%3E".getBytes(), Base64.NO_WRAP);
        JSONObject share = new JSONObject().put("url", "http://example.com/a7").put("subject", "Article")
                .put("content", content).put("mail_only", false);

        ChildBrowserFragment article = (ChildBrowserFragment) reader.getFragmentManager().findFragmentByTag("ChildBrowserFragment_edcPlusPlus");
        articleClient(reader).shouldOverrideUrlLoading(article.childWebView, BookmarksTest.js2ios("shareArticle", share));
        // The share command shows an alert dialog listing the apps, with the mail app first.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView apps = chooser.getListView();
        assertEquals(2, apps.getAdapter().getCount());
        TextView mail = (TextView) apps.getAdapter().getView(0, null, apps).findViewById(android.R.id.text1);
        assertEquals("Email", mail.getText().toString());

        // Picking the mail app starts a send aimed at its package, carrying the decoded text and
        // the subject.
        apps.performItemClick(null, 0, 0);
        Intent toMail = shadowOf(reader).getNextStartedActivity();
        assertEquals("com.android.email", toMail.getComponent().getPackageName());
        assertEquals("Today", toMail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        assertEquals("Article", toMail.getStringExtra(Intent.EXTRA_SUBJECT));

        // A second share picks the other app at index 1, which gets the article's URL as its text
        // instead of the content.
        articleClient(reader).shouldOverrideUrlLoading(article.childWebView, BookmarksTest.js2ios("shareArticle", share));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("http://example.com/a7", shadowOf(reader).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
