/*
 * Creates a NotificationCompat.Builder for a context and a notification channel id.
 */
package download;

import android.content.Context;

import androidx.core.app.NotificationCompat;

public interface NotificationBuilderFactory {
    NotificationCompat.Builder createNotificationBuilder(Context context, String channelId);
}
