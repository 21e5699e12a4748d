// Stand-in for the support library's notification manager under the one-letter name the project
// calls, which no registry serves: it hands on to the framework's NotificationManager.
package androidx.core.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class n_2 {
  private final NotificationManager manager;

  private n_2(Context context) {
    manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /** The manager for this context. */
  public static n_2 d(Context context) {
    return new n_2(context);
  }

  /** Notify. */
  public void f(int id, Notification notification) {
    manager.notify(id, notification);
  }
}
