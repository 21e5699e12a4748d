/*
 * Drives the screens and receiver a user reaches through real posted notifications or stored
 * preferences. These are the tap screen for both deeplink and fallback, the dismiss receiver, and
 * the inbox screen.
 */
package notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import ie.imobile.extremepush.ui.InboxActivity;
import ie.imobile.extremepush.ui.OnclickPushActivity;

import java.io.FileOutputStream;

import model.PushMessage;
import org.junit.Test;
import org.robolectric.Robolectric;
import push.connector.PushConnector;

public class ComponentsTest extends RobolectricTestBase {

  /**
   * Posts the message, then recovers the Intent saved in the notification's content PendingIntent.
   * The tap screen is then launched with the same intent the system would deliver. The
   * notification is looked up by the message id parsed as an int.
   */
  private Intent contentIntent(PushMessage pushMessage) {
    LinkHandler.showNotification(app, pushMessage, null);
    NotificationManager manager =
        (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    return shadowOf(shadowOf(manager).getNotification(Integer.parseInt(pushMessage.id))
        .contentIntent).getSavedIntent();
  }

  @Test
  public void tapOpensTheDeeplink() {
    // The deeplink is expected to start from the application context with a new-task flag, as
    // PushConnector.notifyDeeplink does, so the connector is initialized first.
    PushConnector.initializeFromContext(app);
    PushMessage pushMessage = push("6001", "T", "M");
    pushMessage.deeplink = "app://offer";

    Activity tapped =
        Robolectric.buildActivity(OnclickPushActivity.class, contentIntent(pushMessage)).create().get();

    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals(Uri.parse("app://offer"), opened.getData());
    assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    assertTrue(tapped.isFinishing());
  }

  @Test
  public void tapWithoutDeeplinkOpensTheSavedMainActivity() {
    // With no notification activity stored, the tap falls back to the saved main activity, and the
    // message extra must arrive intact.
    PrefsStore.saveMainActivity(Robolectric.buildActivity(MainActivity.class).get());

    Activity tapped = Robolectric.buildActivity(OnclickPushActivity.class,
        contentIntent(push("6002", "T", "M"))).create().get();

    Intent opened = shadowOf(tapped).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals("6002", ((PushMessage) opened.getSerializableExtra(
        "ie.imobile.extremepush.GCMIntenService.extras_push_message")).id);
    assertTrue(tapped.isFinishing());
  }

  @Test
  public void clearingANotificationRemovesOnlyItsCarouselImages() throws Exception {
    String path = app.getFilesDir().getPath() + "ie.imobile.extremepush.CAROUSEL_IMAGES.json";
    // The carousel store is seeded with entries for two messages, so the test can show that
    // dismissing 7001 removes only its own entry.
    try (FileOutputStream output = new FileOutputStream(path)) {
      output.write("{\"7001\":{\"0\":\"a\"},\"7002\":{\"0\":\"b\"}}".getBytes());
    }
    LinkHandler.showNotification(app, push("7001", "T", "M"), null);
    NotificationManager manager =
        (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    // Sending the delete PendingIntent delivers the clear broadcast; the test then runs the main
    // looper until the 7001 entry is gone.
    shadowOf(manager).getNotification(7001).deleteIntent.send();
    await(() -> !LinkHandler.readJsonFile(path).has("7001"));

    assertTrue(LinkHandler.readJsonFile(path).has("7002"));
  }

  @Test
  public void inboxShowsTheStoredPageOrTheUnavailableMessage() {
    // With no stored HTML, the content root's first child is a TextView. After the entry is
    // written, a new launch holds a WebView loaded with that markup.
    Activity empty = Robolectric.setupActivity(InboxActivity.class);
    TextView message =
        (TextView) ((ViewGroup) empty.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(PrefsStore.getInboxUnavailableMessage(app), message.getText().toString());

    storeEntry("gcmlib_pref_encrypted", "SHARED_INBOX_HTML", "<p>inbox</p>");
    Activity stored = Robolectric.setupActivity(InboxActivity.class);
    WebView page = (WebView) ((ViewGroup) stored.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals("<p>inbox</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
  }
}
