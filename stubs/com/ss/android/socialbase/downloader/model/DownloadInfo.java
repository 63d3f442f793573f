// Stand-in for the ByteDance ad SDK's bundled downloader: the record of one download task. The
// app only passes it through its download listeners.
package com.ss.android.socialbase.downloader.model;

/**
 * This class is empty here, unlike the downloader's record, which carries the task's details.
 */
public class DownloadInfo {
}
