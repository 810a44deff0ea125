/*
 * Download and unzip stages; each ordinal is the status number sent out.
 */
package com.renvorio.eversify.reader;

enum DownloadStatus {
  START,
  PROGRESS,
  DOWNLOAD_PAUSED,
  DOWNLOAD_ERROR,
  DOWNLOAD_FINISHED,
  UNZIP_PAUSED,
  UNZIP_ERROR,
  UNZIP_FINISHED
}
