/*
 * Robolectric tests of the AgfaPDFActivity reader. They cover opening an edition through the
 * ReplicaPlugin, paging by swipe and fling, the thumbnail picker, the table of contents, landscape
 * spreads, the page cache, zoom by double tap and pinch, and controls that hide on their own.
 * Gestures are raw MotionEvents sent to the views with explicit down and event times, and the main
 * looper is idled or advanced so that animations and posted work finish before the asserts. Each
 * test builds its own Editions from page texts, and its spec sets the sections behind the colours
 * and contents rows.
 */
package com.renvorio.mupdf.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.R;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.apache.cordova.PageBridge.Result;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AgfaPDFActivityTest {

    /**
     * Sends one single-pointer event with the given down and event times, then recycles it; the
     * coordinates are relative to the view, so it must already be laid out.
     */
    static void touch(View view, int action, float x, float y, long downTime, long time) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap, confirmed once the double-tap time has passed. */
    static void tap(View view, float x, float y) {
        // UP follows DOWN after 50 ms; the 500 ms idle passes the system double-tap timeout, so
        // the tap is confirmed as a single tap before the helper returns.
        long now = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, now, now);
        touch(view, MotionEvent.ACTION_UP, x, y, now, now + 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A slow drag across most of the view, from right to left or back. */
    static void swipe(View view, boolean toNextPage) {
        // The drag runs between 5% and 95% of the width, covering 90% of it; on a 400-pixel view
        // it goes from 380 to 20 when moving forward.
        float from = toNextPage ? view.getWidth() * 0.95f : view.getWidth() * 0.05f;
        float to = toNextPage ? view.getWidth() * 0.05f : view.getWidth() * 0.95f;
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, from, y, now, now);
        // Ten moves 200 ms apart, about 36 pixels each on a 400-pixel view, keep the drag slow; UP
        // follows 400 ms after the last move, at 2400 ms.
        for (int step = 1; step <= 10; step++) {
            touch(view, MotionEvent.ACTION_MOVE, from + (to - from) * step / 10, y, now, now + step * 200);
        }
        touch(view, MotionEvent.ACTION_UP, to, y, now, now + 2400);
    }

    /**
     * Counts the pixels whose red channel is below 128, so any dark text on the page makes the
     * count positive; the drawable must be a BitmapDrawable or the cast throws.
     */
    static int darkPixels(ImageView imageView) {
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        int dark = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.red(bitmap.getPixel(x, y)) < 128) {
                    dark++;
                }
            }
        }
        return dark;
    }

    static ImageView centerPage(AgfaPDFActivity reader) {
        // Child 1 is the middle of the viewer's three page slots, between the previous page in
        // child 0 and the next page in child 2.
        FrameLayout center = (FrameLayout) reader.mAgfaPDFPageViewer.getChildAt(1);
        return (ImageView) center.findViewById(R.id.agfapdf_view_imageview);
    }

    @Test
    public void openPdfShowsTheFirstPageAndAnswersOkWhenTheReaderCloses() throws Exception {
        Editions editions = new Editions("Front page", "Second page", "Third page", "Sport page");
        AgfaPDFActivity reader = editions.open(editions.spec(4), 1);
        assertEquals(4, reader.mPages);
        // open(…, 1) shows index 0, and open(…, 2) in the eviction test shows index 1, so the page
        // argument counts from one.
        assertEquals(0, reader.currentMuPDFIndex);
        assertTrue("page 1 is drawn from the PDF", darkPixels(centerPage(reader)) > 0);

        // Closing the reader hands its result back to the bridge, which answers one success.
        List<Result> results = editions.closeReader();
        assertTrue(reader.isFinishing());
        assertEquals(1, results.size());
        assertTrue(results.get(0).success);
    }

    @Test
    public void aDocumentThatCannotBeOpenedClosesTheReaderAndAnswersOk() throws Exception {
        Editions editions = new Editions("Front page");
        // a URI: its folder cannot be listed, nor its document opened
        assertTrue(editions.page.exec("ReplicaPlugin", "openPdf", "file://" + editions.pdf.getAbsolutePath(),
                editions.spec(1).toString(), 1).isEmpty());
        // The reader is built by hand from the intent openPdf started, and it finishes during
        // create; its result code is passed back to the shell, so the bridge still answers
        // success.
        Intent intent = shadowOf(editions.shell).getNextStartedActivityForResult().intent;
        ActivityController<AgfaPDFActivity> reader = Robolectric.buildActivity(AgfaPDFActivity.class, intent).create();
        assertTrue(reader.get().isFinishing());
        reader.destroy();
        shadowOf(editions.shell).receiveResult(intent, shadowOf(reader.get()).getResultCode(), null);
        assertTrue(editions.page.poll().get(0).success);
    }

    @Test
    public void aSwipeGoesToTheNextPageAndATapTogglesTheControls() throws Exception {
        Editions editions = new Editions("Front page", "Second page", "Third page", "Sport page");
        AgfaPDFActivity reader = editions.open(editions.spec(4), 1);

        // A forward swipe moves both the document index and the viewer's own index to 1.
        swipe(reader.mAgfaPDFPageViewer, true);
        editions.settle();
        assertEquals(1, reader.currentMuPDFIndex);
        assertEquals(1, reader.mAgfaPDFPageViewer.mRegularIndex);

        assertEquals(View.VISIBLE, reader.linearLayoutImagePickers.getVisibility());
        // a quick fling goes back
        long now = SystemClock.uptimeMillis();
        // The fling moves 160 pixels rightward in 40 ms, much faster and shorter than the swipe
        // helper, and still pages back.
        touch(reader.mAgfaPDFPageViewer, MotionEvent.ACTION_DOWN, 40, 200, now, now);
        touch(reader.mAgfaPDFPageViewer, MotionEvent.ACTION_MOVE, 120, 200, now, now + 20);
        touch(reader.mAgfaPDFPageViewer, MotionEvent.ACTION_UP, 200, 200, now, now + 40);
        editions.settle();
        assertEquals(0, reader.currentMuPDFIndex);

        // The first tap hides the picker strip and the action bar; a second tap, after the
        // double-tap timeout, shows both again.
        tap(reader.mAgfaPDFPageViewer, 100, 100);
        assertEquals(View.INVISIBLE, reader.linearLayoutImagePickers.getVisibility());
        assertFalse(reader.getActionBar().isShowing());
        tap(reader.mAgfaPDFPageViewer, 100, 100);
        assertEquals(View.VISIBLE, reader.linearLayoutImagePickers.getVisibility());
        assertTrue(reader.getActionBar().isShowing());
    }

    @Test
    public void theThumbnailPickerShowsSectionColoursAndPageLabelsAndATapJumps() throws Exception {
        Editions editions = new Editions("Front page", "Second page", "Third page", "Sport page");
        AgfaPDFActivity reader = editions.open(editions.spec(4), 1);

        reader.findViewById(R.id.agfapdfactivity_button_picker).performClick();
        editions.settle();
        AgfaPDFPagePickerTweaked picker = reader.mAgfaPDFPagePickerTweaked;
        assertEquals(View.VISIBLE, picker.getVisibility());
        // Child 2 is the third page's thumbnail, labelled 3 because labels count from one.
        View third = picker.getChildAt(2);
        assertEquals("3", ((TextView) third.findViewById(R.id.agfapdfpagepicker_thumbnail_page_text)).getText().toString());
        // Each strip takes its section's colour: blue for page 3 and red for page 1 here.
        assertEquals(Color.rgb(0, 0, 200), ((ColorDrawable) third.findViewById(R.id.agfapdfpagepicker_thumbnail_strip_color).getBackground()).getColor());
        assertEquals(Color.rgb(200, 0, 0), ((ColorDrawable) picker.getChildAt(0).findViewById(R.id.agfapdfpagepicker_thumbnail_strip_color).getBackground()).getColor());
        assertNotNull(((ImageView) third.findViewById(R.id.agfapdfpagepicker_thumbnail_imageview)).getDrawable());
        // the gap after the last page of a section: page 2 ends "Front"
        assertEquals(picker.mThumbnailWidth - 3, picker.getChildAt(1).findViewById(R.id.agfapdfpagepicker_thumbnail_strip_color).getWidth());
        assertEquals(picker.mThumbnailWidth, third.findViewById(R.id.agfapdfpagepicker_thumbnail_strip_color).getWidth());

        // thumbnails are kept in files beside the edition
        File thumbnail = new File(editions.pdf.getParentFile(), "thumbnails/2.png");
        // The thumbnail file is written asynchronously, so the test waits up to 2 seconds,
        // checking 100 times at 20 ms apart.
        for (int i = 0; i < 100 && !thumbnail.isFile(); i++) {
            Thread.sleep(20);
        }
        assertTrue(thumbnail.isFile());

        // Tapping the centre of the third thumbnail jumps both indices to 2.
        tap(picker, third.getLeft() + third.getWidth() / 2f, third.getTop() + third.getHeight() / 2f);
        editions.settle();
        assertEquals(2, reader.currentMuPDFIndex);
        assertEquals(2, reader.mAgfaPDFPageViewer.mRegularIndex);
    }

    @Test
    public void theTableOfContentsListsTheSectionsAndATapJumps() throws Exception {
        Editions editions = new Editions("Front page", "Second page", "Third page", "Sport page");
        AgfaPDFActivity reader = editions.open(editions.spec(4), 1);

        reader.findViewById(R.id.agfapdfactivity_button_contents).performClick();
        ListView toc = reader.tableOfContents;
        assertEquals(View.VISIBLE, toc.getVisibility());
        // The list is measured and laid out by hand so its rows exist as children; row 2 is the
        // Sport section, spanning pages 3 to 4.
        toc.measure(0, 0);
        toc.layout(0, 0, 400, 800);
        View sport = toc.getChildAt(2);
        assertEquals("3 \u2014 4", ((TextView) sport.findViewById(R.id.tocadapter_listview_cell_page_num)).getText().toString());
        assertEquals("Sport", ((TextView) sport.findViewById(R.id.tocadapter_listview_cell_section)).getText().toString());

        // the header is no section
        toc.performItemClick(toc.getChildAt(0), 0, 0);
        editions.settle();
        // Clicking the header row leaves the reader on index 0.
        assertEquals(0, reader.currentMuPDFIndex);

        // Row 2 jumps to the first page of the Sport section, index 2.
        toc.performItemClick(sport, 2, 2);
        editions.settle();
        assertEquals(2, reader.currentMuPDFIndex);
        assertEquals(2, reader.mAgfaPDFPageViewer.mRegularIndex);
    }

    /** Taps the contents' section in the given row, the header being row 0. */
    static void chooseSection(Editions editions, AgfaPDFActivity reader, int row) throws Exception {
        reader.findViewById(R.id.agfapdfactivity_button_contents).performClick();
        ListView toc = reader.tableOfContents;
        // Lays out the list the same way as the contents test, so the wanted row exists before it
        // is clicked.
        toc.measure(0, 0);
        toc.layout(0, 0, 400, 800);
        toc.performItemClick(toc.getChildAt(row), row, row);
        editions.settle();
    }

    @Test
    @Config(qualifiers = "large-land")
    public void inLandscapeThePickerScrollsToASpreadPastItsWidth() throws Exception {
        // 6 rows of thumbnails, 10 thumbnails wide: wider than the screen
        Editions editions = new Editions("1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
        AgfaPDFActivity reader = editions.open(editions.spec(10), 1);
        // Row 2 of the ten-page spec lands on index 5, the sixth page, which sits past the
        // picker's visible width.
        chooseSection(editions, reader, 2);
        assertEquals(5, reader.currentMuPDFIndex);
        // The picker may take several frames to scroll after the jump, so the test settles up to
        // 20 times until scrollX leaves 0.
        for (int i = 0; i < 20 && reader.mAgfaPDFPagePickerTweaked.getScrollX() == 0; i++) {
            editions.settle();
        }
        assertTrue(reader.mAgfaPDFPagePickerTweaked.getScrollX() > 0);
    }

    @Test
    @Config(qualifiers = "large-land")
    public void inLandscapeASwipeStepsThroughSpreads() throws Exception {
        Editions editions = new Editions("One", "Two", "Three", "Four", "Five");
        AgfaPDFActivity reader = editions.open(editions.spec(5), 1);
        // The large-land qualifier alone puts the reader into landscape.
        assertTrue(reader.isLandscape);
        // the contents slide in with their container
        reader.findViewById(R.id.agfapdfactivity_button_contents).performClick();
        assertEquals(View.VISIBLE, reader.tableOfContentsLL.getVisibility());
        // Four adapter rows are expected, and two of them are sections.
        assertEquals(2, reader.tableOfContents.getAdapter().getCount() - 2);
        reader.findViewById(R.id.agfapdfactivity_button_contents).performClick();

        // In landscape the viewer's index goes from 0 to 1 and then to 3: the first swipe leaves
        // the single first page, and each later swipe moves one two-page spread.
        swipe(reader.mAgfaPDFPageViewer, true);
        editions.settle();
        assertEquals(1, reader.mAgfaPDFPageViewer.mRegularIndex);
        swipe(reader.mAgfaPDFPageViewer, true);
        editions.settle();
        assertEquals(3, reader.mAgfaPDFPageViewer.mRegularIndex);
        // back from the last spread of an odd page count: the spread of pages 2 and 3
        swipe(reader.mAgfaPDFPageViewer, false);
        editions.settle();
        assertEquals(1, reader.mAgfaPDFPageViewer.mRegularIndex);
    }

    @Test
    public void evictingANeighbourPageBlanksThatNeighbour() throws Exception {
        Editions editions = new Editions("One", "Two", "Three", "Four");
        // Opening at page 2 puts index 1 in the middle slot, so both neighbour slots hold a page.
        AgfaPDFActivity reader = editions.open(editions.spec(4), 2);
        AgfaPDFPageViewerTweaked viewer = reader.mAgfaPDFPageViewer;
        assertEquals(1, reader.currentMuPDFIndex);
        assertEquals(1, viewer.mRegularIndex);
        ImageView previous = (ImageView) viewer.getChildAt(0).findViewById(R.id.agfapdf_view_imageview);
        ImageView next = (ImageView) viewer.getChildAt(2).findViewById(R.id.agfapdf_view_imageview);
        assertNotNull(previous.getDrawable());
        assertNotNull(next.getDrawable());

        // the page cache lets go of the page furthest away: the next page, index 2
        reader.mAgfaBitmapService.mBitmapPageCache.removeFurthestBitmap(-100);
        // Advances the main looper so the eviction reaches the views before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(next.getDrawable());
        assertNotNull(previous.getDrawable());
    }

    @Test
    public void thumbnailsLoadedBackwardsStopAtTheLastPage() throws Exception {
        Editions editions = new Editions("One", "Two", "Three", "Four");
        AgfaPDFActivity reader = editions.open(editions.spec(4), 1);
        // as the picker does when flung back from its end
        reader.mAgfaBitmapService.loadPickerBitmaps(1, 4, 3, false, true, AgfaBitmapService.THREAD_TYPE_UI, false);
        // Runs the UI-thread load; the fourth thumbnail, child 3, must have a drawable, so the
        // backward load goes up to the last page.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) reader.mAgfaPDFPagePickerTweaked.getChildAt(3)
                .findViewById(R.id.agfapdfpagepicker_thumbnail_imageview)).getDrawable());
    }

    @Test
    @Config(qualifiers = "large-land")
    public void landscapeThumbnailsLoadedBackwardsPairTheLastSpread() throws Exception {
        Editions editions = new Editions("One", "Two", "Three", "Four", "Five");
        AgfaPDFActivity reader = editions.open(editions.spec(5), 1);
        // The same backward load with the landscape flag set: five pages give the spreads 1, 2–3
        // and 4–5, so child 2 is the last spread and both of its halves need a drawable.
        reader.mAgfaBitmapService.loadPickerBitmaps(1, 4, 3, true, true, AgfaBitmapService.THREAD_TYPE_UI, false);
        shadowOf(Looper.getMainLooper()).idle();
        View lastSpread = reader.mAgfaPDFPagePickerTweaked.getChildAt(2);
        assertNotNull(((ImageView) lastSpread.findViewById(R.id.agfapdfpagepicker_thumbnail_imageview_left)).getDrawable());
        assertNotNull(((ImageView) lastSpread.findViewById(R.id.agfapdfpagepicker_thumbnail_imageview_right)).getDrawable());
    }

    /**
     * Two taps at one point, each 30 ms long and 100 ms apart, fall within the double-tap timeout
     * and so read as a double tap.
     */
    static void doubleTap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, now, now);
        touch(view, MotionEvent.ACTION_UP, x, y, now, now + 30);
        touch(view, MotionEvent.ACTION_DOWN, x, y, now + 100, now + 100);
        touch(view, MotionEvent.ACTION_UP, x, y, now + 100, now + 130);
    }

    /**
     * Sleeps and idles in 20 ms steps until isZooming clears or 10 seconds pass. It always idles
     * at least once and never fails on timeout, leaving that to the scale assert that follows.
     */
    static void awaitZoom(AgfaPDFPageViewerTweaked viewer) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (viewer.isZooming && System.currentTimeMillis() < end);
    }

    @Test
    public void aDoubleTapZoomsInAndAnotherZoomsBackOut() throws Exception {
        Editions editions = new Editions("Front page", "Second page");
        AgfaPDFActivity reader = editions.open(editions.spec(2), 1);
        AgfaPDFPageViewerTweaked viewer = reader.mAgfaPDFPageViewer;

        doubleTap(viewer, 150, 200);
        awaitZoom(viewer);
        // From scale 1, a double tap zooms straight to getMaxZoom(false), within 0.01.
        assertEquals(AgfaStaticConvenience.getMaxZoom(false), viewer.mScale, 0.01f);
        editions.settle();
        // a drag then pans the page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The scroll is recorded after the zoom settles and one more second passes, so the drag is
        // measured from rest.
        int y = viewer.getScrollY();
        long now = SystemClock.uptimeMillis();
        touch(viewer, MotionEvent.ACTION_DOWN, 150, 250, now, now);
        // Moving the finger up 20 pixels in slow steps scrolls the zoomed page down by exactly 20
        // and leaves the scale unchanged.
        touch(viewer, MotionEvent.ACTION_MOVE, 150, 240, now, now + 400);
        touch(viewer, MotionEvent.ACTION_MOVE, 150, 230, now, now + 800);
        touch(viewer, MotionEvent.ACTION_UP, 150, 230, now, now + 1200);
        assertEquals(AgfaStaticConvenience.getMaxZoom(false), viewer.mScale, 0.01f);
        assertEquals(y + 20, viewer.getScrollY());
        editions.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A double tap while zoomed returns the page to scale 1.
        doubleTap(viewer, 150, 200);
        awaitZoom(viewer);
        assertEquals(1f, viewer.mScale, 0.01f);
    }

    /** A two-finger touch event at the given x positions, on one line. */
    static void twoFingers(View view, int action, float x1, float x2, float y, long downTime, long time) {
        // Pointers get ids 0 and 1, the finger tool type, and pressure and size of 1; the obtain
        // overload then takes meta, button and edge flags of 0, a precision of 1, and device,
        // source and flags of 0.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = i == 0 ? x1 : x2;
            at[i].y = y;
            at[i].pressure = 1;
            at[i].size = 1;
        }
        MotionEvent event = MotionEvent.obtain(downTime, time, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers that move apart from the middle of the view. */
    static void pinchOut(AgfaPDFPageViewerTweaked viewer) {
        float y = viewer.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        touch(viewer, MotionEvent.ACTION_DOWN, 140, y, now, now);
        // The second finger's down action carries pointer index 1 in its action bits.
        twoFingers(viewer, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 180, y, now, now + 10);
        // The fingers start 40 pixels apart and each moves outward 10 pixels per step, ending 240
        // apart after ten steps, a sixfold spread.
        for (int step = 1; step <= 10; step++) {
            twoFingers(viewer, MotionEvent.ACTION_MOVE, 140 - step * 10, 180 + step * 10, y, now, now + 10 + step * 20);
        }
        // Pointer 1 lifts first, then the remaining finger alone ends the gesture.
        twoFingers(viewer, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 280, y, now, now + 300);
        touch(viewer, MotionEvent.ACTION_UP, 40, y, now, now + 310);
    }

    @Test
    public void aPinchZoomsInAndTheZoomedPageFollowsTheFingerAndFlings() throws Exception {
        Editions editions = new Editions("Front page", "Second page");
        AgfaPDFActivity reader = editions.open(editions.spec(2), 1);
        AgfaPDFPageViewerTweaked viewer = reader.mAgfaPDFPageViewer;
        pinchOut(viewer);
        // Only a scale above 1.1 is required; the assert message shows the scale actually reached.
        assertTrue(String.valueOf(viewer.mScale), viewer.mScale > 1.1f);
        editions.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int x = viewer.getScrollX(), y = viewer.getScrollY();

        long now = SystemClock.uptimeMillis();
        touch(viewer, MotionEvent.ACTION_DOWN, 150, 250, now, now);
        // The scroll is checked before the finger lifts: 30 pixels of upward drag give 30 pixels
        // of scroll and none sideways.
        touch(viewer, MotionEvent.ACTION_MOVE, 150, 230, now, now + 400);
        touch(viewer, MotionEvent.ACTION_MOVE, 150, 220, now, now + 800);
        assertEquals(y + 30, viewer.getScrollY());
        assertEquals(x, viewer.getScrollX());
        touch(viewer, MotionEvent.ACTION_UP, 150, 220, now, now + 1200);
        editions.settle();

        now = SystemClock.uptimeMillis();
        touch(viewer, MotionEvent.ACTION_DOWN, 150, 250, now, now);
        // A 20-pixel downward drag in 30 ms is fast enough to fling the page toward its top.
        touch(viewer, MotionEvent.ACTION_MOVE, 150, 260, now, now + 10);
        touch(viewer, MotionEvent.ACTION_MOVE, 150, 270, now, now + 20);
        touch(viewer, MotionEvent.ACTION_UP, 150, 270, now, now + 30);
        // the fling goes on to the top of the page
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 25 rounds of a 20 ms real sleep and an idle give the fling time to reach scroll 0.
        assertEquals(0, viewer.getScrollY());
    }

    @Test
    public void theHomeButtonLeavesTheReader() throws Exception {
        Editions editions = new Editions("Front page", "Second page");
        AgfaPDFActivity reader = editions.open(editions.spec(2), 1);
        reader.findViewById(R.id.btn_home_back).performClick();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void theControlsFadeOutAfterAWhile() throws Exception {
        Editions editions = new Editions("Front page", "Second page");
        AgfaPDFActivity reader = editions.open(editions.spec(2), 1);
        assertTrue(reader.getActionBar().isShowing());
        // After 3 seconds the controls still show, and by 9 seconds they and the action bar are
        // hidden, so the fade happens between the two.
        idleFor(3);
        assertEquals(View.VISIBLE, reader.linearLayoutImagePickers.getVisibility());
        idleFor(6);
        assertEquals(View.INVISIBLE, reader.linearLayoutImagePickers.getVisibility());
        assertFalse(reader.getActionBar().isShowing());
    }

    /** Lets the given seconds pass, frame by frame. */
    static void idleFor(int seconds) {
        // Advances the looper in 100 ms frames, ten per second, so timed work runs step by step
        // rather than in one jump.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
