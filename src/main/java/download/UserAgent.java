/*
 * Builds one user agent string once, at class load, from the device's Android release, model and
 * build id, in the form AppDownloader/release (Linux; U; Android release; model Build/id).
 */
package download;

import android.os.Build;
import android.text.TextUtils;

public class UserAgent {
    public static final String USER_AGENT;

    static {
        StringBuilder sb = new StringBuilder();
        boolean hasRelease = !TextUtils.isEmpty(Build.VERSION.RELEASE);
        boolean hasId = !TextUtils.isEmpty(Build.ID);
        // The model is added only on release builds whose codename is REL; on others only the
        // build id can follow the semicolon.
        boolean hasModel = "REL".equals(Build.VERSION.CODENAME) && !TextUtils.isEmpty(Build.MODEL);
        sb.append("AppDownloader");
        if (hasRelease) {
            sb.append("/");
            sb.append(Build.VERSION.RELEASE);
        }
        sb.append(" (Linux; U; Android");
        if (hasRelease) {
            sb.append(" ");
            sb.append(Build.VERSION.RELEASE);
        }

        // The semicolon is written only when something follows it, so release 13 with no model or
        // id gives AppDownloader/13 (Linux; U; Android 13).
        if (hasModel || hasId) {
            sb.append(";");
            if (hasModel) {
                sb.append(" ");
                sb.append(Build.MODEL);
            }
            if (hasId) {
                sb.append(" Build/");
                sb.append(Build.ID);
            }
        }
        sb.append(")");
        USER_AGENT = sb.toString();
    }
}
