package notify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import model.PushMessage;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import push.connector.PushConnector;

/** Each test starts as a new process would: no store open, no connector, no pending images. */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricTestBase {
  /** An app's own screen, as saveMainActivity records it. */
  public static class MainActivity extends Activity {}

  protected Application app;
  private HttpServer server;

  @Before
  public void resetProcessState() {
    app = RuntimeEnvironment.getApplication();
    // Statics persist between tests in the same sandbox, so each one is reset to its
    // start-of-process value.
    ReflectionHelpers.setStaticField(PrefsStore.class, "prefs", null);
    // Encryption is on unless a test turns it off.
    ReflectionHelpers.setStaticField(PrefsStore.class, "useEncryption", true);
    PushConnector.instance = null;
    PushConnector.appContext = null;
    // Null, as before any image push.
    LinkHandler.pendingNotifications = null;
    LinkHandler.carouselIndexes.clear();
    LinkHandler.carouselBitmaps.clear();
  }

  @After
  public void stopServer() {
    if (server != null) {
      // Frees the port; 0 means stop without waiting.
      server.stop(0);
    }
  }

  /** Serves a PNG of n by n pixels at /n, and other names as text, on 127.0.0.1; returns the base URL. */
  protected String serveImages() throws Exception {
    // Port 0 picks a free port, which is read back below.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String name = exchange.getRequestURI().getPath().substring(1);
      ByteArrayOutputStream content = new ByteArrayOutputStream();
      // Digits give a square PNG of that size; any other name is sent as text, which decodes to no
      // image.
      if (name.matches("\\d+")) {
        int size = Integer.parseInt(name);
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            .compress(Bitmap.CompressFormat.PNG, 100, content);
      } else {
        content.write(name.getBytes());
      }
      // The length is known up front, so the body is sent with a fixed length.
      exchange.sendResponseHeaders(200, content.size());
      try (OutputStream body = exchange.getResponseBody()) {
        content.writeTo(body);
      }
    });
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  /** Runs the main looper until the condition holds, as background downloads finish. */
  protected static void await(BooleanSupplier condition) throws InterruptedException {
    // Fails after 10 s instead of hanging.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      // Runs posted callbacks, such as download results, on the paused main looper.
      shadowOf(Looper.getMainLooper()).idle();
      // Gives the background threads time to progress.
      Thread.sleep(10);
    }
  }

  protected static PushMessage push(String id, String title, String message) {
    PushMessage pushMessage = new PushMessage();
    pushMessage.id = id;
    pushMessage.title = title;
    pushMessage.message = message;
    return pushMessage;
  }

  /** Writes an entry straight into the store file, as the server responses that set it would. */
  protected void storeEntry(String file, String key, Object value) {
    android.content.SharedPreferences.Editor editor =
        app.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
    // Longs stay longs so timestamp reads work; any other value is cast to String and throws if it
    // is not one.
    if (value instanceof Long) {
      editor.putLong(key, (Long) value);
    } else {
      editor.putString(key, (String) value);
    }
    editor.commit();
  }
}
