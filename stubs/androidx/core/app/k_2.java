// Stand-in for the support library's notification classes under the one-letter names the project
// calls, which no registry serves: each hands on to the framework's Notification classes.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public final class k_2 {
  private k_2() {}

  /** Notification builder over android.app.Notification.Builder. */
  public static class e_2 {
    private final Notification.Builder builder;

    public e_2(Context context) {
      builder = new Notification.Builder(context);
    }

    /** Small icon. */
    public e_2 z(int icon) {
      builder.setSmallIcon(icon);
      return this;
    }

    /** Title. */
    public e_2 l(CharSequence title) {
      builder.setContentTitle(title);
      return this;
    }

    /** Text. */
    public e_2 k(CharSequence text) {
      builder.setContentText(text);
      return this;
    }

    /** Auto-cancel. */
    public e_2 g(boolean autoCancel) {
      builder.setAutoCancel(autoCancel);
      return this;
    }

    /** Accent colour. */
    public e_2 i(int color) {
      builder.setColor(color);
      return this;
    }

    /** Content intent. */
    public e_2 j(PendingIntent intent) {
      builder.setContentIntent(intent);
      return this;
    }

    /** Action button. */
    public e_2 a(int icon, CharSequence title, PendingIntent intent) {
      builder.addAction(new Notification.Action.Builder(icon, title, intent).build());
      return this;
    }

    /** Priority. */
    public e_2 x(int priority) {
      builder.setPriority(priority);
      return this;
    }

    /** Style. */
    public e_2 B(Notification.Style style) {
      builder.setStyle(style);
      return this;
    }

    /** Extender. */
    public e_2 d(Notification.Extender extender) {
      builder.extend(extender);
      return this;
    }

    /** Badge icon type. */
    public e_2 u(int badgeIconType) {
      builder.setBadgeIconType(badgeIconType);
      return this;
    }

    /** Only alert once. */
    public e_2 w(boolean onlyAlertOnce) {
      builder.setOnlyAlertOnce(onlyAlertOnce);
      return this;
    }

    /** Channel id. */
    public e_2 f(String channelId) {
      builder.setChannelId(channelId);
      return this;
    }

    /** Large icon. */
    public e_2 q(Bitmap icon) {
      builder.setLargeIcon(icon);
      return this;
    }

    /** Build. */
    public Notification c() {
      return builder.build();
    }
  }

  /** Big-text style. */
  public static class c_2 extends Notification.BigTextStyle {
    /** Big text. */
    public c_2 h(CharSequence text) {
      bigText(text);
      return this;
    }
  }

  /** Wearable extender over android.app.Notification.WearableExtender. */
  public static class i_2 implements Notification.Extender {
    private final Notification.WearableExtender extender = new Notification.WearableExtender();

    /** Wearable background. */
    public i_2 d(Bitmap background) {
      extender.setBackground(background);
      return this;
    }

    @Override
    public Notification.Builder extend(Notification.Builder builder) {
      return extender.extend(builder);
    }
  }
}
