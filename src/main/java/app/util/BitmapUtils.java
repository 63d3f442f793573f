/*
 * Writes a Bitmap as PNG, either by name into app-private internal storage or to a given File.
 * Failures are reported or printed instead of thrown, so callers get no signal of success.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * MODE_PRIVATE replaces any existing file with that name in the app's files directory. PNG is
     * lossless, so the quality value 100 has no effect. Any exception goes to CrashReport.
     */
    public static void saveBitmapToInternal(Context mContext, String filename,
                                            Bitmap resp) {
        FileOutputStream outStream = null;
        BufferedOutputStream buff = null;
        try {
            outStream = mContext.openFileOutput(filename,
                    Context.MODE_PRIVATE);

            buff = new BufferedOutputStream(outStream);

            resp.compress(Bitmap.CompressFormat.PNG, 100,
                    buff);
            buff.flush();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        } finally {
            AppUtils.closeQuietly(outStream);
            AppUtils.closeQuietly(buff);
        }
    }

    /**
     * The quality value 90 likewise has no effect for PNG. I/O errors are only printed.
     */
    public static void saveBitmapToFile(File file, Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
