/*
 * One button of a message, serialized with it: its id and label.
 */
package model;

import java.io.Serializable;

public class PushAction implements Serializable {
  public String id;
  public String title;
}
