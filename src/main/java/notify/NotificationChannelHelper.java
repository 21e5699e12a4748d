package notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

public abstract class NotificationChannelHelper {
  private static final String DEFAULT_CHANNEL_ID = "default";

  /**
   * Creates the channel once, named by PrefsStore.getNotificationChannelName or else by its id, and
   * sets it on the builder. An empty id uses the default channel.
   */
  public static NotificationCompat.Builder apply(Context context,
      NotificationCompat.Builder builder, String channelId, int priority) {
    if (TextUtils.isEmpty(channelId)) {
      channelId = DEFAULT_CHANNEL_ID;
    }

    // NotificationChannel calls need Android 8.0 (API 26) or later.
    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    // Only created when missing, so a later name setting or priority does not change an existing
    // channel.
    if (manager.getNotificationChannel(channelId) == null) {
      String name = PrefsStore.getNotificationChannelName(context);
      // Any positive priority gives high importance, while zero and negative values give default;
      // "chimepriority" in the tests is created high.
      manager.createNotificationChannel(new NotificationChannel(channelId,
          TextUtils.isEmpty(name) ? channelId : name,
          priority > 0 ? NotificationManager.IMPORTANCE_HIGH
              : NotificationManager.IMPORTANCE_DEFAULT));
    }

    return builder.setChannelId(channelId);
  }
}
