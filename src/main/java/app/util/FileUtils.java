/*
 * Groups file helpers for deleting directory trees, preloading an image into Glide's cache, saving
 * a bitmap as a gallery JPEG and storing downloaded content in the app's internal files directory.
 * writeStreamToFile is the download path. It copies a stream to fileName.zip or fileName.svg in
 * getFilesDir. For archives it then hands the file to unzip, which extracts into a subfolder named
 * after fileName, and it deletes the archive afterwards.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.obtetro.coloringbynumber.GlideApp;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class FileUtils {

    public static final String TAG = "m";

    /**
     * 根据路径递归删除指定的目录
     *
     * @param filePath 要删除的目录
     */
    public static void deletePath(String filePath) {
        File file = new File(filePath);
        deleteRecursive(file);
    }

    /**
     * 递归删除文件夹及其中的文件
     *
     * @param fileOrDirectory 文件夹
     */
    public static void deleteRecursive(File fileOrDirectory) {
        // Only an existing directory is handled, and a plain file or missing path passed here is
        // left as it is. Each child file is deleted and each subdirectory is emptied by recursion
        // first, because a directory can be deleted only once it is empty.
        if (fileOrDirectory != null && fileOrDirectory.exists() && fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                if (child.isFile()) {
                    child.delete();
                } else if (child.isDirectory()) {
                    deleteRecursive(child);
                }
            }
            fileOrDirectory.delete();
        }
    }

    public static void loadImage(String url, String defaultImg) {
        // Loads url through Glide only to fill the disk cache; DiskCacheStrategy.DATA keeps the
        // original downloaded bytes rather than a resized copy, and nothing is displayed.
        GlideApp.with(AppUtils.getApplication())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .preload();
    }

    /**
     * 创建Paint By Number文件夹
     */
    public static void createAppFolder() {
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/");
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            AppLog.logMessage(TAG, e.getMessage());
        }
    }

    /**
     * 保存图片到相册
     *
     * @param context 上下文
     * @param bitmap  bitmap
     * @param name    name
     */
    public static void saveBitmapToGallery(Context context, Bitmap bitmap, String name) {
        String file_path = Environment.getExternalStorageDirectory() + File.separator +
                Environment.DIRECTORY_DCIM +
                File.separator + "Camera" + File.separator;
        FileOutputStream fOut = null;
        File file = null;
        String uriStr = null;
        boolean saved = false;
        try {
            file = new File(file_path, name + ".jpg");
            uriStr = file.toString();
            fOut = new FileOutputStream(uriStr);
            // Compresses to JPEG at quality 100; saved stays false if compress fails or if opening
            // the file threw.
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            try {
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 保存图片后发送广播通知更新数据库
        if (!saved) {
            // When the direct write did not succeed, the bitmap is inserted into the media store
            // instead, with the intended file path as the image title.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, uriStr, null);
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);


        AppUtils.showShortToast("图片保存成功");
    }

    public static void unzip(String zipFile, String targetDir, String fileName) throws Exception {
        // From here on targetDir is the per-item subfolder, e.g. filesDir/rose for fileName
        // "rose", and the canonical-path check below compares against this folder.
        targetDir = targetDir + "/" + fileName;

        File dir = new File(targetDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));

        ZipEntry item;
        File temp;
        while ((item = zis.getNextEntry()) != null) {
            String name = item.getName();
            if (!name.startsWith("__MAC")) {
                if (item.isDirectory()) {
                    // Directory entries only make sure the target folder exists; the archive's
                    // subfolder structure is not recreated.
                    temp = new File(targetDir);
                    if (!temp.exists()) {
                        temp.mkdirs();
                    }
                } else {
                    // Every file is renamed to fileName plus everything from the first dot of its
                    // entry name. With fileName "rose", entry "art/pic.svg" becomes rose/rose.svg,
                    // so two entries with the same extension write to the same file and the later
                    // one wins.
                    String ext = name.substring(name.indexOf("."));
                    temp = new File(targetDir + File.separator + fileName + ext);
                    // 防止条目名中的路径跳出目标目录
                    if (!temp.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    FileOutputStream fos = new FileOutputStream(temp);
                    byte[] buffer = new byte[1024];
                    int count = 0;
                    // read returns -1 at the end of the current entry, not the whole archive, so
                    // each outer iteration copies exactly one entry.
                    while ((count = zis.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                        fos.flush();
                    }
                    fos.close();
                }
            }
        }
        zis.close();
    }

    /**
     * 写成文件
     *
     * @param fileName 文件名
     * @param is       文件输入流
     * @param isZip    是否为zip
     * @throws Exception 异常
     */
    public static void writeStreamToFile(String fileName, InputStream is, boolean isZip) throws Exception {
        String fileExt = null;
        if (isZip) {
            fileExt = ".zip";
        } else {
            fileExt = ".svg";
        }

        String targetDir = AppUtils.getApplication().getFilesDir().getAbsolutePath();

        FileOutputStream fos = new FileOutputStream(targetDir + "/" + fileName + fileExt);
        byte[] buf = new byte[8192];
        int len = 0;
        while ((len = is.read(buf)) != -1) {
            fos.write(buf, 0, len);
        }
        fos.flush();
        if (isZip) {
            // Extracts into filesDir/fileName and then removes the archive, so only the extracted
            // files remain.
            unzip(targetDir + "/" + fileName + ".zip", targetDir, fileName);
            File zipfile = new File(targetDir + "/" + fileName + ".zip");
            if (zipfile.exists()) {
                zipfile.delete();
            }
        }
        AppUtils.closeQuietly(is);
        AppUtils.closeQuietly(fos);
    }
}
