/*
 * Builds and posts Android notifications from push messages, including an image carousel whose
 * pictures are downloaded one at a time, kept as Base64 strings in a JSON file under the app's
 * files directory, and shown in an expanded custom view. showCarousel starts the chain: it
 * optionally fetches a large icon into carouselBitmaps, then downloadCarouselImage walks the image
 * list recursively, writes the file once and calls showNotification, which goes through
 * buildNotification to postNotification. Static maps keyed by message id hold the carousel
 * position, the icon string and pending jobs, and they are shared by every call.
 * attachCarouselView reads the position and the file to choose the picture, and
 * removeCarouselImages drops a message's entry.
 */
package notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fullstory.FS;

import ie.imobile.extremepush.receivers.CoreBroadcastReceiver;
import ie.imobile.extremepush.ui.OnclickPushActivity;
import ie.imobile.extremepush.util.ImageHandlerJobService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import push.connector.NotificationConstants;
import push.connector.NotificationLayouts;
import push.connector.NotificationViewIds;
import push.connector.PushConnector;
import model.PushAction;
import model.PushMessage;

public abstract class LinkHandler {
  private static final String TAG = "t";
  /**
   * Created lazily by buildNotification; maps each job id from nextJobId to the
   * PendingNotification that was posted while its images were still outstanding.
   */
  public static HashMap pendingNotifications;
  /**
   * Message id to Integer carousel position; reset to 0 by each download step, and wrapped into
   * range by attachCarouselView and applyCarouselDeeplink.
   */
  public static HashMap carouselIndexes = new HashMap();
  /**
   * Message id to the Base64 PNG string of the large icon; the value is null when that download
   * failed.
   */
  public static HashMap carouselBitmaps = new HashMap();
  /**
   * Added to the content intent's request code and incremented after every build, so consecutive
   * notifications for the same id still get distinct PendingIntents.
   */
  public static int pendingIntentCounter = 0;
  public static boolean enabled = false;
  /**
   * Post-incremented for each scheduled job, so job ids run 1, 2, 3 and so on within the process.
   */
  public static int nextJobId = 1;

  /**
   * Abstract so that callers subclass it anonymously and override onPostExecute, which receives
   * the Base64 string on the main thread, or null when the URL is empty, the data is not an image,
   * or I/O fails.
   */
  public abstract static class ImageDownloadTask extends AsyncTask<Void, Void, String> {

    private String imageUrl;

    public ImageDownloadTask(String url) {
      super();
      imageUrl = url;
    }

    /**
     * Decodes the response into a Bitmap, re-encodes it as PNG and Base64-encodes it with NO_WRAP,
     * so the string has no line breaks and fits in a single JSON value; the connection is
     * disconnected in the finally block after the stream closes.
     */
    protected String downloadImage(Void... params) {
      if (!TextUtils.isEmpty(imageUrl)) {
        try {
          URL url = new URL(imageUrl);
          HttpURLConnection connection = (HttpURLConnection) FS.urlconnection_wrapInstance(
              url.openConnection());
          connection.setDoInput(true);
          connection.connect();

          ByteArrayOutputStream stream = new ByteArrayOutputStream();
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inSampleSize = 8;
          Bitmap bm;
          try (InputStream input = connection.getInputStream()) {
            bm = BitmapFactory.decodeStream(input);
          } finally {
            connection.disconnect();
          }
          // decodeStream returns null for data it cannot decode, and that null is what the caller
          // receives.
          if (bm == null) {
            return null;
          }
          bm.compress(Bitmap.CompressFormat.PNG, 100, stream);

          return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
          Logger.debug(TAG, e.getMessage());
        }
      }

      return null;
    }

    @Override
    protected String doInBackground(Void... params) {
      return downloadImage(params);
    }
  }

  /**
   * When the data has no carouselImages key, a plain notification is shown instead. The icon is
   * downloaded before the carousel images so that carouselBitmaps already holds it when the view
   * is built; a null json argument tells downloadCarouselImage to start from the file's contents.
   */
  public static void showCarousel(final PushMessage pushMessage, final Intent intent,
      final Context context) {
    if (pushMessage.data.containsKey("carouselImages")) {
      if (!pushMessage.data.containsKey("carouselIndex")) {
        pushMessage.data.put("carouselIndex", "0");
      }
      if (pushMessage.imageUrl != null) {
        new ImageDownloadTask(pushMessage.imageUrl) {
          @Override
          protected void onPostExecute(String result) {
            super.onPostExecute(result);
            carouselBitmaps.put(pushMessage.id, result);
            downloadCarouselImage(pushMessage, intent, context, 0, null);
          }
        }.execute();
      } else {
        downloadCarouselImage(pushMessage, intent, context, 0, null);
      }
    } else {
      showNotification(context, pushMessage, intent);
    }
  }

  public static void showNotification(Context context, PushMessage pushMessage, Intent intent) {
    buildNotification(context, pushMessage, intent, false);
  }

  /**
   * Posts nothing unless the message or the title is non-empty. The silent flag is passed through
   * to postNotification, where it suppresses sound.
   */
  public static void buildNotification(Context context, final PushMessage pushMessage,
      final Intent intent, final boolean silent) {
    if ((!TextUtils.isEmpty(pushMessage.message)) || (!TextUtils.isEmpty(pushMessage.title))) {
      CharSequence title = "";
      int smallIcon = context.getApplicationContext().getApplicationInfo().icon;
      Resources resources = context.getResources();
      int color = Color.WHITE;

      // The configured icon name is looked up as a drawable first, then as a mipmap, because
      // getIdentifier returns 0 when no resource matches; a color resource with the same name
      // tints the notification.
      if (PrefsStore.getIcon(context) != null) {

        // first check for drawable icon
        int drawableId = resources.getIdentifier(
            PrefsStore.getIcon(context), "drawable", context.getPackageName());

        // otherwise check for mipmap
        if (drawableId == 0) {
          drawableId = resources.getIdentifier(
              PrefsStore.getIcon(context), "mipmap", context.getPackageName());
        }

        if (drawableId != 0) {
          smallIcon = drawableId;
        }

        int colorId = resources.getIdentifier(
            PrefsStore.getIcon(context), "color", context.getPackageName());

        if (colorId != 0) {
          color = resources.getColor(colorId);
        }
      }

      // Without a title, the app_name string is used; if that lookup throws, the error is logged
      // and the title stays "".
      if (!TextUtils.isEmpty(pushMessage.title)) {
        title = pushMessage.title;
      } else {
        try {
          title =
              resources.getText(
                  resources.getIdentifier("app_name", "string", context.getPackageName()));
        } catch (RuntimeException e) {
          Logger.error(TAG, e);
        }
      }

      NotificationCompat.Builder builder =
          new NotificationCompat.Builder(context)
              .setSmallIcon(smallIcon)
              .setContentTitle(title)
              .setContentText(pushMessage.message)
              .setAutoCancel(true);

      // White stands for "no color found", so a color resource that is exactly white is never
      // applied.
      if (color != Color.WHITE) {
        builder.setColor(color);
      }

      Intent onClickIntent = new Intent(context, OnclickPushActivity.class);
      onClickIntent.putExtra("ie.imobile.extremepush.GCMIntenService.extras_push_message",
          pushMessage);

      int requestCode;

      // Keeps at most the last nine characters so the parsed value fits in an int, since 999999999
      // is below Integer.MAX_VALUE; for example, id "12345678901" gives 345678901. An id
      // containing non-digits makes parseInt throw NumberFormatException out of this method.
      if (pushMessage.id.length() >= 9) {
        requestCode =
            Integer.parseInt(
                pushMessage.id.substring(pushMessage.id.length() - 9));
      } else {
        requestCode = Integer.parseInt(pushMessage.id);
      }

      // With counter 3 and id "12345678901", the request code is 345678901 + 3 = 345678904.
      PendingIntent pIntent =
          PendingIntent.getActivity(
              context, requestCode + pendingIntentCounter, onClickIntent,
              PendingIntent.FLAG_IMMUTABLE);
      pendingIntentCounter++;
      builder.setContentIntent(pIntent);

      // Each action intent gets its own action string, id plus action id, so the PendingIntents
      // differ even though they share one request code; FLAG_CANCEL_CURRENT replaces any existing
      // match so the new extras apply.
      if ((pushMessage.actions != null) && !pushMessage.actions.isEmpty()) {
        for (PushAction action : pushMessage.actions) {
          Intent actionClickIntent = new Intent(context, OnclickPushActivity.class);
          actionClickIntent.setAction(pushMessage.id + action.id);
          actionClickIntent.putExtra(
              "ie.imobile.extremepush.GCMIntenService.extras_push_message", pushMessage);
          actionClickIntent.putExtra(
              "ie.imobile.extremepush.GCMIntenService.extras_push_clicked", action.id);

          int actionRequestCode;

          if (pushMessage.id.length() >= 9) {
            actionRequestCode =
                Integer.parseInt(
                    pushMessage.id.substring(pushMessage.id.length() - 9));
          } else {
            actionRequestCode = Integer.parseInt(pushMessage.id);
          }

          PendingIntent actionPendingIntent =
              PendingIntent.getActivity(
                  context, actionRequestCode, actionClickIntent,
                  PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
          builder.addAction(NotificationConstants.ACTION_ICON, action.title,
              actionPendingIntent);
        }
      }

      builder.setAutoCancel(true);

      // The priority arrives as a string in data; a non-numeric value is logged and the builder's
      // default priority is kept.
      if (pushMessage.data.containsKey("priority")) {
        try {
          builder.setPriority(
              Integer.parseInt(pushMessage.data.get("priority")));
        } catch (NumberFormatException e) {
          Logger.info(TAG, "Error parsing notification priority level");
        }
      }

      // This branch covers messages with no image URLs and no wearBackground key: they get
      // big-text style, an optional wear background (drawable, then mipmap) and are posted at
      // once.
      if ((pushMessage.imageUrl == null) && (pushMessage.largeImageUrl == null) && !pushMessage
          .data.containsKey("wearBackground")) {
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(pushMessage.message));

        if (PrefsStore.getWearNotificationBackground(context) != null) {
          int bg =
              resources.getIdentifier(
                  PrefsStore.getWearNotificationBackground(context),
                  "drawable",
                  context.getPackageName());

          if (bg == 0) {
            bg =
                resources.getIdentifier(
                    PrefsStore.getWearNotificationBackground(context),
                    "mipmap",
                    context.getPackageName());
          }

          if (bg != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(resources, bg);

            if (bitmap != null) {
              builder.extend(new NotificationCompat.WearableExtender().setBackground(bitmap));
            }
          }
        }

        postNotification(builder, pushMessage, context, intent, silent);
      } else {
        // Image messages are stored under a fresh job id so the job service can find them, and a
        // job that needs any network is scheduled; the notification is still posted right away
        // without the images.
        int jobId = nextJobId++;

        if (pendingNotifications == null) {
          pendingNotifications = new HashMap();
        }

        pendingNotifications.put(jobId,
            new PendingNotification(builder, pushMessage, intent, silent));

        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo pendingJob = new JobInfo.Builder(jobId,
            new ComponentName(context, ImageHandlerJobService.class))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .build();
        js.schedule(pendingJob);
        postNotification(builder, pushMessage, context, intent, silent);
      }
    }
  }

  /**
   * Mutates and returns the given notification; any exception, such as a missing index (unboxing
   * null) or no file entry for the id, is swallowed and leaves it as built.
   */
  public static Notification attachCarouselView(PushMessage pushMessage,
      Notification notification, Context context) {
    try {
      JSONObject carouselImages =
          readJsonFile(context.getFilesDir().getPath()
              + "ie.imobile.extremepush.CAROUSEL_IMAGES.json");

      int index = (Integer) carouselIndexes.get(pushMessage.id);
      JSONObject carouselObj = carouselImages.getJSONObject(pushMessage.id);

      // Wraps the position around the stored images: with 3 images, -1 becomes 2 and 3 becomes 0.
      // The wrapped value is written back so later steps start from it.
      if (index < 0) {
        index = carouselObj.names().length() - 1;
      }
      if (index >= carouselObj.names().length()) {
        index = 0;
      }
      carouselIndexes.put(pushMessage.id, index);

      RemoteViews remoteViews = new RemoteViews(
          context.getApplicationContext().getPackageName(),
          NotificationLayouts.CAROUSEL_LAYOUT);

      prepareViews(context, remoteViews, pushMessage);

      // Display the image at the current carousel position
      setViewBitmap(remoteViews, NotificationViewIds.CAROUSEL_IMAGE,
          Base64.decode(carouselObj.getString("" + index).getBytes(),
              Base64.DEFAULT));

      remoteViews.setTextViewText(NotificationViewIds.TITLE, pushMessage.title);
      remoteViews.setTextViewText(NotificationViewIds.TEXT, pushMessage.message);

      // Uses the downloaded icon when one was stored; otherwise it falls back to the app's
      // launcher icon.
      if (carouselBitmaps.containsKey(pushMessage.id)) {
        byte[] iconBytes = Base64.decode((String) carouselBitmaps.get(pushMessage.id),
            Base64.NO_WRAP);
        remoteViews.setImageViewBitmap(NotificationViewIds.LARGE_ICON,
            BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length));
      } else {
        remoteViews.setImageViewResource(NotificationViewIds.LARGE_ICON,
            context.getApplicationContext().getApplicationInfo().icon);
      }

      notification.bigContentView = remoteViews;
    } catch (Exception e) {
      // allow to fail silently
    }

    return notification;
  }

  public static void handleDeeplink(Context context, String deeplink) {
    Logger.info(TAG, "Handle as deeplink");
    PushConnector.instance.notifyDeeplink(deeplink);
  }

  /**
   * Any failure to start a viewer, including no activity able to handle the URI, is only logged.
   */
  public static void openUrl(Context context, String uri) {
    try {
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
      context.startActivity(browserIntent);
    } catch (Exception e) {
      Logger.info(TAG, "Unable to open URL");
    }
  }

  public static void postNotification(NotificationCompat.Builder builder,
      PushMessage pushMessage, Context context, Intent intent, boolean silent) {
    // On API 26 and above a channel must be chosen. App-owned channels are picked by whether
    // priority is non-zero; otherwise the channel is named after the sound file without its
    // extension and gets the suffix "priority" when priority is non-zero, for example "chime.mp3"
    // with priority 1 becomes "chimepriority". This applies only if that name is a key of the
    // stored sounds JSON; otherwise channelId stays "".
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      int priority = 0;

      if (pushMessage.data.containsKey("priority")) {
        try {
          priority = Integer.parseInt(pushMessage.data.get("priority"));
        } catch (NumberFormatException e) {
          Logger.info(TAG, "Error parsing notification priority level");
        }
      }

      if (!PrefsStore.isNotificationDotsEnabled(context)) {
        builder.setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);
      }

      String channelId = "";

      if (PrefsStore.isUsingOwnNotificationChannel(context)) {
        channelId =
            priority != 0
                ? PrefsStore.getOwnPriorityChannel(context)
                : PrefsStore.getOwnDefaultChannel(context);
      } else {
        if (pushMessage.sound != null && !pushMessage.sound.equals("")) {
          try {
            if (PrefsStore.getNotificationSounds(context) != null) {
              JSONObject soundsJson = new JSONObject(
                  PrefsStore.getNotificationSounds(context));
              // A sound without '.' makes lastIndexOf return -1, so substring throws, the catch
              // below absorbs it and channelId is unchanged.
              String sound =
                  pushMessage.sound.substring(0, pushMessage.sound.lastIndexOf('.'));

              if (soundsJson.has(sound)) {
                channelId = sound;

                if (priority != 0) {
                  channelId += "priority";
                }
              }
            }
          } catch (JSONException | StringIndexOutOfBoundsException e) {
          }
        }
      }

      builder = NotificationChannelHelper.apply(context, builder, channelId, priority);
    }

    // Re-posting under the same notification id then updates the notification without alerting
    // again.
    builder.setOnlyAlertOnce(true);
    Notification notification = builder.build();

    // The carousel view is attached after build() because it replaces bigContentView on the
    // finished Notification.
    if (pushMessage.data.containsKey("carouselImages")) {
      attachCarouselView(pushMessage, notification, context);
    }

    if (!silent) {
      if ((pushMessage.sound == null) || pushMessage.sound.equals("") || pushMessage
          .sound
          .equals("default")) {
        // default sound
        notification.defaults |= Notification.DEFAULT_SOUND;
      } else if (!pushMessage.sound.equals("silent")) {
        // specified sound
        int extension = pushMessage.sound.lastIndexOf('.');
        String soundParam =
            extension < 0 ? pushMessage.sound : pushMessage.sound.substring(0, extension);
        notification.sound =
            Uri.parse(
                "android.resource://" + context.getPackageName() + "/raw/" + soundParam);
      }
      // silent sets no sound - nothing to add here
    }

    // When the user clears the notification, the broadcast carries the message back to
    // CoreBroadcastReceiver.
    Intent deleteIntent = new Intent(context, CoreBroadcastReceiver.class);
    deleteIntent.setAction("ie.imobile.extremepush.NOTIFICATION_CLEARED");
    deleteIntent.putExtra("ie.imobile.extremepush.GCMIntenService.extras_push_message",
        pushMessage);

    // The same derived code is the notification id, so a later message whose id ends in the same
    // nine digits replaces this one.
    int requestCode;
    if (pushMessage.id.length() >= 9) {
      requestCode =
          Integer.parseInt(pushMessage.id.substring(pushMessage.id.length() - 9));
    } else {
      requestCode = Integer.parseInt(pushMessage.id);
    }

    notification.deleteIntent =
        PendingIntent.getBroadcast(
            context, requestCode, deleteIntent,
            PendingIntent.FLAG_IMMUTABLE);

    NotificationManagerCompat.from(context).notify(requestCode, notification);
  }

  /**
   * Downloads image number index and, in onPostExecute, stores it in the in-memory JSON, then
   * calls itself with index + 1 and that same object. Only the first call reads the file, and the
   * file is written once after the last image.
   */
  private static void downloadCarouselImage(final PushMessage pushMessage,
      final Intent intent, final Context context, final int index, JSONObject json) {
    final JSONObject carousel;

    try {
      if (json == null) {
        carousel =
            readJsonFile(context.getFilesDir().getPath()
                + "ie.imobile.extremepush.CAROUSEL_IMAGES.json");
      } else {
        carousel = json;
      }

      final File file =
          new File(context.getFilesDir().getPath()
              + "ie.imobile.extremepush.CAROUSEL_IMAGES.json");
      if (!file.exists()) {
        file.createNewFile();
      }

      final JSONArray images = new JSONArray(pushMessage.data.get("carouselImages"));
      // Only the first call can fail this test, since recursive calls are made only while i is
      // below the length.
      if (index < images.length()) {
        JSONObject source = images.getJSONObject(index);
        new ImageDownloadTask(source.getString("image")) {
          @Override
          protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The position is reset to 0, so the finished notification opens on the first image.
            carouselIndexes.put(pushMessage.id, 0);
            JSONObject newJson;
            int i = index;

            try {
              if (carousel.has(pushMessage.id)) {
                newJson = carousel.getJSONObject(pushMessage.id);
              } else {
                newJson = new JSONObject();
              }

              // The key is the decimal index; a null result removes the key rather than storing
              // it.
              newJson.put("" + i, result);
              carousel.put(pushMessage.id, newJson);
              // If put throws, i is not advanced and the same index is requested again.
              i++;
            } catch (JSONException e) {
              e.printStackTrace();
            }

            if (i < images.length()) {
              downloadCarouselImage(pushMessage, intent, context, i, carousel);
            } else {
              // The file is opened and written only once, after every image is in, as the whole map
              // for all messages.
              try (FileOutputStream output = new FileOutputStream(file)) {
                output.write(carousel.toString().getBytes());
              } catch (IOException e) {
                e.printStackTrace();
              }

              // Sets the deeplink for the current position, which is 0 here, before the
              // notification is shown.
              PushMessage message = applyCarouselDeeplink(pushMessage);
              showNotification(context, message, intent);
            }
          }
        }.execute();
      } else {
        // An empty images array falls back to a plain notification; the file is left as it was.
        showNotification(context, pushMessage, intent);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns an empty JSONObject when the file is missing or its content cannot be parsed. Lines
   * are joined without separators, which suits the single-line JSON this code writes.
   */
  public static JSONObject readJsonFile(String path) {
    JSONObject result = new JSONObject();
    File file = new File(path);

    if (file.exists()) {
      FileInputStream inStream = null;
      String data = "";

      try {
        inStream = new FileInputStream(file);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inStream));
        String singleLine;
        while ((singleLine = bufferedReader.readLine()) != null) {
          data += singleLine;
        }

      } catch (Exception e) {
        Logger.debug(TAG, "error reading json from file");
      } finally {
        if (inStream != null) {
          try {
            inStream.close();
          } catch (IOException e) {
            // file is essentially clsoed
          }
        }
      }

      try {
        result = new JSONObject(data);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return result;
  }

  /**
   * Rewrites the whole file without this message's entry; the icon string is dropped only when the
   * file held an entry for the id.
   */
  public static void removeCarouselImages(Context context, PushMessage pushMessage) {
    JSONObject carouselImages =
        readJsonFile(context.getFilesDir().getPath()
            + "ie.imobile.extremepush.CAROUSEL_IMAGES.json");

    if (!carouselImages.has(pushMessage.id)) {
      return;
    }

    carouselImages.remove(pushMessage.id);

    try {
      if (carouselBitmaps.containsKey(pushMessage.id)) {
        carouselBitmaps.remove(pushMessage.id);
      }

      FileOutputStream output =
          new FileOutputStream(
              new File(context.getFilesDir().getPath()
                  + "ie.imobile.extremepush.CAROUSEL_IMAGES.json"));
      output.write(carouselImages.toString().getBytes());
      output.close();
    } catch (FileNotFoundException e) {
      Logger.debug(TAG, e.toString());
    } catch (IOException e) {
      Logger.debug(TAG, e.toString());
    }
  }

  /**
   * Decodes the Base64-decoded bytes into a Bitmap and sets it on the given view id.
   */
  private static void setViewBitmap(RemoteViews remoteViews, int resource, byte[] data) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = Bitmap.Config.ALPHA_8;
    remoteViews.setImageViewBitmap(resource, BitmapFactory.decodeByteArray(data, 0, data.length));
  }

  // Hook for adjusting the carousel views; does nothing by default
  public static void prepareViews(Context context, RemoteViews remoteViews,
      PushMessage pushMessage) {
    return;
  }

  /**
   * Applies the same wrap-around as attachCarouselView, using the array length, and copies that
   * image's deeplink into the message. A missing "deeplink" key throws JSONException, which is
   * caught and leaves the message unchanged; the same instance is returned.
   */
  public static PushMessage applyCarouselDeeplink(PushMessage pushMessage) {
    try {
      JSONArray images = new JSONArray(pushMessage.data.get("carouselImages"));
      if (carouselIndexes.containsKey(pushMessage.id)) {
        int index = (Integer) carouselIndexes.get(pushMessage.id);
        if (index < 0) {
          index = images.length() - 1;
        }
        if (index >= images.length()) {
          index = 0;
        }

        pushMessage.deeplink = images.getJSONObject(index).getString("deeplink");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return pushMessage;
  }
}
