package model;

/**
 * A download's state as passed to download.DownloadStatusListener.
 */
public class DownloadInfo {
}
