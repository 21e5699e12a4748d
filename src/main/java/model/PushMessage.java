/*
 * Serializable payload carried in notification intent extras. The data map starts empty and holds
 * keyed extras such as priority, wearBackground and carouselImages.
 */
package model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushMessage implements Serializable {
  public String id;
  public String title;
  public String message;
  public String sound;
  public String imageUrl;
  public String largeImageUrl;
  public String deeplink;
  public Map<String, String> data = new HashMap<>();
  public List<PushAction> actions;
}
