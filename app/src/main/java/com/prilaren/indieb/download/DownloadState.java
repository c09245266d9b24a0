/*
 * States stored per URL by DownloadManager; a URL with no stored state reads as FAIL.
 */
package com.prilaren.indieb.download;

public enum DownloadState {
    SUCCESS,
    FAIL,
    ING
}
