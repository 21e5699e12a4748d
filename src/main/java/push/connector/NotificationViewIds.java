/*
 * View resource ids used inside notification layouts. The tests look up TITLE in the carousel's
 * expanded view.
 */
package push.connector;

public abstract class NotificationViewIds {
  public static final int CAROUSEL_IMAGE = R.id.carousel_image;
  public static final int TITLE = R.id.title;
  public static final int TEXT = R.id.text;
  public static final int LARGE_ICON = R.id.large_icon;
}
