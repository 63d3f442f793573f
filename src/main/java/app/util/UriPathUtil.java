/*
 * Turns a Uri into a path string for file access. An empty or "file" scheme yields the Uri's path
 * and "http" yields the whole Uri string; any other non-content scheme, "https" included, yields
 * null. Content URIs first query their own _data column. If that gives nothing, the external
 * images table is searched by the id taken from the last path segment. When both lookups find
 * nothing, the result is an empty string rather than null. queryDataColumn is a separate helper
 * that reads _data from any URI with a caller-supplied selection.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

public class UriPathUtil {
    public static String convertUriToPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme) || "file".equals(scheme)) {
            return uri.getPath();
        }
        if ("http".equals(scheme)) {
            return uri.toString();
        }
        if (!"content".equals(scheme)) {
            return null;
        }
        String[] projection = {"_data"};
        // Starts empty rather than null, so a content URI that matches no row returns "".
        String path = "";
        Cursor cursor = null;
        try {
            // Only _data is projected, so column index 0 below is that column.
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (Exception ignored) {
            // A failed query leaves path empty, so the images-table fallback below still runs.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignoredClose) {
                }
            }
        } catch (Throwable throwable) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignoredClose) {
                }
            }
            // Errors that are not Exceptions are rethrown after the cursor is closed.
            throw throwable;
        }
        // Reached after success or a caught Exception; this second close is guarded so it cannot
        // throw out of the method.
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
        }
        if (TextUtils.isEmpty(path)) {
            // Fall back to looking the file up in the images table by its media id.
            try {
                ContentResolver contentResolver = context.getContentResolver();
                Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String lastPathSegment = uri.getLastPathSegment();
                // For example, a segment of "image:42" becomes "42", while a plain "42" is used as
                // is; with several colons, only the part after the first one is kept.
                if (Build.VERSION.SDK_INT >= 19 && !TextUtils.isEmpty(lastPathSegment) && lastPathSegment.contains(":")) {
                    lastPathSegment = lastPathSegment.split(":")[1];
                }
                // Only the external images table is searched, matching the row whose _id equals
                // that segment.
                cursor = contentResolver.query(imagesUri, projection, "_id= ?", new String[]{lastPathSegment}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    }
                    cursor.close();
                }
            } catch (Exception ignored) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ignoredClose) {
                    }
                }
                // On an exception here, path is still empty and is returned at once.
                return path;
            } catch (Throwable throwable) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ignoredClose) {
                    }
                }
                throw throwable;
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return path;
    }

    /**
     * Queries with the given selection and no selection args, and returns the first row's _data
     * value, or null when the cursor is null or has no rows.
     */
    public static String queryDataColumn(Context context, Uri uri, String selection) {
        String dataPath;
        // A null projection returns all columns, so _data is found by name rather than by index.
        Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            dataPath = null;
            if (cursor.moveToFirst()) {
                dataPath = cursor.getString(cursor.getColumnIndex("_data"));
            }
            cursor.close();
        } else {
            dataPath = null;
        }
        return dataPath;
    }
}
