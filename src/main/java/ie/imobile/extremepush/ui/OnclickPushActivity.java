/*
 * A screen with no UI that only routes a tap and then finishes. A non-empty deeplink in the
 * message goes to LinkHandler; otherwise an app screen is started with the same extras.
 */
package ie.imobile.extremepush.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import model.PushMessage;
import notify.LinkHandler;
import notify.PrefsStore;

/**
 * Started by a notification or one of its buttons: opens the message's deeplink, or else the app
 * with the notification's extras, then finishes.
 */
public class OnclickPushActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PushMessage pushMessage = (PushMessage) getIntent().getSerializableExtra(
        "ie.imobile.extremepush.GCMIntenService.extras_push_message");

    if (pushMessage != null && !TextUtils.isEmpty(pushMessage.deeplink)) {
      LinkHandler.handleDeeplink(this, pushMessage.deeplink);
    } else {
      // The stored notification activity is tried first, then the stored main activity, then the
      // package's launch intent. The launch intent can be null, and then nothing is started.
      String activityName = PrefsStore.getNotificationActivity(this);
      if (activityName == null) {
        activityName = PrefsStore.getMainActivity(this);
      }

      Intent openIntent = activityName != null
          ? new Intent().setClassName(this, activityName)
          : getPackageManager().getLaunchIntentForPackage(getPackageName());

      if (openIntent != null) {
        // Copies every extra of the tap intent, including the message, onto the opened screen's
        // intent.
        openIntent.putExtras(getIntent());
        startActivity(openIntent);
      }
    }

    finish();
  }
}
