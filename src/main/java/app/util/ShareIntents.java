/*
 * Finds activities that accept ACTION_SEND for a MIME type, wraps them as ItemInfo entries, and
 * starts share intents aimed at one chosen entry or at the system chooser. findShareTarget and
 * fillShareTargets both copy package name, class name, label and icon from PackageManager results.
 * shareToTarget later turns the stored package and class back into an explicit ComponentName. File
 * Uris come from FileProvider on Android N and later and from Uri.fromFile before it; shareVideo
 * first tries the MediaStore Uri for the path.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

@SuppressLint("InflateParams")
public class ShareIntents {

    /**
     * MATCH_DEFAULT_ONLY limits results to activities that declare CATEGORY_DEFAULT, which is the
     * set an implicit startActivity can resolve.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Returns the first ACTION_SEND activity for shareType whose package name contains
     * sharePackage as a substring. For example, "abc" matches "com.abc.app", and PackageManager's
     * list order decides between several matches. A null or empty sharePackage returns null at
     * once.
     */
    public ItemInfo findShareTarget(Context context, String sharePackage, String shareType) {
        boolean isfound = false;
        if (sharePackage == null || sharePackage.equals(""))
            return null;
        Intent it = new Intent(Intent.ACTION_SEND);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        it.setType(shareType);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(it, 0);
        ResolveInfo info = null;
        ActivityInfo activityInfo = null;
        for (int i = 0; i < list.size(); i++) {
            info = list.get(i);
            if (info != null) {
                activityInfo = info.activityInfo;
                if (activityInfo != null) {
                    String curPackageName = activityInfo.packageName;
                    if (curPackageName != null) {
                        // On a match the loop breaks and leaves info and activityInfo pointing at
                        // the matched entry. The isfound flag keeps the last visited entry from
                        // being used when nothing matched.
                        if (curPackageName.indexOf(sharePackage) > -1) {
                            isfound = true;
                            break;
                        }
                    }
                }
            }
        }
        if (!isfound) {
            return null;
        }
        // These checks guard the fields that are copied into the ItemInfo below.
        if (activityInfo == null || activityInfo.packageName == null || activityInfo.name == null)
            return null;
        ItemInfo item = new ItemInfo();
        item.setIcon(info.loadIcon(packageManager));
        item.setClassName(info.activityInfo.name);
        item.setTitle(info.loadLabel(packageManager).toString());
        item.setPackageName(activityInfo.packageName);
        return item;
    }

    /**
     * Finds the MediaStore video row whose _data equals videoPath exactly and returns its
     * content Uri with the row id appended. Returns null when no row matches.
     */
    public Uri getVideoUri(Context context, String videoPath) {
        Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(videosUri, new String[]{"_data", "_id"}, "_data=?", new String[]{videoPath}, null);
        if ((cursor != null) && (cursor.getCount() > 0)) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                int idx = cursor.getColumnIndex("_data");
                if (idx != -1) {
                    String path = cursor.getString(idx);
                    if (path.equals(videoPath)) {
                        Uri uri = ContentUris.withAppendedId(videosUri, cursor.getLong(cursor.getColumnIndex("_id")));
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

    /**
     * Appends one ItemInfo per matching activity to the caller's list and returns that same list.
     * Entries already in targets are kept and come first. Returns null when the query result is
     * null.
     */
    public List<ItemInfo> fillShareTargets(Context context, List<ItemInfo> targets, String shareType) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = queryShareActivities(context, shareType);
        if (list == null) {
            return null;
        }
        for (ResolveInfo info : list) {
            ItemInfo item = new ItemInfo();
            item.setPackageName(info.activityInfo.packageName);
            item.setClassName(info.activityInfo.name);
            item.setTitle(info.loadLabel(packageManager).toString());
            item.setIcon(info.loadIcon(packageManager));
            targets.add(item);
        }
        return targets;
    }

    public List<ResolveInfo> queryShareActivities(Context context, String shareType) {
        // With a null data Uri, the intent is matched by action, category and type only.
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType(shareType);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        return list;
    }

    public void shareToTarget(Context context, ItemInfo target, String imagePath, String shareType) {
        if (target == null)
            return;
        Uri uri = null;
        File file = new File(imagePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName(), file);
        } else {
            uri = Uri.fromFile(file);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        ComponentName compontentName = new ComponentName(target.getPackageName(), target.getClassName());
        intent.setComponent(compontentName);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (shareType.equals("image"))
            intent.setType("image/*");
        else
            intent.setType("video/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void shareVideo(Context context, String title, String description, String videoPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        File file = new File(videoPath);

        // getVideoUri returns null for paths the media scanner has not indexed. In that case the
        // FileProvider or file Uri below is used instead.
        Uri uri = getVideoUri(context, videoPath);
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

        // NEW_TASK is set on both intents because the chooser is the one actually started, and the
        // inner intent is launched from it.
        Intent chooser = Intent.createChooser(intent, "Paint.ly");
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public void shareImage(Context context, String title, String description, String assetsName, String shareType) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        if (shareType.equals("image"))
            intent.setType("image/*");
        else
            intent.setType("video/*");

        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        File file = new File(assetsName);

        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName(), file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent chooser = Intent.createChooser(intent, "Paint.ly");
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

}
