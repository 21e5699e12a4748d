/*
 * Checks PrefsStore over its plain and encrypted preference files. It covers defaults before any
 * write, moving entries between the files, id gating of inbox messages, inbox staleness, and the
 * recorded main activity.
 */
package notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import ie.imobile.extremepush.ui.InboxActivity;
import ie.imobile.extremepush.ui.OnclickPushActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import push.connector.PushConnector;

public class PrefsStoreTest extends RobolectricTestBase {

  /**
   * Opens a store file directly, bypassing PrefsStore, to check where entries actually landed.
   */
  private SharedPreferences file(String name) {
    return app.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  @Test
  public void typedSettingsReturnDefaultsThenSetValues() {
    assertTrue(PrefsStore.isInappEnabled(app));
    assertEquals(500.0f, PrefsStore.getLocationDistance(app), 0f);
    assertEquals("", PrefsStore.getSenderId(app));
    PrefsStore.setInappEnabled(false, app);
    PrefsStore.setLocationDistance(20f, app);
    PrefsStore.setFallbackSenderId("fallback", app);
    assertFalse(PrefsStore.isInappEnabled(app));
    assertEquals(20f, PrefsStore.getLocationDistance(app), 0f);
    assertEquals("fallback", PrefsStore.getSenderId(app));

    // Setting "seven" after "7" still leaves a badge of 7.
    PrefsStore.setInboxBadge("7", app);
    PrefsStore.setInboxBadge("seven", app);
    assertEquals(7, PrefsStore.getInboxBadge(app));
  }

  @Test
  public void withoutStoreGettersReturnDefaults() {
    // A null context still yields the defaults.
    assertFalse(PrefsStore.isEncryptedMessagesEnabled(null));
    assertTrue(PrefsStore.isInappEnabled(null));
    assertFalse(PrefsStore.isInboxStale(null));
  }

  @Test
  public void plainEntriesMoveOnceIntoTheEncryptedStore() {
    // Entries of three types in the plain file are read through, moved to the encrypted file and
    // deleted from the plain one.
    file("gcmlib_pref").edit().putString("SHARED_ICON", "icon").putInt("SHARED_INBOX_BADGE", 3)
        .putStringSet("ibeacon_uuids", new TreeSet<>(Arrays.asList("u1", "u2"))).commit();

    assertEquals("icon", PrefsStore.getIcon(app));
    assertEquals(3, PrefsStore.getInboxBadge(app));
    assertEquals(Arrays.asList("u1", "u2"), new ArrayList<>(PrefsStore.getIbeaconUuids(app)));
    assertTrue(file("gcmlib_pref").getAll().isEmpty());
    assertEquals("icon", file("gcmlib_pref_encrypted").getString("SHARED_ICON", null));

    // Clearing the cached store acts as a restart. A later plain entry is not moved again and does
    // not replace the stored icon.
    ReflectionHelpers.setStaticField(PrefsStore.class, "prefs", null);
    file("gcmlib_pref").edit().putString("SHARED_ICON", "later").commit();
    assertEquals("icon", PrefsStore.getIcon(app));
  }

  @Test
  public void turningEncryptionOffMovesEntriesBackToPlain() {
    file("gcmlib_pref_encrypted").edit().putString("SHARED_ICON", "icon").commit();

    PrefsStore.setEncryptedPref(false, app);

    assertEquals("icon", PrefsStore.getIcon(app));
    assertFalse(PrefsStore.isEncryptedPref(app));
    assertEquals("icon", file("gcmlib_pref").getString("SHARED_ICON", null));
    assertTrue(file("gcmlib_pref_encrypted").getAll().isEmpty());
  }

  @Test
  public void idsAreStoredThroughTheConnectorContextAndGateInboxMessages() {
    // Before the connector is initialized, the user id is not stored and reads back empty.
    PrefsStore.storeUserId(null, "user");
    assertEquals("", PrefsStore.getUserId(app));

    PushConnector.initializeFromContext(app);
    PrefsStore.storeUserId(null, "user");
    PrefsStore.storeCurrentId(null, "user");
    PrefsStore.setInboxMessages("first", app);
    assertEquals("user", PrefsStore.getUserId(app));
    assertEquals("first", PrefsStore.getInboxMessages(app));

    // After the current id changes from the user id, a new inbox write is ignored and "first"
    // stays.
    PrefsStore.storeCurrentId(null, "other");
    PrefsStore.setInboxMessages("second", app);
    assertEquals("first", PrefsStore.getInboxMessages(app));
  }

  @Test
  public void inboxIsStaleAfterTheIntervalInSecondsOrWhenDatedAhead() {
    // Times are in seconds against the 3600-second interval. An entry 60 seconds old is fresh, one
    // 3601 seconds old is stale, and one 600 seconds ahead is also stale. Having no entry counts
    // as stale too.
    long now = System.currentTimeMillis() / 1000;
    assertTrue(PrefsStore.isInboxStale(app));
    storeEntry("gcmlib_pref_encrypted", "SHARED_INBOX_LAST_UPDATED", now - 60);
    assertFalse(PrefsStore.isInboxStale(app));
    storeEntry("gcmlib_pref_encrypted", "SHARED_INBOX_LAST_UPDATED", now - 3601);
    assertTrue(PrefsStore.isInboxStale(app));
    storeEntry("gcmlib_pref_encrypted", "SHARED_INBOX_LAST_UPDATED", now + 600);
    assertTrue(PrefsStore.isInboxStale(app));
  }

  @Test
  public void saveMainActivitySkipsTheLibraryScreens() {
    // The library's inbox and tap screens and a non-activity context are not recorded, but a host
    // activity is stored by class name.
    PrefsStore.saveMainActivity(Robolectric.buildActivity(InboxActivity.class).get());
    PrefsStore.saveMainActivity(Robolectric.buildActivity(OnclickPushActivity.class).get());
    PrefsStore.saveMainActivity(app);
    assertNull(PrefsStore.getMainActivity(app));

    PrefsStore.saveMainActivity(Robolectric.buildActivity(MainActivity.class).get());
    assertEquals(MainActivity.class.getName(), PrefsStore.getMainActivity(app));
  }

  @Test
  public void beaconUuidsComeBackSorted() {
    // The TreeSet given iterates as C, a, b, yet the stored set reads back as a, b, C, so the
    // expected order ignores case.
    PrefsStore.setIbeaconUuids(new TreeSet<>(Arrays.asList("b", "C", "a")), app);
    assertEquals(Arrays.asList("a", "b", "C"), new ArrayList<>(PrefsStore.getIbeaconUuids(app)));
  }
}
