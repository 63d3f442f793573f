package download;

/**
 * How a download's events are reported, as handed to the download callbacks next to its item.
 */
public interface DownloadEvent {
}
