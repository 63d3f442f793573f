/*
 * Writes bitmaps and streams into a fixed folder under external storage, and launches send intents
 * for images, videos and email. The three save methods share one pattern: create the folder if it
 * is absent, open an output stream on the name plus an extension, write, then close through
 * AppUtils.closeQuietly in finally. The share methods choose a Uri for each file: a MediaStore row
 * Uri for indexed videos, otherwise a FileProvider Uri on Android N and later, or a plain file Uri
 * before N. shareToWeChat and shareVideo add FLAG_ACTIVITY_NEW_TASK so that a non-activity context
 * can start them.
 */
package app.util;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileShareUtils
{
    /**
     * Same lookup as ShareIntents.getVideoUri: returns the content Uri of the video row whose
     * _data equals videoPath, or null.
     */
    public static Uri getVideoUri(Context context, String videoPath) {
        Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // The loop checks each returned row for an exact _data match, and the first match wins.
        // Its _id is appended to the base Uri, so id 42 gives EXTERNAL_CONTENT_URI/42.
        Cursor cursor = context.getContentResolver().query(videosUri, new String[]{"_data", "_id"}, "_data=?", new String[]{videoPath}, null);
        if ((cursor != null) && (cursor.getCount() > 0)) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                int idx = cursor.getColumnIndex("_data");
                if (idx != -1) {
                    String path = cursor.getString(idx);
                    if (path.equals(videoPath)) {
                        Uri uri = ContentUris.withAppendedId(videosUri, cursor.getLong(cursor.getColumnIndex("_id")));
                        // The cursor is closed on every return path: here on a match, after the
                        // loop when no row matched, and below when the cursor is empty.
                        cursor.close();
                        return uri;
                    }
                }
            }
            cursor.close();
            return null;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    // 保存JPEG到 Paint By Number 目录
    public static void saveJpeg(Bitmap bm, String imagePath) {
        // mkdir creates only the last path level, and its boolean result is ignored; any later
        // failure ends up in the catch below.
        File f = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/");
        if(!f.exists())
            f.mkdir();

        // The file name is imagePath plus ".jpg", so callers pass a bare name. An existing file
        // with that name is overwritten, because FileOutputStream truncates it.
        File file = new File(f, imagePath + ".jpg");
        FileOutputStream fOut = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fOut = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting. The bitmap is recycled right after compress
            // and before flush, so the caller must not draw or reuse bm after this call.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            bm.recycle();
            fOut.flush();
        } catch (Exception e) {
            // Errors are printed and swallowed, so the method returns normally and the caller gets
            // no signal that the file was not written.
            e.printStackTrace();
        } finally {
            AppUtils.closeQuietly(fOut);
        }
    }

    public static void savePng(Bitmap bm, String destFileName) {

        File f = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/");
        if(!f.exists())
            f.mkdir();

        // Same flow as saveJpeg but with a ".png" extension. PNG is lossless, so the quality
        // argument 100 does not change the output.
        File file = new File(f, destFileName + ".png");
        FileOutputStream fOut = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fOut = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            // As in saveJpeg, bm is recycled before flush and cannot be used after this call.
            bm.recycle();
            fOut.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeQuietly(fOut);
        }
    }

    /**
     * Copies the whole stream into the folder as destFileName plus ".jpg", whatever format the
     * stream holds. Returns the absolute path, or "" on any failure. Both streams are closed in
     * finally, so the caller gives up ownership of inputStream.
     */
    public static String saveStreamToFile(InputStream inputStream, String destFileName) {
        File f = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/");
        if(!f.exists())
            f.mkdir();

        File file = new File(f, destFileName + ".jpg");
        FileOutputStream fOut = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            byte[] buff = new byte[2048];
            fOut = new FileOutputStream(file);

            int len = 0;
            // The loop ends when read returns -1 at end of stream. It would also end on a
            // zero-byte read.
            while ((len = inputStream.read(buff)) > 0) {
                fOut.write(buff, 0, len);
            }
            fOut.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Logs the message and falls through to return "", so callers test the result for
            // emptiness instead of catching an exception.
            AppLog.logMessage("APP==paint", e.getMessage());
        } finally {
            AppUtils.closeQuietly(inputStream);
            AppUtils.closeQuietly(fOut);
        }
        return "";
    }

    public static boolean shareCachedImage(Context context, String content, String assetsName) {
        // The trailing slash matters because shareToWeChat joins rootPath and assetsName by plain
        // string concatenation.
        return shareToWeChat(context, content, context.getFilesDir().getAbsolutePath() + "/", assetsName);
    }

    /**
     * Returns true once the share activity is started. Returns false when the target package is
     * not installed or any step throws, and shows a short toast in both cases. The image is
     * prepared once: if rootPath + assetsName is absent, the bundled asset share_base.png is
     * copied there, and later calls reuse the existing file.
     */
    public static boolean shareToWeChat(Context context, String content, String rootPath, String assetsName) {
        try {
            File file = new File(rootPath + assetsName);
            if (!file.exists()) {
                InputStream inputStream = context.getAssets().open("share_base.png");
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buff = new byte[2048];
                int count;
                while ((count = inputStream.read(buff)) != -1) {
                    fos.write(buff, 0, count);
                }
                fos.flush();
                AppUtils.closeQuietly(inputStream);
                AppUtils.closeQuietly(fos);
            }

            // Targets one explicit activity of a hard-coded package through a ComponentName, so
            // the system chooser is skipped. The install check keeps startActivity from running
            // when that package is absent.
            if (AppUtils.isAppInstalled(context, "com.tencent.mm")) {
                Intent intent = new Intent();
                ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                intent.setComponent(comp);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/*");
                // If the path is not a regular file, no EXTRA_STREAM is attached and the intent
                // still launches with only the text extra.
                if (file.isFile() && file.exists()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName(), file));
                    } else {
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    }
                }
                // The text goes under the custom key Kdescription rather than EXTRA_TEXT. Null or
                // empty content is sent as an empty string.
                intent.putExtra("Kdescription", TextUtils.isEmpty(content) ? "" : content);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The grant flags let the receiving app open the FileProvider Uri without holding
                // storage permission itself.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                context.startActivity(intent);
            } else {
                AppUtils.showShortToast(R.string.string_34);
                return false;
            }

        } catch (Exception e) {
            AppLog.logMessage("APP==", e.getMessage());
            AppUtils.showShortToast(R.string.string_35);
            return false;
        }
        return true;
    }


    /**
     * Prefers the MediaStore Uri from getVideoUri, which exists only when the exact path is
     * indexed. Otherwise it falls back to a FileProvider or file Uri, chosen by SDK level as in
     * shareToWeChat.
     */
    public static void shareVideo(Context context, String title, String description, String shareFile) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");

        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        File file = new File(shareFile);
        Uri uri = getVideoUri(context, shareFile);
        if (uri == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName(), file);
            } else {
                uri = Uri.fromFile(file);
            }
        }
        AppLog.logMessage("MicroMsg", uri);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser is a separate intent, so NEW_TASK is set on it as well. setFlags replaces
        // the chooser's flags rather than adding to them.
        Intent chooser = Intent.createChooser(intent, "Paint.ly");
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * The recipient extra is added only for a non-empty sendTo. The attachment is added only when
     * the Uri is non-null and its string form is non-empty.
     */
    public static void sendEmail(Context context, String title, String htmlString, String sendTo, Uri uri) {
        Intent email = new Intent(Intent.ACTION_SEND);

        if (null != htmlString && !htmlString.equals("")) {
            email.setType("text/html");
        } else {
            email.setType("application/octet-stream");
        }

        if (null != sendTo && !sendTo.equals("")) {
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{sendTo});
        }

        email.putExtra(Intent.EXTRA_SUBJECT, title);
        // Html.fromHtml turns the markup into styled text, so the body is sent as a Spanned and
        // not as the raw HTML string.
        email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlString));
        if (null != uri && !TextUtils.isEmpty(uri.toString())) {
            email.putExtra(Intent.EXTRA_STREAM, uri);
        }
        context.startActivity(Intent.createChooser(email, context.getString(R.string.send_email)));
    }
}
