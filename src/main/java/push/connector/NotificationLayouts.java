/*
 * Exposes the carousel notification layout's resource id as a constant.
 */
package push.connector;

public abstract class NotificationLayouts {
  public static final int CAROUSEL_LAYOUT = R.layout.carousel;
}
