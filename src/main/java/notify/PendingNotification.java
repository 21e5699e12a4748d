package notify;

import android.content.Intent;

import model.PushMessage;

/**
 * A notification waiting for its images, kept in LinkHandler.pendingNotifications under the job id
 * of the image job that finishes it.
 */
public class PendingNotification {
  public final androidx.core.app.k_2.e_2 builder;
  public final PushMessage pushMessage;
  public final Intent intent;
  public final boolean silent;

  public PendingNotification(androidx.core.app.k_2.e_2 builder, PushMessage pushMessage,
      Intent intent, boolean silent) {
    this.builder = builder;
    this.pushMessage = pushMessage;
    this.intent = intent;
    this.silent = silent;
  }
}
