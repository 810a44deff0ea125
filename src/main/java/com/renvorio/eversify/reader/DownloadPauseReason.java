/*
 * Why a download stopped; sent as its ordinal in reasonForPause.
 */
package com.renvorio.eversify.reader;

enum DownloadPauseReason {
  MANUAL,
  APP_PAUSED,
  NETWORK_ERROR
}
