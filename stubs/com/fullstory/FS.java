// Stand-in for the analytics SDK's connection wrapper, which no registry here serves: it hands back
// the connection it is given, so the download runs unchanged.
package com.fullstory;

import java.net.URLConnection;

public final class FS {
  private FS() {}

  public static URLConnection urlconnection_wrapInstance(URLConnection connection) {
    return connection;
  }
}
