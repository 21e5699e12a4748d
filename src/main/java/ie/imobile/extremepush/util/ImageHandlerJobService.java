/*
 * Runs as a job whose id keys a PendingNotification in LinkHandler's shared map. Removing the
 * entry claims it, so a second start with the same id returns false. The three downloads run side
 * by side and share a countdown. The last one to finish applies the decoded bitmaps, reposts
 * through LinkHandler.postNotification and reports the job finished.
 */
package ie.imobile.extremepush.util;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.core.app.NotificationCompat;

import model.PushMessage;
import notify.LinkHandler;
import notify.PendingNotification;

/**
 * Finishes a notification that LinkHandler.buildNotification left waiting for its images: downloads
 * the large icon, the big picture and the wearable background, then posts it again in place of the
 * one already shown.
 */
public class ImageHandlerJobService extends JobService {

  @Override
  public boolean onStartJob(final JobParameters params) {
    final PendingNotification pending = LinkHandler.pendingNotifications == null
        ? null : (PendingNotification) LinkHandler.pendingNotifications.remove(params.getJobId());

    if (pending == null) {
      return false;
    }

    PushMessage pushMessage = pending.pushMessage;
    final String[] urls = {pushMessage.imageUrl, pushMessage.largeImageUrl,
        pushMessage.data.get("wearBackground")};
    final Bitmap[] images = new Bitmap[urls.length];
    // A one-element array, so the anonymous callbacks can decrement the shared count.
    final int[] remaining = {urls.length};

    for (int i = 0; i < urls.length; i++) {
      final int index = i;
      new LinkHandler.ImageDownloadTask(urls[i]) {
        @Override
        protected void onPostExecute(String result) {
          // A failed download leaves its slot null but still counts down, so one bad URL does not
          // hold back the rest. Content that decodes to no image also stays null and is skipped
          // later.
          if (result != null) {
            byte[] bytes = Base64.decode(result, Base64.NO_WRAP);
            images[index] = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
          }
          if (--remaining[0] == 0) {
            finishNotification(params, pending, images);
          }
        }
      }.execute();
    }

    // Returning true keeps the job open until jobFinished runs after the third callback.
    return true;
  }

  private void finishNotification(JobParameters params, PendingNotification pending,
      Bitmap[] images) {
    NotificationCompat.Builder builder = pending.builder;

    if (images[0] != null) {
      builder.setLargeIcon(images[0]);
    }
    if (images[1] != null) {
      builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(images[1]));
    }
    if (images[2] != null) {
      builder.extend(new NotificationCompat.WearableExtender().setBackground(images[2]));
    }

    LinkHandler.postNotification(builder, pending.pushMessage, this, pending.intent,
        pending.silent);
    jobFinished(params, false);
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    // Returning false tells the system not to reschedule a stopped job.
    return false;
  }
}
