/*
 * Maps a download id, its original URL and a path to a Uri.
 */
package download;

import android.net.Uri;

public interface UriProvider {
    Uri getUri(int id, String origUrl, String path);
}
