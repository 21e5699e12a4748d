/*
 * Builds its single view in code on each create. Stored inbox HTML is rendered in a WebView;
 * otherwise a TextView shows the stored unavailable message.
 */
package ie.imobile.extremepush.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import notify.PrefsStore;

/** The inbox screen: the stored inbox page, or the unavailable message when none is stored. */
public class InboxActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String html = PrefsStore.getInboxHtml(this);

    // TextUtils.isEmpty treats null and an empty string alike, so both show the fallback text.
    if (TextUtils.isEmpty(html)) {
      TextView textView = new TextView(this);
      textView.setText(PrefsStore.getInboxUnavailableMessage(this));
      setContentView(textView);
    } else {
      WebView webView = new WebView(this);
      // With a null base URL, the page is rendered straight from the string as UTF-8 HTML.
      webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
      setContentView(webView);
    }
  }
}
