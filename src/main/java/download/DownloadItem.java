package download;

/**
 * The item a download is about, as handed to the download callbacks.
 */
public interface DownloadItem {
}
