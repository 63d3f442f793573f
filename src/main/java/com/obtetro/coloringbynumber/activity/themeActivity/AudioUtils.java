/*
 * Decides whether an audio path is usable before it is played. An empty path fails, an http(s) URL
 * needs a non-empty last path segment, and any other string must name an existing regular file.
 */
package com.obtetro.coloringbynumber.activity.themeActivity;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class AudioUtils {

    /**
     * An audio path can be played when it is an http(s) URL with a file name, which SoundPlayer
     * caches under that name, or an existing local file. Anything else, including null, is invalid.
     */
    public static boolean isInvalid(String audioPath) {
        if (TextUtils.isEmpty(audioPath)) {
            return true;
        }
        if (audioPath.startsWith("http://") || audioPath.startsWith("https://")) {
            return TextUtils.isEmpty(Uri.parse(audioPath).getLastPathSegment());
        }
        // A directory or a path that does not exist both fail here, since isFile is false for
        // each.
        return !new File(audioPath).isFile();
    }
}
