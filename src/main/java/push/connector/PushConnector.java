package push.connector;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.lang.ref.WeakReference;

public class PushConnector {
  public static PushConnector instance;
  public static WeakReference<Context> appContext;

  /** Keeps the application context and creates the instance. */
  public static void initializeFromContext(Context context) {
    // Holds the application context rather than an activity. It is weak, so get() can return null.
    appContext = new WeakReference<>(context.getApplicationContext());
    instance = new PushConnector();
  }

  /** Opens the deeplink in a new task through the application context. */
  public void notifyDeeplink(String deeplink) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
    // Needed because the start comes from a non-activity context. initializeFromContext must run
    // before this method.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    appContext.get().startActivity(intent);
  }
}
