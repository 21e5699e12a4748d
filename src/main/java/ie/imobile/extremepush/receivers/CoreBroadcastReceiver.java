/*
 * Handles the broadcast sent when a notification is dismissed. It takes the serialized message
 * from the intent and passes it to LinkHandler, so that message's stored carousel images are
 * removed.
 */
package ie.imobile.extremepush.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import model.PushMessage;
import notify.LinkHandler;

/** Receives each notification's delete intent and drops that message's carousel images. */
public class CoreBroadcastReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if ("ie.imobile.extremepush.NOTIFICATION_CLEARED".equals(intent.getAction())) {
      PushMessage pushMessage = (PushMessage) intent.getSerializableExtra(
          "ie.imobile.extremepush.GCMIntenService.extras_push_message");
      // A clear intent without the message extra is ignored.
      if (pushMessage != null) {
        LinkHandler.removeCarouselImages(context, pushMessage);
      }
    }
  }
}
