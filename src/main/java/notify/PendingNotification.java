package notify;

import android.content.Intent;

import androidx.core.app.NotificationCompat;

import model.PushMessage;

/**
 * A notification waiting for its images, kept in LinkHandler.pendingNotifications under the job id
 * of the image job that finishes it.
 */
public class PendingNotification {
  public final NotificationCompat.Builder builder;
  public final PushMessage pushMessage;
  public final Intent intent;
  /**
   * Passed on unchanged to postNotification when the notification is posted again.
   */
  public final boolean silent;

  /**
   * Holds references only; ImageHandlerJobService later changes this builder and posts it.
   */
  public PendingNotification(NotificationCompat.Builder builder, PushMessage pushMessage,
      Intent intent, boolean silent) {
    this.builder = builder;
    this.pushMessage = pushMessage;
    this.intent = intent;
    this.silent = silent;
  }
}
