/*
 * Exposes the action icon's drawable resource id as a constant.
 */
package push.connector;

public abstract class NotificationConstants {
  public static final int ACTION_ICON = R.drawable.action_icon;
}
