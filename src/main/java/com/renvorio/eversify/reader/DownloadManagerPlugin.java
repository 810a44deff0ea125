/*
 * Downloads files into the app's external files directory and removes paths there, on request from
 * the web layer. execute starts each download as a FileDownload on Cordova's thread pool and keeps
 * it in fileDownloads. The FileDownload reports back through setFileDownloadStatus, which forwards
 * each status to the saved callback and drops the entry once the status is final. Every path from
 * the web layer is resolved against storageRoot and rejected if its canonical form lands outside
 * it.
 */
package com.renvorio.eversify.reader;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManagerPlugin extends CordovaPlugin implements FileDownload.FileDownloadDelegate {

  
  private static final String TAG = "DownloadManagerPlugin";
  
  private static final String PURGE_DIR_NAME = "purge";
  
  private File storageRoot;
  private File purgeDir;
  
  /**
   * Running downloads, guarded by synchronized(this); an entry is added before its thread starts
   * and removed on a final status, a cancel or a pause.
   */
  private ArrayList<FileDownload> fileDownloads = new ArrayList<FileDownload>();
  
  
  @Override
  public void initialize(final CordovaInterface cordova,
                         final CordovaWebView webView) {
    super.initialize(cordova, webView);
    
    // getExternalFilesDir returns null when external storage is unavailable. init then answers an
    // error, and isInsideStorageRoot compares against the working directory instead.
    storageRoot = cordova.getActivity().getExternalFilesDir(null);
    // Deleting purgeDir at startup clears anything removePath moved there that a background delete
    // had not yet removed.
    purgeDir = new File(storageRoot, PURGE_DIR_NAME);
    
    Utils.removeItemAtPath(purgeDir);
    IssueManager.purge(storageRoot);
  }
  
  
  /**
   * Compares canonical paths, which fold ".." and symbolic links, and accepts the root itself or
   * anything below it; the appended separator stops a sibling "files2" matching root "files".
   * Example: root /x/files with relative "../secret" canonicalizes to /x/secret and is rejected.
   * An IOException counts as outside.
   */
  private boolean isInsideStorageRoot(File file) {
    try {
      String rootPath = (storageRoot != null ? storageRoot : new File("")).getCanonicalPath();
      String filePath = file.getCanonicalPath();
      return filePath.equals(rootPath) || filePath.startsWith(rootPath + File.separator);
    } catch (IOException e) {
      return false;
    }
  }
  
  
  /**
   * Builds a message whose "status" is the enum ordinal. START, PROGRESS and DOWNLOAD_FINISHED
   * keep the callback open for later updates. UNZIP_FINISHED, the errors and the pauses close it
   * and deregister the download. Only the two error statuses go out as ERROR. A JSONException is
   * logged and nothing is sent.
   */
  @Override
  public void setFileDownloadStatus(FileDownload fileDownload, DownloadStatus status) {
    try {
      boolean keepCallback = true;
      boolean success = true;
      
      JSONObject message = new JSONObject();
      message.put("status", status.ordinal());
      
      if(status == DownloadStatus.START) {
        // putOpt leaves the key out when getETag returns null.
        message.putOpt("ETag", fileDownload.getETag());
        message.put("contentLength", fileDownload.getContentLength());
      } else if(status == DownloadStatus.PROGRESS) {
        message.put("downloaded", fileDownload.getBytesDownloaded());
      } else if(status == DownloadStatus.DOWNLOAD_FINISHED) {
      
      } else if(status == DownloadStatus.UNZIP_FINISHED) {
        keepCallback = false;
      } else if(status == DownloadStatus.DOWNLOAD_ERROR || status == DownloadStatus.UNZIP_ERROR) {
        keepCallback = false;
        success = false;
      } else if(status == DownloadStatus.DOWNLOAD_PAUSED || status == DownloadStatus.UNZIP_PAUSED) {
        keepCallback = false;
        Log.d(TAG, "Download or unzip paused.");
        message.put("reasonForPause", fileDownload.getReasonForPause().ordinal());
      }
      
      if(keepCallback == false)
      {
        // Clean up, deregister the FileDownload
        synchronized(this) {
          fileDownloads.remove(fileDownload);
        }
      }
      
      PluginResult.Status resultStatus = success ? PluginResult.Status.OK : PluginResult.Status.ERROR;
      PluginResult pluginResult = new PluginResult(resultStatus, message);
      pluginResult.setKeepCallback(keepCallback);
      fileDownload.getCallbackContext().sendPluginResult(pluginResult);
    } catch (JSONException e) {
      Log.e(TAG, "JSONException caught in setFileDownloadStatus.", e);
    }
  }
  
  
  /**
   * Returns false for unknown actions so Cordova reports them as such; for download the results
   * arrive later through setFileDownloadStatus.
   */
  @Override
  public boolean execute(String action,
                         JSONArray args,
                         final CallbackContext callbackContext)
  throws JSONException {
    boolean handled = true;

    if("init".equals(action) && storageRoot == null) {
      callbackContext.error("External storage is unavailable.");
    } else if("init".equals(action)) {
      JSONObject message = new JSONObject();
      message.put("rootPath", storageRoot.getAbsolutePath());
 
      callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    } else if("download".equals(action)) {
      JSONObject options = args.getJSONObject(0);
      final String downloadId = options.getString("downloadId");
      final String url = options.getString("url");
      final String relativeFilePath = options.getString("filePath");
      final String relativeDestinationPath = options.getString("destinationPath");
      String ETag = options.optString("ETag", null);
      
      File absoluteFile = new File(storageRoot, relativeFilePath);
      File absoluteDestinationDir = new File(storageRoot, relativeDestinationPath);
      
      // Both paths are checked before a FileDownload exists, so a rejected request registers
      // nothing.
      if(!isInsideStorageRoot(absoluteFile) || !isInsideStorageRoot(absoluteDestinationDir)) {
        Log.w(TAG, "Download path is outside the storage root.");
        callbackContext.error("Path is outside the storage root.");
        return true;
      }
      
      final FileDownload fileDownload = new FileDownload(this,
                                                         callbackContext,
                                                         downloadId,
                                                         url,
                                                         ETag,
                                                         absoluteFile,
                                                         absoluteDestinationDir);
      // Adding and scheduling under one lock means the entry is already listed when its thread
      // first reports and may remove it.
      synchronized(this) {
        fileDownloads.add(fileDownload);
        
        cordova.getThreadPool().execute(new Runnable() {
          public void run() {
            fileDownload.download();
          }
        });
      }
    } else if("cancelDownload".equals(action)) {
      JSONObject options = args.getJSONObject(0);
      String downloadId = options.getString("downloadId");
      
      synchronized(this) {
        Iterator<FileDownload> itr = fileDownloads.iterator();
        
        while(itr.hasNext()) {
          FileDownload fileDownload = itr.next();
          
          // Only the first entry with this id is cancelled; an unknown id changes nothing. It
          // leaves the list before cancel is called.
          if(fileDownload.getDownloadId().equals(downloadId)) {
            itr.remove();
            fileDownload.cancel(DownloadPauseReason.MANUAL);
            break;
          }
        }
      }
    } else if("removePath".equals(action)) {
      final String relativePath = args.getString(0);
      File fileToRemove = new File(storageRoot, relativePath);
      // A fresh UUID name keeps moved items from colliding inside purgeDir.
      File purgeLocation = new File(purgeDir, UUID.randomUUID().toString());
      
      if(!isInsideStorageRoot(fileToRemove)) {
        Log.w(TAG, "Path to remove is outside the storage root.");
        return true;
      }
      
      // Move the file into a "purge" location, then delete it in a thread later
      synchronized(purgeDir) {
        //noinspection ResultOfMethodCallIgnored
        purgeDir.mkdirs();
        // The rename makes the path vanish at once, and the slow delete of all of purgeDir runs on
        // the thread pool. Holding the purgeDir lock there and here stops a delete landing between
        // mkdirs and the rename. A failed rename only logs.
        if(fileToRemove.renameTo(purgeLocation)) {
          cordova.getThreadPool().execute(new Runnable() {
            public void run() {
              synchronized(purgeDir) {
                Utils.removeItemAtPath(purgeDir);
              }
            }
          });
        } else {
          Log.w(TAG, "Could not move item to purge location.");
        }
      }
    } else {
      handled = false;
    }
    
    return handled;
  }
  
  
  /**
   * Cancels every download with APP_PAUSED and empties the list, iterating a copy so removals
   * during cancel cannot break the loop.
   */
  @Override
  public void onPause(boolean multitasking) {
    super.onPause(multitasking);
    
    synchronized(this) {
      for(FileDownload fileDownload : new ArrayList<FileDownload>(fileDownloads)) {
        fileDownload.cancel(DownloadPauseReason.APP_PAUSED);
      }
      
      fileDownloads.clear();
    }
  }
  
}
