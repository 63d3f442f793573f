package download;

/**
 * How a download is run, as handed to the download callbacks next to its item.
 */
public interface DownloadOptions {
}
