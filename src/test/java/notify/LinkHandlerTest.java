/*
 * Checks how LinkHandler turns a message into a posted notification. It covers the title fallback,
 * buttons and priority, channel choice, sound, the two-stage image flow finished by
 * ImageHandlerJobService, carousels and URL opening. Results are read back from Robolectric's
 * notification manager.
 */
package notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.TextView;

import ie.imobile.extremepush.util.ImageHandlerJobService;

import java.util.Arrays;

import model.PushAction;
import model.PushMessage;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;
import push.connector.NotificationLayouts;
import push.connector.NotificationViewIds;

public class LinkHandlerTest extends RobolectricTestBase {

  private ShadowNotificationManager manager() {
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
  }

  /**
   * The notification id is the message id parsed as an int, so the test ids must be numeric.
   */
  private Notification posted(PushMessage pushMessage) {
    LinkHandler.showNotification(app, pushMessage, null);
    return manager().getNotification(Integer.parseInt(pushMessage.id));
  }

  private static PushAction action(String id, String title) {
    PushAction action = new PushAction();
    action.id = id;
    action.title = title;
    return action;
  }

  @Test
  public void plainPushIsPostedWithButtonsAndPriority() {
    PrefsStore.setIcon("action_icon", app);
    PushMessage pushMessage = push("1001", "", "Hello");
    pushMessage.actions = Arrays.asList(action("a", "Open"), action("b", "Later"));
    pushMessage.data.put("priority", "1");

    // An empty title falls back to a fixed title, and the message fills both the text and the big
    // text. The stored icon name resolves to the drawable id. Priority "1" in data becomes
    // notification priority 1, and auto-cancel lets a tap dismiss it.
    Notification notification = posted(pushMessage);

    assertEquals("Push Connector", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
    assertEquals(push.connector.R.drawable.action_icon, notification.getSmallIcon().getResId());
    assertEquals(2, notification.actions.length);
    assertEquals("Later", notification.actions[1].title);
    assertEquals(1, notification.priority);
    assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
  }

  @Test
  public void emptyPushPostsNothing() {
    // With both title and message empty, nothing is posted.
    LinkHandler.showNotification(app, push("1002", "", ""), null);
    assertEquals(0, manager().size());
  }

  @Test
  public void nonNumericPriorityStillPosts() {
    PushMessage pushMessage = push("1003", "Title", "Text");
    // A priority that is not a number must not stop the post.
    pushMessage.data.put("priority", "high");
    assertNotNull(posted(pushMessage));
  }

  @Test
  public void channelIsOwnSoundNamedOrDefault() {
    PrefsStore.setNotificationChannelName("Alerts", app);
    storeEntry("gcmlib_pref_encrypted", "SHARED_NOTIFICATION_SOUNDS", "{\"chime\":\"chime.mp3\"}");
    PushMessage chime = push("2001", "T", "M");
    chime.sound = "chime.mp3";
    PushMessage chimePriority = push("2002", "T", "M");
    chimePriority.sound = "chime.mp3";
    chimePriority.data.put("priority", "1");
    PushMessage unknownSound = push("2003", "T", "M");
    unknownSound.sound = "bell.mp3";

    // A sound listed in the stored sound map selects a channel named by its key, with "priority"
    // appended when priority is set. An unlisted sound uses the default channel, which takes the
    // stored channel name. The priority channel is created with high importance.
    assertEquals("chime", posted(chime).getChannelId());
    assertEquals("chimepriority", posted(chimePriority).getChannelId());
    assertEquals("default", posted(unknownSound).getChannelId());
    NotificationManager notificationManager =
        (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    assertEquals(NotificationManager.IMPORTANCE_HIGH,
        notificationManager.getNotificationChannel("chimepriority").getImportance());
    assertEquals("Alerts", notificationManager.getNotificationChannel("default").getName());

    // Once the app uses its own channels, the stored default and priority ids replace the
    // sound-based names.
    PrefsStore.setUsingOwnNotificationChannel(true, app);
    PrefsStore.setOwnDefaultChannel("own", app);
    PrefsStore.setOwnPriorityChannel("ownpriority", app);
    assertEquals("own", posted(push("2004", "T", "M")).getChannelId());
    assertEquals("ownpriority", posted(chimePriority).getChannelId());
  }

  @Test
  public void soundIsDefaultSilentOrNamedRawResource() {
    Notification byDefault = posted(push("3001", "T", "M"));
    PushMessage silent = push("3002", "T", "M");
    silent.sound = "silent";
    PushMessage named = push("3003", "T", "M");
    named.sound = "chime.mp3";

    // With no sound, the default sound flag stays set, while "silent" clears it and sets no URI. A
    // name with or without its extension resolves to the raw resource of its stem: chime.mp3 and
    // chime both give raw/chime.
    assertTrue((byDefault.defaults & Notification.DEFAULT_SOUND) != 0);
    Notification silentNotification = posted(silent);
    assertEquals(0, silentNotification.defaults & Notification.DEFAULT_SOUND);
    assertNull(silentNotification.sound);
    Uri chime = Uri.parse("android.resource://" + app.getPackageName() + "/raw/chime");
    assertEquals(chime, posted(named).sound);
    named.sound = "chime";
    assertEquals(chime, posted(named).sound);

    // Building with the final flag true posts without the default sound, even though the message
    // names none.
    LinkHandler.buildNotification(app, push("3004", "T", "M"), null, true);
    assertEquals(0, manager().getNotification(3004).defaults & Notification.DEFAULT_SOUND);
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: content that is no image gives null
  public void imagePushIsPostedAtOnceThenFinishedByItsJob() throws Exception {
    PushMessage pushMessage = push("4001", "T", "M");
    String images = serveImages();
    // The server returns a 2-pixel PNG, a 3-pixel PNG and a text page. The text does not decode,
    // so no wear background is applied.
    pushMessage.imageUrl = images + "2";
    pushMessage.largeImageUrl = images + "3";
    pushMessage.data.put("wearBackground", images + "page");

    // The first post has no large icon and leaves exactly one scheduled job; its id keys the
    // pending entry.
    Notification first = posted(pushMessage);
    assertNull(first.getLargeIcon());
    JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    assertEquals(1, scheduler.getAllPendingJobs().size());
    int jobId = scheduler.getAllPendingJobs().get(0).getId();

    ImageHandlerJobService service = Robolectric.setupService(ImageHandlerJobService.class);
    // Built by hand with the scheduled job id, so the service finds the entry LinkHandler left.
    JobParameters params = new JobParameters(null, null, jobId, null, null, null, 0, false, false,
        false, null, null, null);
    assertTrue(service.onStartJob(params));
    await(() -> shadowOf(service).getIsJobFinished());

    // The repost replaces id 4001, and its big picture is the 3-pixel image from largeImageUrl.
    // The emptied map and a false second start show the entry is consumed only once.
    Notification reposted = manager().getNotification(4001);
    assertNotNull(reposted.getLargeIcon());
    assertEquals(3, ((android.graphics.Bitmap) reposted.extras.getParcelable(
        Notification.EXTRA_PICTURE)).getWidth());
    assertTrue(LinkHandler.pendingNotifications.isEmpty());
    assertTrue(!service.onStartJob(params));
  }

  @Test
  public void carouselDownloadsEachImageAndShowsTheFirst() throws Exception {
    String images = serveImages();
    // Carousel data is a JSON array of image and deeplink pairs. The store keeps one image per
    // item under the message id, and the message takes the first item's deeplink.
    PushMessage pushMessage = push("5001", "Title", "Text");
    pushMessage.data.put("carouselImages", "[{\"image\":\"" + images + "2\",\"deeplink\":\"app://one\"},"
        + "{\"image\":\"" + images + "3\",\"deeplink\":\"app://two\"}]");

    LinkHandler.showCarousel(pushMessage, new Intent(), app);
    await(() -> manager().size() == 1);

    String carouselFile =
        app.getFilesDir().getPath() + "ie.imobile.extremepush.CAROUSEL_IMAGES.json";
    assertEquals(2, LinkHandler.readJsonFile(carouselFile).getJSONObject("5001").length());
    assertEquals("app://one", pushMessage.deeplink);
    // An empty array and text that is not JSON must neither throw nor disturb the 5001 entry.
    for (String badImages : new String[] {"[]", "not json"}) {
      PushMessage other = push("5002", "Title", "Text");
      other.data.put("carouselImages", badImages);
      LinkHandler.showCarousel(other, new Intent(), app);
    }
    assertEquals(2, LinkHandler.readJsonFile(carouselFile).getJSONObject("5001").length());
    Notification notification = manager().getNotification(5001);
    assertEquals(NotificationLayouts.CAROUSEL_LAYOUT, notification.bigContentView.getLayoutId());
    TextView title = notification.bigContentView.apply(app, new FrameLayout(app))
        .findViewById(NotificationViewIds.TITLE);
    assertEquals("Title", title.getText().toString());
  }

  @Test
  public void openUrlStartsBrowserAndOnlyLogsBadUrl() {
    Activity activity = Robolectric.setupActivity(Activity.class);
    // A URL opens as an ACTION_VIEW intent, and a null URL starts nothing.
    LinkHandler.openUrl(activity, "https://example.org/page");
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals(Uri.parse("https://example.org/page"), started.getData());

    LinkHandler.openUrl(activity, null);
    assertNull(shadowOf(activity).getNextStartedActivity());
  }
}
