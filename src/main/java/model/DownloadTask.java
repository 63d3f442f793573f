package model;

/**
 * A download task as passed to callback.DownloadCallback when it starts and ends.
 */
public class DownloadTask {
}
