package com.renvorio.eversify.reader;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.cordova.CallbackContext;

/**
 * Downloads a file and unzips the downloaded edition into the destination
 * directory.
 */
public final class FileDownload {
    /**
     * Interface to delegate various responsibilities.
     */
    public interface FileDownloadDelegate {
        /**
         * Set the status of the file download.
         * 
         * @param fileDownload
         *            The file download
         * @param status
         *            The download status
         */
        void setFileDownloadStatus(final FileDownload fileDownload,
                final DownloadStatus status);
    }

    private static final String TAG = "FileDownload";

    private final String downloadId;
    private final String url;
    private final File destinationFile;
    private final File destinationDir;

    private long bytesDownloaded;
    private long contentLength;
    private String ETag;

    private DownloadPauseReason reasonForPause = null; // Reason why download
                                                       // was paused
    private boolean downloadStarted = false; // Download has started
    private boolean downloadCancelled = false; // Download was cancelled

    private CallbackContext callbackContext;

    private FileDownloadDelegate delegate;

    /**
     * Creates a FileDownload object.
     * 
     * @param delegate
     *            The delegate
     * @param callbackContext
     *            The callback context
     * @param downloadId
     *            An id for the download
     * @param url
     *            The URL of the file
     * @param ETag
     *            The file's ETag, or null if file has no ETag (the ETag can be
     *            null or blank)
     * @param destinationFile
     *            The file to which contents will be downloaded
     * @param destinationDir
     *            The directory into which the contents will be unzipped
     */
    public FileDownload(final FileDownloadDelegate delegate,
            final CallbackContext callbackContext, final String downloadId,
            final String url, final String ETag, final File destinationFile,
            final File destinationDir) {
        this.delegate = delegate;
        this.callbackContext = callbackContext;
        this.downloadId = downloadId;
        this.url = url;
        this.ETag = ETag;
        this.destinationFile = destinationFile;
        this.destinationDir = destinationDir;
    }

    /**
     * Start downloading the file. The downloaded file will be unzipped into the
     * destination directory. If the download was cancelled before it started,
     * then the download can't be started.
     */
    public void download() {
        // Fail if download was cancelled before calling download.
        synchronized (this) {
            if (downloadCancelled) {
                // The download was cancelled before starting the download. Do
                // not run the download.
                return;
            }

            // From now on, a cancel request only marks the download as
            // cancelled; the pause status is reported by the running download.
            downloadStarted = true;
        }

        bytesDownloaded = 0;
        contentLength = 0;

        try {
            Log.d(TAG, "Opening connection to URL " + url);
            HttpURLConnection connection = (HttpURLConnection) new URL(url)
                    .openConnection();
            // Asks for the raw bytes without compression, so Content-Length, the Range offset and
            // the bytes appended to the file all count the same bytes.
            connection.setRequestProperty("Accept-Encoding", "identity");

            Log.d(TAG,
                    "Checking if there is a previous download that can be resumed.");
            // Resume only when an ETag is known and a non-empty partial file exists; otherwise
            // start from zero with no file.
            if (!StringUtils.isBlank(ETag) && destinationFile.isFile()
                    && destinationFile.length() > 0L) {
                // There is data in destination file and ETag is valid. Set
                // headers to resume download.
                Log.d(TAG,
                        "There is data in destination file and ETag is valid. Setting resume headers.");
                // The range starts right after the bytes already on disk, e.g. 400 bytes on disk
                // gives "bytes=400-".
                connection.setRequestProperty("Range",
                        "bytes=" + destinationFile.length() + "-");
                // With If-Range the server sends only the missing range (206) while the ETag still
                // matches; if it no longer matches, the server sends the whole file again (200).
                connection.setRequestProperty("If-Range", ETag);
                // Progress counts from the bytes already on disk.
                bytesDownloaded = destinationFile.length();
            } else {
                // Delete any partial data
                Log.d(TAG,
                        "ETag and/or destination file is invalid. Deleting any partial data.");
                Utils.removeItemAtPath(destinationFile);
            }

            // Stays -1 if no status could be read, which falls through to the error branch.
            int responseStatusCode = -1;
            try {
                responseStatusCode = connection.getResponseCode();
                Log.d(TAG, "Response status code is " + responseStatusCode);
            } catch (NullPointerException e) {
                Log.w(TAG, "NPE while getting response status code.");
            }
            // The range starts at or past the end of the file, so the data on disk is treated as
            // the complete file. START is skipped and the existing file is unzipped directly.
            if (responseStatusCode == 416) {
                // Requested range not satisfiable. The value 416 indicates that
                // we have already downloaded the entire file.
                Log.d(TAG,
                        "Status code 416 indicates that we already have the entire file.");
                contentLength = bytesDownloaded;
                delegate.setFileDownloadStatus(this, DownloadStatus.PROGRESS);
                delegate.setFileDownloadStatus(this,
                        DownloadStatus.DOWNLOAD_FINISHED);
                unzip();
            } else if (responseStatusCode == 200 || responseStatusCode == 206) {
                // 200 means it's a fresh download, 206 means it's a resumed
                // download.
                contentLength = connection.getContentLength();
                // A 206 length covers only the remaining range, e.g. 600 remaining plus 400 on
                // disk gives 1000.
                if (responseStatusCode == 206) {
                    // If resuming file download, add number of bytes already
                    // downloaded.
                    contentLength += bytesDownloaded;
                } else {
                    // Download is fresh. Store new ETag value. Delete previous
                    // download attempts if there were any.
                    ETag = connection.getHeaderField("ETag");
                    // A 200 body is the whole file, and the file is opened in append mode below,
                    // so old partial data must go first or it would end up in front of the new
                    // body.
                    if (bytesDownloaded > 0L) {
                        Utils.removeItemAtPath(destinationFile);
                        bytesDownloaded = 0L;
                    }
                }
                delegate.setFileDownloadStatus(this, DownloadStatus.START);
                delegate.setFileDownloadStatus(this, DownloadStatus.PROGRESS);
                // Creates the missing parent directories so the output file can be opened.
                destinationFile.getParentFile().mkdirs();
                download(connection.getInputStream());
            } else {
                Log.d(TAG,
                        "Status code must be 200 or 206. Download failed.");
                connection.disconnect();
                delegate.setFileDownloadStatus(this,
                        DownloadStatus.DOWNLOAD_ERROR);
            }
        } catch (IOException e) {
            Log.e(TAG, "Exception while downloading file.", e);
            delegate.setFileDownloadStatus(this, DownloadStatus.DOWNLOAD_ERROR);
        }
    }

    private void download(final InputStream inputStream) {
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(inputStream);
            // The 200 branch has already removed old data, so appending only continues a resumed
            // download.
            fos = new FileOutputStream(destinationFile, true); // Append to
                                                               // destination
                                                               // file, instead
                                                               // of
                                                               // overwriting
            bos = new BufferedOutputStream(fos);
            byte[] byteData = new byte[4096];
            int byteCount;
            int oldPercentComplete = -1;
            while ((byteCount = bis.read(byteData)) != -1) {
                if (byteCount > 0) {
                    bos.write(byteData, 0, byteCount);
                    bytesDownloaded += byteCount;

                    // Progress is reported only when the rounded percentage changes, e.g. 4096 of
                    // 1000000 bytes is 0.4%, which rounds to 0. That gives at most about 101
                    // reports per download.
                    int percentComplete = Math
                            .round((bytesDownloaded / (float) contentLength) * 100);
                    if (percentComplete != oldPercentComplete) {
                        oldPercentComplete = percentComplete;
                        delegate.setFileDownloadStatus(this,
                                DownloadStatus.PROGRESS);
                    }

                    // Cancel is checked after each chunk is written. The bytes written so far stay
                    // in the file, so a later download() can resume from them.
                    synchronized (this) {
                        if (downloadCancelled) {
                            Utils.closeStreamHierarchy(bis, inputStream);
                            Utils.closeStreamHierarchy(bos, fos);
                            delegate.setFileDownloadStatus(this,
                                    DownloadStatus.DOWNLOAD_PAUSED);
                            return;
                        }
                    }
                }
            }
            // Reported before the streams are closed and before the unzip starts.
            delegate.setFileDownloadStatus(this, DownloadStatus.DOWNLOAD_FINISHED);
        } catch (IOException e) {
            Utils.closeStreamHierarchy(bis, inputStream);
            Utils.closeStreamHierarchy(bos, fos);
            Log.e(TAG, "Exception while downloading file.", e);
            delegate.setFileDownloadStatus(this,
                    DownloadStatus.DOWNLOAD_ERROR);
            return;
        }
        Utils.closeStreamHierarchy(bis, inputStream);
        Utils.closeStreamHierarchy(bos, fos);
        // Reached only after the stream was read to its end without cancel or error.
        unzip();
    }

    /**
     * Cancels (pauses) the download. If the download hasn't started yet, it
     * will never start. Otherwise, it pauses the download.
     * 
     * @param reason
     *            Reason why download is paused
     */
    /* package */synchronized void cancel(final DownloadPauseReason reason) {
        // Once set, download() refuses to start and the running loops stop at their next check.
        downloadCancelled = true;
        reasonForPause = reason;

        // If the download is already running, the download or unzip loop reports the pause itself
        // once it sees the flag.
        if (!downloadStarted) {
            // Download was cancelled before it even started. Trigger changing
            // state and calling "pause" method now.
            delegate.setFileDownloadStatus(this, DownloadStatus.DOWNLOAD_PAUSED);
        }
        // else: If download was started, trigger changing state and calling
        // "pause" method when download is stopped.
    }

    private void unzip() {
        boolean unzipSuccessful = false;
        ZipInputStream zis = null;
        BufferedInputStream bis = null;
        FileInputStream fis = null;

        try {
            // (Re)create destination directory in case it was purged
            destinationDir.mkdirs();

            fis = new FileInputStream(destinationFile);
            bis = new BufferedInputStream(fis);
            zis = new ZipInputStream(bis);
            byte[] byteData = new byte[4096];
            int byteCount;
            ZipEntry entry = null;

            // Size in bytes of the edition
            int editionSize = 0;
            // number of directories in edition
            int numberOfDirectories = 0;
            // number of files (NOT counting directories)
            int numberOfFiles = 0;
            while ((entry = zis.getNextEntry()) != null) {
                File entryFile = new File(destinationDir, entry.getName());

                // Reject entries that would end up outside the destination
                // directory
                String destinationPath = destinationDir.getCanonicalPath();
                String entryPath = entryFile.getCanonicalPath();
                // Adding the separator stops a sibling like /data/ed2 from passing a plain prefix
                // check against /data/ed.
                if (!entryPath.equals(destinationPath)
                        && !entryPath.startsWith(destinationPath + File.separator)) {
                    throw new IOException(
                            "Zip entry is outside of the destination directory.");
                }

                // Directories are counted only when this call actually created them.
                if (entry.isDirectory()) {
                    if (createDirectory(entryFile)) {
                        numberOfDirectories++;
                    }
                } else {
                    // Create parent directories first
                    File parentDir = entryFile.getParentFile();
                    // The destination directory already exists from mkdirs above.
                    if (!parentDir.equals(destinationDir)) {
                        if (createDirectory(parentDir)) {
                            numberOfDirectories++;
                        }
                    }

                    // Write file
                    numberOfFiles++;
                    BufferedOutputStream bos = null;
                    FileOutputStream fos = null;
                    int fileSize = 0;
                    try {
                        // Overwrites any file left by an earlier, interrupted unzip.
                        fos = new FileOutputStream(entryFile, false);
                        bos = new BufferedOutputStream(fos);
                        // Each read returns -1 at the end of the current entry, not at the end of
                        // the archive.
                        while ((byteCount = zis.read(byteData)) != -1) {
                            if (byteCount > 0) {
                                fileSize += byteCount;
                                bos.write(byteData, 0, byteCount);
                            } else if (byteCount == 0) {
                                // A zero-byte read from a non-empty buffer is treated as a
                                // corrupted archive, which stops the loop.
                                throw new IOException(
                                        "Zip input stream read zero bytes. Edition zip file is "
                                                + "corrupted.");
                            }
                        }
                        bos.flush();
                        editionSize += fileSize;
                    } finally {
                        Utils.closeStreamHierarchy(bos, fos);
                    }
                }

                zis.closeEntry();

                // Cancel is checked only between entries, so the entry being extracted is always
                // written completely.
                boolean cancelled;
                synchronized (this) {
                    cancelled = downloadCancelled;
                }
                // If download has been cancelled,
                if (cancelled) {
                    // Unzip has been paused
                    delegate.setFileDownloadStatus(this,
                            DownloadStatus.UNZIP_PAUSED);
                    Log.i(TAG, "Unzip paused.");
                    // unzipSuccessful stays false, so the zip file is kept on disk.
                    return;
                }
            }
            // Unzip has finished
            Log.i(TAG,
                    String.format(
                            "Successfully unzipped downloaded edition consisting of %d "
                                    + "directories and %d files, for total size of %d bytes.",
                            numberOfDirectories, numberOfFiles, editionSize));
            delegate.setFileDownloadStatus(this, DownloadStatus.UNZIP_FINISHED);

            unzipSuccessful = true;
        } catch (IOException e) {
            Log.e(TAG, "An error occurred while unzipping downloaded edition.",
                    e);
            delegate.setFileDownloadStatus(this, DownloadStatus.UNZIP_ERROR);
        } finally {
            Utils.closeStreamHierarchy(zis, bis, fis);
        }
        // The zip is deleted only after a complete unzip; after an error or a pause it stays on
        // disk.
        if (unzipSuccessful) {
            destinationFile.delete();
        }
    }

    /**
     * Creates directory if it doesn't exist. If directory already exists,
     * returns false; if it doesn't, returns true; if an error occurs, throws
     * exception.
     * 
     * @param dir
     *            The directory to create
     * @return Whether the directory was created
     * @throws IOException
     */
    private boolean createDirectory(File dir) throws IOException {
        // Throws rather than returning false when the directory cannot be created, so the unzip
        // fails with UNZIP_ERROR.
        if (!dir.isDirectory()) {
            if (!dir.mkdirs()) {
                throw new IOException("Could not create directory.");
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the file's current ETag (this value changes when a fresh
     * download starts).
     * 
     * @return The current ETag value
     */
    public String getETag() {
        // Replaced by the server's ETag header on a 200 response, which may be null.
        return ETag;
    }

    /**
     * Returns the bytes downloaded for this download.
     * 
     * @return The bytes downloaded
     */
    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    /**
     * Returns the file's content length.
     * 
     * @return The content length
     */
    public long getContentLength() {
        return contentLength;
    }

    /**
     * Returns the destination directory for this download.
     * 
     * @return The destination directory
     */
    public File getDestinationDir() {
        return destinationDir;
    }

    /**
     * Returns the reason why the download is paused.
     * 
     * @return The reason for pause
     */
    public DownloadPauseReason getReasonForPause() {
        return reasonForPause;
    }

    /**
     * Gets the callback context.
     * 
     * @return The callback context
     */
    public CallbackContext getCallbackContext() {
        return callbackContext;
    }

    /**
     * Returns an id for the download.
     * 
     * @return The id for this download
     */
    public String getDownloadId() {
        return downloadId;
    }
}
