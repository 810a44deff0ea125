/*
 * Robolectric tests that drive DownloadManagerPlugin through a PageBridge against a local JDK
 * HttpServer. serve answers every request with a generated zip and records each Range header. It
 * honors If-Range only when it equals ETAG, and it can stall mid-body on the hold latch so a test
 * can cancel or pause a running download. download sends the plugin's options, and
 * messagesUntilClosed polls the bridge until a result stops keeping its callback, so each test
 * reads the whole status stream. All files land under root, the app's external files directory.
 */
package com.renvorio.eversify.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.cordova.PageBridge;
import org.apache.cordova.PageBridge.Result;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerPluginTest {
    /**
     * Status codes the plugin puts in its messages' status field. The value 5 is not used by these
     * tests.
     */
    private static final int START = 0, PROGRESS = 1, DOWNLOAD_PAUSED = 2, DOWNLOAD_ERROR = 3,
            DOWNLOAD_FINISHED = 4, UNZIP_ERROR = 6, UNZIP_FINISHED = 7;
    /**
     * Quoted the way an ETag header is. The server sends it on every response and resumes only
     * when If-Range repeats it exactly.
     */
    private static final String ETAG = "\"edition-1\"";

    private HttpServer server;
    private String baseUrl;
    private byte[] zip;
    /** While set, the server sends the first 5000 bytes of the zip, then waits for it */
    private volatile CountDownLatch hold;
    /**
     * The Range header of every request in arrival order, or null when a request has none. It is
     * filled on the server thread, hence the lock in serve.
     */
    private final List<String> ranges = new ArrayList<String>();

    private ActivityController<ReaderActivity> controller;
    private PageBridge page;
    private File root;

    @Before
    public void setUp() throws Exception {
        // Entries are STORED, not deflated, so zip.length is fixed. The 20000-character entry
        // makes the file much longer than the 5000 bytes that hold and writePartial rely on.
        zip = zip("edition/page1.txt", "first page", "edition/big.bin", new String(new char[20000]).replace('\0', 'x'));
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // The same directory that init reports as rootPath, as the first test asserts.
        root = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        controller = Robolectric.buildActivity(ReaderActivity.class).setup();
        page = new PageBridge(controller.get());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Runs on the server thread for every path. /broken.zip answers 500 with no body. /evil.zip
     * serves a zip whose only entry climbs out with ../. Anything else serves zip. A Range counts
     * only with a matching If-Range: bytes=3000- gives a 206 from offset 3000, while an offset at
     * or past the body length gives 416.
     */
    private void serve(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        synchronized (ranges) {
            ranges.add(range);
        }
        byte[] body = path.equals("/evil.zip") ? zip("../evil.txt", "outside") : zip;
        int offset = 0;
        int status = 200;
        if (path.equals("/broken.zip")) {
            status = 500;
            body = new byte[0];
        } else if (range != null && ETAG.equals(exchange.getRequestHeaders().getFirst("If-Range"))) {
            // Stripping every non-digit turns bytes=3000- into 3000. That works for the open-ended
            // ranges the resume test expects.
            offset = Integer.parseInt(range.replaceAll("\\D", ""));
            status = offset >= body.length ? 416 : 206;
        }
        exchange.getResponseHeaders().add("ETag", ETAG);
        if (status == 416 || status == 500) {
            // A length of -1 sends the headers with no body, which is how both the 416 and the 500
            // are answered here.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        // The declared length is what remains after offset, for example zip.length - 3000 on a
        // resume. This lets the client's contentLength arithmetic be checked.
        exchange.sendResponseHeaders(status, body.length - offset);
        OutputStream out = exchange.getResponseBody();
        // Read once into a local, so a test that sets or replaces hold mid-response cannot change
        // the path this response takes.
        CountDownLatch latch = hold;
        if (latch != null) {
            // Assumes offset is 0 and the body is longer than 5000 bytes. The flush pushes the
            // first chunk to the plugin, so it can report progress before the wait.
            out.write(body, offset, 5000);
            out.flush();
            try {
                // Waits for the test's countDown. The 10-second cap keeps a failing test from
                // blocking the server thread for good.
                latch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            offset += 5000;
        }
        out.write(body, offset, body.length - offset);
        out.close();
    }

    /**
     * Builds an in-memory zip from name/content pairs. STORED entries must carry their size and
     * CRC before putNextEntry, which is why both are computed first. An odd number of arguments
     * throws ArrayIndexOutOfBoundsException on the last name.
     */
    private static byte[] zip(String... namesAndContents) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        for (int i = 0; i < namesAndContents.length; i += 2) {
            ZipEntry entry = new ZipEntry(namesAndContents[i]);
            entry.setMethod(ZipEntry.STORED);
            byte[] data = namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8);
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(data);
            entry.setSize(data.length);
            entry.setCrc(crc.getValue());
            out.putNextEntry(entry);
            out.write(data);
        }
        out.close();
        return bytes.toByteArray();
    }

    private List<Result> download(String file, String etag) throws Exception {
        JSONObject options = new JSONObject().put("downloadId", "d1").put("url", baseUrl + "/" + file)
                .put("filePath", "downloads/" + file).put("destinationPath", "issues/42");
        if (etag != null) {
            options.put("ETag", etag);
        }
        // Returns only the results produced during the call. Later ones arrive through page.poll.
        return page.exec("DownloadManagerPlugin", "download", options);
    }

    /** Collects the download's messages until its callback closes. */
    private List<JSONObject> messagesUntilClosed(List<Result> first) throws Exception {
        List<JSONObject> messages = new ArrayList<JSONObject>();
        List<Result> results = new ArrayList<Result>(first);
        // The ten-second cap makes a stuck download fail with the messages gathered so far instead
        // of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Result result : results) {
                messages.add(new JSONObject(result.message));
                // A result without keepCallback is the last one for this callback. Any results
                // after it in the same batch are not read.
                if (!result.keepCallback) {
                    return messages;
                }
            }
            // A short pause between polls while the download runs on other threads and posts its
            // results.
            Thread.sleep(20);
            results = page.poll();
        }
        throw new AssertionError("the download did not end: " + messages);
    }

    /**
     * Collapses runs of the same status, so 0,1,1,1,4,7 becomes 0,1,4,7 and assertions need not
     * count PROGRESS messages. A message with no status reads as 0, the same as START.
     */
    private static List<Integer> distinctStatuses(List<JSONObject> messages) {
        List<Integer> statuses = new ArrayList<Integer>();
        for (JSONObject message : messages) {
            int status = message.optInt("status");
            if (statuses.isEmpty() || statuses.get(statuses.size() - 1) != status) {
                statuses.add(status);
            }
        }
        return statuses;
    }

    @Test
    public void initAnswersTheStorageRoot() throws Exception {
        // init answers at once with the root's absolute path under rootPath.
        assertEquals(root.getAbsolutePath(), new JSONObject(page.exec("DownloadManagerPlugin", "init").get(0).message).getString("rootPath"));

        // no external storage: no root to answer
        ShadowEnvironment.setExternalStorageState("unknown");
        PageBridge noStorage = new PageBridge(Robolectric.buildActivity(ReaderActivity.class).setup().get());
        Result refused = noStorage.exec("DownloadManagerPlugin", "init").get(0);
        assertFalse(refused.success);
        assertEquals("External storage is unavailable.", refused.message);
    }

    @Test
    public void downloadFetchesUnzipsAndDeletesTheZip() throws Exception {
        // With no ETag this is a fresh download starting at byte 0.
        List<JSONObject> messages = messagesUntilClosed(download("edition.zip", null));

        assertEquals(Arrays.asList(START, PROGRESS, DOWNLOAD_FINISHED, UNZIP_FINISHED), distinctStatuses(messages));
        assertEquals(ETAG, messages.get(0).getString("ETag"));
        assertEquals(zip.length, messages.get(0).getLong("contentLength"));
        // The third-last message is the final PROGRESS, whose downloaded count equals the whole
        // zip. DOWNLOAD_FINISHED and UNZIP_FINISHED follow it.
        assertEquals(zip.length, messages.get(messages.size() - 3).getLong("downloaded"));
        // Entry paths stay below destinationPath, so edition/page1.txt lands at
        // issues/42/edition/page1.txt.
        assertEquals("first page", new String(Files.readAllBytes(new File(root, "issues/42/edition/page1.txt").toPath()), StandardCharsets.UTF_8));
        // The zip is removed once it has been unpacked.
        assertFalse(new File(root, "downloads/edition.zip").exists());
    }

    /**
     * Stands in for an interrupted earlier download by writing the first length bytes of zip where
     * download() stores the file.
     */
    private void writePartial(int length) throws Exception {
        File partial = new File(root, "downloads/edition.zip");
        partial.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(partial)) {
            out.write(zip, 0, length);
        }
    }

    @Test
    public void aDownloadWithItsETagResumesFromThePartialFile() throws Exception {
        writePartial(3000);
        List<JSONObject> messages = messagesUntilClosed(download("edition.zip", ETAG));
        // With 3000 bytes on disk and the matching ETag, the first request asks for the rest of
        // the file.
        assertEquals("bytes=3000-", ranges.get(0));
        // contentLength still reports the whole file: the 3000 bytes on disk plus the zip.length -
        // 3000 that the 206 declares.
        assertEquals(zip.length, messages.get(0).getLong("contentLength"));
        assertEquals(UNZIP_FINISHED, messages.get(messages.size() - 1).getInt("status"));
        assertTrue(new File(root, "issues/42/edition/big.bin").isFile());

        // another ETag: the server sends the whole file, which replaces the partial one
        writePartial(3000);
        // If-Range does not match, so serve ignores the Range and answers 200 with the full zip.
        messages = messagesUntilClosed(download("edition.zip", "\"old\""));
        assertEquals(UNZIP_FINISHED, messages.get(messages.size() - 1).getInt("status"));

        // the whole file is on disk already: 416, and it is unzipped as it is
        writePartial(zip.length);
        messages = messagesUntilClosed(download("edition.zip", ETAG));
        // The 416 carries no body, and the expected sequence starts at PROGRESS rather than START.
        assertEquals(Arrays.asList(PROGRESS, DOWNLOAD_FINISHED, UNZIP_FINISHED), distinctStatuses(messages));
    }

    /**
     * Polls until any message reports downloaded above 0. Under hold, that means the first 5000
     * bytes arrived and the server is blocked on the latch. Messages read here are used up, so a
     * later messagesUntilClosed never sees them.
     */
    private List<Result> waitForProgress(List<Result> results) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Result result : results) {
                if (new JSONObject(result.message).optLong("downloaded") > 0) {
                    return results;
                }
            }
            Thread.sleep(20);
            results = page.poll();
        }
        throw new AssertionError("no progress");
    }

    @Test
    public void cancelDownloadAndAppPausePauseRunningDownloads() throws Exception {
        // Set before the request so serve takes the stalled path.
        hold = new CountDownLatch(1);
        waitForProgress(download("edition.zip", null));
        // The cancel is sent while the transfer is stuck after 5000 bytes. Only afterwards is the
        // server released to send the rest.
        page.exec("DownloadManagerPlugin", "cancelDownload", new JSONObject().put("downloadId", "d1"));
        hold.countDown();
        // Starts from an empty list and relies on poll for every remaining message.
        List<JSONObject> messages = messagesUntilClosed(new ArrayList<Result>());
        JSONObject last = messages.get(messages.size() - 1);
        assertEquals(DOWNLOAD_PAUSED, last.getInt("status"));
        // A cancel from the page is expected to report reasonForPause 0, and the activity's pause
        // below is expected to report 1.
        assertEquals(0, last.getInt("reasonForPause"));

        hold = new CountDownLatch(1);
        waitForProgress(download("edition.zip", null));
        // Pausing the activity must also pause the running download.
        controller.pause();
        hold.countDown();
        messages = messagesUntilClosed(new ArrayList<Result>());
        last = messages.get(messages.size() - 1);
        assertEquals(DOWNLOAD_PAUSED, last.getInt("status"));
        assertEquals(1, last.getInt("reasonForPause"));
    }

    @Test
    public void removePathDeletesInsideTheRootOnly() throws Exception {
        File issue = new File(root, "issues/7/page.txt");
        issue.getParentFile().mkdirs();
        assertTrue(issue.createNewFile());
        // A file next to root, reachable from inside root only through ../keep.txt.
        File outside = new File(root.getParentFile(), "keep.txt");
        assertTrue(outside.createNewFile());

        page.exec("DownloadManagerPlugin", "removePath", "issues/7");
        // A path that leaves root must be ignored.
        page.exec("DownloadManagerPlugin", "removePath", "../keep.txt");

        // issues/7 must be gone as soon as removePath returns. root/purge is then given up to five
        // seconds to disappear.
        assertFalse(new File(root, "issues/7").exists());
        long end = System.currentTimeMillis() + 5000;
        while (new File(root, "purge").exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(new File(root, "purge").exists());
        assertTrue(outside.exists());
    }

    @Test
    public void downloadErrors() throws Exception {
        JSONObject outside = new JSONObject().put("downloadId", "d2").put("url", baseUrl + "/edition.zip")
                .put("filePath", "../edition.zip").put("destinationPath", "issues/1");
        // filePath ../edition.zip resolves outside root, so the download is refused at once with a
        // failed result instead of a status stream.
        Result refused = page.exec("DownloadManagerPlugin", "download", outside).get(0);
        assertFalse(refused.success);
        assertEquals("Path is outside the storage root.", refused.message);

        List<JSONObject> messages = messagesUntilClosed(download("broken.zip", null));
        // The server's 500 ends the stream with DOWNLOAD_ERROR.
        assertEquals(DOWNLOAD_ERROR, messages.get(messages.size() - 1).getInt("status"));

        messages = messagesUntilClosed(download("evil.zip", null));
        // The download succeeds, but the ../evil.txt entry would land in issues/, above issues/42.
        // Unpacking must end in UNZIP_ERROR and write nothing there.
        assertEquals(UNZIP_ERROR, messages.get(messages.size() - 1).getInt("status"));
        assertFalse(new File(root, "issues/evil.txt").exists());
    }

    @Test
    public void startUpPurgeRemovesTheIssuesThatDotIssuesNames() throws Exception {
        // Ends the activity built in setUp so the next one starts as a fresh launch.
        controller.pause().stop().destroy();
        new File(root, "42").mkdirs();
        new File(root, "43").mkdirs();
        new File(root, "44").mkdirs();
        new File(root, "issue.zip").createNewFile();
        // .issues names issue 42 as the current one and 43 as the downloaded one.
        Files.write(new File(root, ".issues").toPath(),
                "{\"currentIssue\": {\"issueNumber\": 42}, \"downloadedIssue\": {\"issueNumber\": 43}}".getBytes(StandardCharsets.UTF_8));

        // Starting a new activity runs the start-up purge.
        Robolectric.buildActivity(ReaderActivity.class).setup();

        // Only the two named issues, the leftover issue.zip and .issues itself are removed. 44
        // stays.
        assertFalse(new File(root, "42").exists());
        assertFalse(new File(root, "43").exists());
        assertTrue(new File(root, "44").exists());
        assertFalse(new File(root, "issue.zip").exists());
        assertFalse(new File(root, ".issues").exists());
    }
}
