/*
 * Keeps the push library's settings, identifiers and cached server data in one Android
 * SharedPreferences store, reached only through static getters and setters that all go through
 * getPrefs. The first access opens either an EncryptedSharedPreferences file protected by a
 * Keystore master key or the plain private file, depending on useEncryption at that moment, and
 * caches it in a static field for the rest of the process. Once per install, the same first open
 * moves every entry across from the other file. Setters call isPrefsAvailable and then write one
 * key through a fresh editor with apply. Reads go through five typed helpers that return the
 * caller's default whenever the store cannot be opened or the read throws, and the first
 * GeneralSecurityException in any of them wipes the store and re-initialises PushConnector.
 */
package notify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;
import config.Defaults;
import ie.imobile.extremepush.ui.InboxActivity;
import ie.imobile.extremepush.ui.OnclickPushActivity;
import push.connector.PushConnector;

import java.security.GeneralSecurityException;
import java.text.Collator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Abstract and made only of static members, so it is never instantiated. Every field below is
 * process-wide state shared by all callers, and the open store in particular is created once and
 * then reused by every method.
 */
public abstract class PrefsStore {
    /**
     * Log tag passed to Logger for every warning and error this class reports.
     */
    private static final String TAG = "r";

    /**
     * Plain private file, used when encryption is off, and the source or destination of the
     * one-time migrations.
     */
    private static final String PREFS_NAME = "gcmlib_pref";
    /**
     * Encrypted file name; getPrefs and migrateFromEncryptedPrefs both open it with the same key
     * and value schemes, and those must stay matched for existing entries to be readable.
     */
    private static final String PREFS_NAME_ENCRYPTED = "gcmlib_pref_encrypted";

    /**
     * Each KEY_ value is the literal key under which data is persisted on disk. Renaming a
     * constant is harmless, but changing its string orphans whatever was saved under the old key
     * on devices that already have data.
     */
    private static final String KEY_SENDER_ID = "sender_id";
    private static final String KEY_FALLBACK_SENDER_ID = "fallback_sender_id";
    private static final String KEY_GCM_ENABLED = "gcm_enabled";
    private static final String KEY_REGISTRATION_IID = "registration_iid";
    private static final String KEY_MAIN_ACTIVITY = "main_activity";
    private static final String KEY_NOTIFICATION_ACTIVITY = "SHARED_NOTIFICATION_ACTIVITY";
    private static final String KEY_NOTIFICATION_CHANNEL_NAME = "SHARED_NOTIFICATION_CHANNEL_NAME";
    private static final String KEY_NOTIFICATION_REQUESTED = "SHARED_NOTIFICATION_REQUESTED";
    private static final String KEY_LAST_PUSH_ID = "last_push_id";
    private static final String KEY_LAST_NOTIFICATION_PUSH_ID = "last_notification_push_id";
    private static final String KEY_INAPP_ENABLED = "inapp_enabled";
    private static final String KEY_GEO_ENABLED = "geo_enabled";
    private static final String KEY_BEACON_ENABLED = "beacon_enabled";
    private static final String KEY_LOW_POWER_BEACONS = "low_power_beacons";
    private static final String KEY_LOW_POWER_GEO = "low_power_geo";
    private static final String KEY_SERVER_URL = "server_url";
    private static final String KEY_SHARED_LATITUDE = "shared_location_latitude";
    private static final String KEY_SHARED_LONGITUDE = "shared_location_longitude";
    private static final String KEY_OLD_LOCATIONS = "old_locations";
    private static final String KEY_PROMPT_TURN_LOCATION = "prompt_turn_location";
    private static final String KEY_SERVER_APP_KEY = "server_app_key";
    private static final String KEY_SERVER_DEVICE_ID = "server_device_id";
    private static final String KEY_LOG_INTENTS_ENABLED = "shared_log_intents_enabled";
    private static final String KEY_LOGS_ENABLED = "shared_logs_enabled";
    private static final String KEY_ADMIN_LOGS_ENABLED = "shared_admin_logs_enabled";
    private static final String KEY_ACTIVITY_STATE = "activity_state";
    private static final String KEY_LOCATION_DISTANCE = "location_distance";
    private static final String KEY_LOCATION_CHECK_TIMEOUT = "location_check_timeout";
    private static final String KEY_LOCATION_UPDATE_TIMEOUT = "location_update_timeout";
    /**
     * Keys may contain spaces; SharedPreferences treats them as ordinary string keys, so these
     * must be copied exactly when reused elsewhere.
     */
    private static final String KEY_COUNTRY_UUID = "country uuid";
    private static final String KEY_CURRENT_DEVICE_LATITUDE = "current device latitude";
    private static final String KEY_IBEACON_UUIDS = "ibeacon_uuids";

    private static final String KEY_SHARED_AUTH_TOKEN = "shared_auth_token";
    private static final String KEY_SHARED_EXTERNAL_ID = "SHARED_EXTERNAL_ID";
    private static final String KEY_SHARED_CURRENT_ID = "SHARED_CURRENT_ID";
    private static final String KEY_SHARED_TEMP_ID = "SHARED_TEMP_ID";
    private static final String KEY_SHARED_USER_ID = "SHARED_USER_ID";
    private static final String KEY_SHARED_ADID = "SHARED_ADID";

    private static final String KEY_SHARED_ICON = "SHARED_ICON";
    private static final String KEY_SHARED_REFERRER = "SHARED_REFERRER";
    private static final String KEY_SHARED_USERAGENT = "SHARED_USERAGENT";

    private static final String KEY_SHARED_PROPERTY_DEVICE_KEY = "SHARED_PROPERTY_DEVICE_KEY";
    private static final String KEY_SHARED_PROPERTY_APP_VERSION = "SHARED_PROPERTY_APP_VERSION";
    private static final String KEY_SHARED_PROPERTY_TAG_BATCHING = "SHARED_PROPERTY_TAG_BATCHING";
    private static final String KEY_SHARED_PROPERTY_IMP_BATCHING = "SHARED_PROPERTY_IMP_BATCHING";

    private static final String KEY_SHARED_START_SESSION_ENABLED = "SHARED_START_SESSION_ENABLED";
    private static final String KEY_SHARED_START_FOREGROUND_SESSION_ENABLED = "SHARED_START_FOREGROUND_SESSION_ENABLED";
    private static final String KEY_SHARED_IMMEDIATE_PUSH_PROCESSING = "SHARED_IMMEDIATE_PUSH_PROCESSING";
    private static final String KEY_SHARED_DEBUG_ENABLED = "SHARED_DEBUG_ENABLED";
    private static final String KEY_SHARED_FILE_LOGS_ENABLED = "SHARED_FILE_LOGS_ENABLED";
    private static final String KEY_SHARED_NOTIFICATION_SOUNDS = "SHARED_NOTIFICATION_SOUNDS";
    private static final String KEY_SHARED_NOTIFICATION_DOTS_ENABLED = "SHARED_NOTIFICATION_DOTS_ENABLED";
    private static final String KEY_SHARED_PUSH_PUBLIC = "SHARED_PUSH_PUBLIC";
    private static final String KEY_SHARED_PUSH_PRIVATE = "SHARED_PUSH_PRIVATE";

    private static final String KEY_SHARED_SHOW_FOREGROUND_NOTIFICATIONS = "SHARED_SHOW_FOREGROUND_NOTIFICATIONS";

    private static final String KEY_SHARED_WEAR_NOTIFICATION_BACKGROUND = "SHARED_WEAR_NOTIFICATION_BACKGROUND";
    private static final String KEY_SHARED_NOTIFICATION_DEFAULT_ACTIVITY = "shared_notification_default_activity";
    private static final String KEY_SHARED_FALLBACK_LOCATIONS = "SHARED_FALLBACK_LOCATIONS";

    private static final String KEY_SHARED_SUBSCRIPTION_STATUS = "SHARED_SUBSCRIPTION_STATUS";
    private static final String KEY_SHARED_ENABLE_DELIVERY_RECEIPTS = "SHARED_ENABLE_DELIVERY_RECEIPTS";
    private static final String KEY_SHARED_ENABLE_DELIVERY_RECEIPTS_CUSTOM = "SHARED_ENABLE_DELIVERY_RECEIPTS_CUSTOM";

    private static final String KEY_SHARED_INBOX_ENABLED = "SHARED_INBOX_ENABLED";
    private static final String KEY_SHARED_INBOX_FULLSCREEN = "SHARED_INBOX_FULLSCREEN";
    private static final String KEY_SHARED_INBOX_ICON = "SHARED_INBOX_ICON";
    private static final String KEY_SHARED_INBOX_UNAVAILABLE_MESSAGE = "SHARED_INBOX_UNAVAILABLE_MESSAGE";
    private static final String KEY_SHARED_INBOX_BADGE = "SHARED_INBOX_BADGE";
    private static final String KEY_SHARED_INBOX_BADGE_ENABLED = "SHARED_INBOX_BADGE_ENABLED";
    private static final String KEY_SHARED_INBOX_BADGE_BACKGROUND = "SHARED_INBOX_BADGE_BACKGROUND";
    private static final String KEY_SHARED_INBOX_BADGE_FOREGROUND = "SHARED_INBOX_BADGE_FOREGROUND";
    private static final String KEY_SHARED_INBOX_LAST_UPDATED = "SHARED_INBOX_LAST_UPDATED";
    private static final String KEY_SHARED_INBOX_INVALIDATION_INTERVAL = "SHARED_INBOX_INVALIDATION_INTERVAL";
    private static final String KEY_SHARED_INBOX_MESSAGES = "SHARED_INBOX_MESSAGES";
    private static final String KEY_SHARED_INBOX_HTML = "SHARED_INBOX_HTML";
    private static final String KEY_SHARED_INBOX_URL = "SHARED_INBOX_URL";
    private static final String KEY_SHARED_ENCRYPTED_MESSAGES_ENABLED = "SHARED_ENCRYPTED_MESSAGES_ENABLED";
    private static final String KEY_SHARED_ATTRIBUTIONS_ENABLED = "SHARED_ATTRIBUTIONS_ENABLED";

    private static final String KEY_SHARED_OWN_DEFAULT_CHANNEL = "SHARED_OWN_DEFAULT_CHANNEL";
    private static final String KEY_SHARED_OWN_PRIORITY_CHANNEL = "SHARED_OWN_PRIORITY_CHANNEL";
    private static final String KEY_SHARED_USING_OWN_NOTIFICATION_CHANNEL = "SHARED_USING_OWN_NOTIFICATION_CHANNEL";

    private static final String KEY_SHARED_BEACON_BACKGROUND_SCAN = "SHARED_BEACON_BACKGROUND_SCAN";
    private static final String KEY_SHARED_BEACON_BACKGROUND_TIMEOUT = "SHARED_BEACON_BACKGROUND_TIMEOUT";
    private static final String KEY_SHARED_BEACON_FOREGROUND_SCAN = "SHARED_BEACON_FOREGROUND_SCAN";
    private static final String KEY_SHARED_BEACON_FOREGROUND_TIMEOUT = "SHARED_BEACON_FOREGROUND_TIMEOUT";
    private static final String KEY_SHARED_BEACON_SCAN_INTERVAL = "SHARED_BEACON_SCAN_INTERVAL";
    private static final String KEY_SHARED_BEACON_SCAN_TIME = "SHARED_BEACON_SCAN_TIME";
    private static final String KEY_SHARED_BEACON_EXIT_DELAY = "SHARED_BEACON_EXIT_DELAY";
    private static final String KEY_SHARED_REQUEST_PERMISSIONS = "SHARED_REQUEST_PERMISSIONS";

    private static final String KEY_SHARED_DEFAULT_BEACON_XMPP = "SHARED_DEFAULT_BEACON_XMPP";
    private static final String KEY_SHARED_DEFAULT_GEO_XMPP = "SHARED_DEFAULT_GEO_XMPP";

    private static final String KEY_SHARED_IMP_STORE_LIMIT = "SHARED_IMP_STORE_LIMIT";
    private static final String KEY_SHARED_TAG_STORE_LIMIT = "SHARED_TAG_STORE_LIMIT";
    private static final String KEY_SHARED_SESSION_STORE_LIMIT = "SHARED_SESSION_STORE_LIMIT";

    /**
     * Written only on the encrypted branch of getPrefs, where it becomes the encrypted file name;
     * the plain branch leaves it unchanged.
     */
    private static String prefsFileName = "";
    /**
     * Cached Keystore alias filled by getMasterKey; once non-null it is returned without calling
     * MasterKeys again.
     */
    private static String masterKey = null;
    /**
     * Counts failed getOrCreate attempts for the whole process and is only ever incremented. After
     * the third failure each later getMasterKey call still makes one attempt, but a failure there
     * no longer recurses.
     */
    private static int keyRetryCount = 0;
    /**
     * The open store. It is assigned only inside getPrefs while still null and is never replaced
     * afterwards, so a later change to useEncryption does not switch files in this process.
     */
    private static SharedPreferences prefs = null;
    /**
     * Editor of the open store, created in getPrefs and used only by copyEntries during migration;
     * every setter creates its own local editor instead.
     */
    private static SharedPreferences.Editor editor;
    /**
     * One-shot switch shared by all five typed getters. The first GeneralSecurityException in any
     * of them clears it and triggers resetPrefs, and every later one just returns the default.
     */
    private static boolean retryOnSecurityError = true;

    /**
     * Decides the file only at the moment getPrefs first opens the store; setEncryptedPref updates
     * it.
     */
    private static boolean useEncryption = true;
    /**
     * Persisted copy of the encryption choice, kept inside whichever file is open at the time it
     * is written.
     */
    private static final String KEY_ENCRYPTED_PREF = "SHARED_ENCRYPTED_PREF";
    /**
     * Set once the plain entries have been moved into the encrypted file; getPrefs checks it on
     * every first open in encrypted mode.
     */
    private static final String KEY_MIGRATION_ENCRYPTION_DONE = "SHARED_MIGRATION_ENCRYPTION_DONE";
    /**
     * Counterpart of the flag above for the move from the encrypted file back into the plain one.
     */
    private static final String KEY_REVERT_ENCRYPTION_DONE = "SHARED_REVERT_ENCRYPTION_DONE";
    /**
     * Held in memory only, so it is null after a process restart until setLaunchIntent is called
     * again.
     */
    private static Intent launchIntent;

    /**
     * Default text returned by getInboxUnavailableMessage when no message has been stored or the
     * store is unavailable.
     */
    private static final String INBOX_MESSAGE = "Not available. Please re-open app when Internet access is restored.";

    /**
     * Lazily opens and caches the store; when prefs is already set it is returned at once and
     * useEncryption is not consulted. If EncryptedSharedPreferences.create throws, the error is
     * logged, prefs stays null and null is returned, so the next call tries to open the file
     * again.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            if (useEncryption) {
                prefsFileName = PREFS_NAME_ENCRYPTED;
                try {
                    // AES256_SIV encrypts keys deterministically so that a given key can still be
                    // looked up, and AES256_GCM encrypts the values. The master key alias comes
                    // from getMasterKey and is also kept in masterKey.
                    prefs = EncryptedSharedPreferences.create(
                            prefsFileName,
                            masterKey = getMasterKey(),
                            context,
                            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
                    // prefs and editor are assigned before the migration check on purpose:
                    // isMigrationEncryptionDone and setMigrationEncryptionDone go through
                    // isPrefsAvailable, which re-enters getPrefs, and with prefs already non-null
                    // that inner call returns straight away instead of recursing into another
                    // open.
                    editor = prefs.edit();

                    // one-time move of the plain preferences into the encrypted file
                    if (!isMigrationEncryptionDone(context)) {
                        // The flag is written before the copy, so if copying throws partway the
                        // catch below logs the error and the copy is not attempted again on later
                        // opens. The flag lives in the encrypted file, which is also the copy's
                        // destination.
                        setMigrationEncryptionDone(true, context);
                        // Moves every plain entry into the encrypted file and removes it from the
                        // plain one, so afterwards the plain file holds nothing.
                        migrateFromPlainPrefs(context);
                    }
                } catch (Exception e) {
                    // If create itself failed, prefs is still null and isPrefsAvailable reports
                    // the store as unavailable, so every getter returns its default. If the
                    // failure came later, during migration, prefs is already set and remains
                    // usable.
                    Logger.error(TAG, e.toString());
                }
            } else {
                // Private mode limits the file to this app's user id; the plain branch has no
                // master key to obtain.
                prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                // As in the encrypted branch, prefs and editor are set first so the flag calls
                // below re-enter getPrefs and find the store already open.
                editor = prefs.edit();
                // one-time move back from the encrypted file into the plain preferences
                if (!isRevertEncryptionDone(context)) {
                    // The flag is set before copying, so the move from the encrypted file runs at
                    // most once for this direction, even if it fails.
                    setRevertEncryptionDone(true, context);
                    migrateFromEncryptedPrefs(context);
                }
            }
        }

        return prefs;
    }

    /**
     * Opens the encrypted file with the same name and schemes as getPrefs and moves its entries
     * into the plain store already held in prefs. Any failure, including one from getMasterKey or
     * create, is logged as a warning, and the plain store keeps whatever it already had.
     */
    private static void migrateFromEncryptedPrefs(Context context) {
        try {
            SharedPreferences encryptedSharedPreferences = EncryptedSharedPreferences.create(
                    PREFS_NAME_ENCRYPTED,
                    masterKey = getMasterKey(),
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            Map<String, ?> map = encryptedSharedPreferences.getAll();
            // An empty encrypted file, for example one that never held data, skips the copy
            // entirely.
            if (!map.isEmpty()) {
                copyEntries(encryptedSharedPreferences, prefs);
            }
        } catch (Exception e) {
            Logger.warn(TAG, e.toString());
        }
    }

    /**
     * Reads the plain private file and moves each entry into the encrypted store held in prefs. It
     * is called only from getPrefs after prefs has been set, because copyEntries writes through
     * the static editor.
     */
    private static void migrateFromPlainPrefs(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Map<String, ?> map = sharedPreferences.getAll();

        if (!map.isEmpty()) {
            copyEntries(sharedPreferences, prefs);
        }
    }

    // moves every entry through the shared editor and removes it from the source
    private static void copyEntries(SharedPreferences from, SharedPreferences to) {
        // Writes go through the static editor created in getPrefs, so entries land in the store
        // held in prefs. Each entry is applied and removed one key at a time, so a failure midway
        // leaves the rest in the source.
        for (Map.Entry<String, ?> entry : from.getAll().entrySet()) {
            // Entries with a null key or value are skipped and stay in the source.
            if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                String key = entry.getKey();
                Object value = entry.getValue();

                // Each supported type is written with its matching put method so it keeps its type
                // in the destination; a typed getter later reading it with a different type would
                // throw ClassCastException.
                if (value instanceof Integer) {
                    editor.putInt(key, (int) value).apply();
                    from.edit().remove(key).apply();
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (boolean) value).apply();
                    from.edit().remove(key).apply();
                } else if (value instanceof Long) {
                    editor.putLong(key, (long) value).apply();
                    from.edit().remove(key).apply();
                } else if (value instanceof Float) {
                    editor.putFloat(key, (float) value).apply();
                    from.edit().remove(key).apply();
                } else if (value instanceof Set) {
                    // Sets are cast to string sets, the only set type SharedPreferences stores.
                    editor.putStringSet(key, (Set<String>) value).apply();
                    from.edit().remove(key).apply();
                } else {
                    // Any other value is cast to String, the one remaining type SharedPreferences
                    // can hold.
                    editor.putString(key, (String) value).apply();
                    from.edit().remove(key).apply();
                }
            }
        }
    }

    // up to three attempts to obtain the master key alias
    public static String getMasterKey() {
        // A cached alias is returned at once. On failure, keyRetryCount rises and the method calls
        // itself, so the first and second failures retry and the third gives up. Example: two
        // failures then a success leave keyRetryCount at 2 and cache the alias; three failures
        // leave it at 3 and return null.
        if (masterKey == null) {
            try {
                // Creates the AES-256 GCM master key in the Android Keystore if it is absent and
                // returns its alias.
                masterKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            } catch (Exception e) {
                if (++keyRetryCount < 3) {
                    masterKey = getMasterKey();
                } else {
                    masterKey = null;
                }
            }
        }

        return masterKey;
    }

    /**
     * Returns a fresh TreeSet ordered by the default locale's Collator, so the caller can change
     * it freely without touching the set SharedPreferences returns, which must not be modified.
     * When the store is unavailable, the result is an empty set rather than null.
     */
    public static TreeSet getIbeaconUuids(Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            TreeSet<String> returnValue = new TreeSet<>(Collator.getInstance());
            // The default set is used only when the key is absent; its ordering does not matter
            // because its contents are copied into returnValue.
            Set<String> uuids = prefs.getStringSet(KEY_IBEACON_UUIDS, new TreeSet<>(Collator.getInstance()));
            returnValue.addAll(uuids);
            return returnValue;
        }

        return new TreeSet<>(Collator.getInstance());
    }

    /**
     * The raw TreeSet is stored as a string set, so its elements must be strings. Ordering is not
     * part of what is stored, which is why getIbeaconUuids sorts again on every read.
     */
    public static void setIbeaconUuids(TreeSet uuids, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet(KEY_IBEACON_UUIDS, uuids);
            editor.apply();
        }
    }

    // subscription status
    public static void setSubscriptionStatus(String status, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SHARED_SUBSCRIPTION_STATUS, status);
            editor.apply();
        }
    }

    /**
     * Reads as "1" when nothing has been stored or the store is unavailable.
     */
    public static String getSubscriptionStatus(Context context) {
        return getStringPref(context, KEY_SHARED_SUBSCRIPTION_STATUS, "1");
    }

    /**
     * Sets the admin flag that isAnyLogsEnabled combines with the regular logs flag.
     */
    public static void setAdmLogsEnabled(boolean logsEnabled, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_ADMIN_LOGS_ENABLED, logsEnabled);
            editor.apply();
        }
    }

    /**
     * True if either flag is set. Both default to false, so with neither stored, or with the store
     * unavailable, the result is false.
     */
    public static boolean isAnyLogsEnabled(Context context) {
        return getBooleanPref(context, KEY_ADMIN_LOGS_ENABLED, false)
                || getBooleanPref(context, KEY_LOGS_ENABLED, false);
    }

    public static void setLogsEnabled(boolean logsEnabled, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_LOGS_ENABLED, logsEnabled);
            editor.apply();
        }
    }

    public static void setLogIntentsEnabled(boolean logIntentsEnabled, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_LOG_INTENTS_ENABLED, logIntentsEnabled);
            editor.apply();
        }
    }

    public static boolean isLogIntentsEnabled(Context context) {
        return getBooleanPref(context, KEY_LOG_INTENTS_ENABLED, false);
    }

    /**
     * Takes the context first and the id second, unlike most setters here; swapping arguments of
     * the same type would not be caught by the compiler.
     */
    public static void setServerDeviceId(Context context, String id) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SERVER_DEVICE_ID, id);
            editor.apply();
        }
    }

    /**
     * Returns null when unset, whereas getServerDeviceIdOrEmpty reads the same key and returns an
     * empty string in that case.
     */
    public static String getServerDeviceId(Context context) {
        return getStringPref(context, KEY_SERVER_DEVICE_ID, null);
    }

    public static String getServerDeviceIdOrEmpty(Context context) {
        return getStringPref(context, KEY_SERVER_DEVICE_ID, "");
    }

    public static void setServerAppKey(String key, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SERVER_APP_KEY, key);
            editor.apply();
        }
    }

    public static String getServerAppKey(Context context) {
        return getStringPref(context, KEY_SERVER_APP_KEY, "");
    }

    /**
     * Context comes first here, unlike most setters in this class.
     */
    public static void setPromptTurnLocation(Context context, boolean promptTurnLocation) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_PROMPT_TURN_LOCATION, promptTurnLocation);
            editor.apply();
        }
    }

    /**
     * Reads true until false has been stored, and also when the store is unavailable.
     */
    public static boolean isPromptTurnLocation(Context context) {
        return getBooleanPref(context, KEY_PROMPT_TURN_LOCATION, true);
    }

    /**
     * Stores the string exactly as given; nothing in this class parses or reads it back.
     */
    public static void setOldLocations(Context context, String oldLocations) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_OLD_LOCATIONS, oldLocations);
            editor.apply();
        }
    }

    public static void setFallbackSenderId(String id, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_FALLBACK_SENDER_ID, id);
            editor.apply();
        }
    }

    /**
     * Empty string when unset; getSenderId also uses it as its default.
     */
    public static String getFallbackSenderId(Context context) {
        return getStringPref(context, KEY_FALLBACK_SENDER_ID, "");
    }

    public static void setSenderId(String id, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SENDER_ID, id);
            editor.apply();
        }
    }

    /**
     * The fallback id is read on every call and passed as the default. An unset sender id
     * therefore yields the stored fallback id, and with neither one stored the result is an empty
     * string.
     */
    public static String getSenderId(Context context) {
        return getStringPref(context, KEY_SENDER_ID, getFallbackSenderId(context));
    }

    public static void setRegistrationIid(String iid, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_REGISTRATION_IID, iid);
            editor.apply();
        }
    }

    public static String getRegistrationIid(Context context) {
        return getStringPref(context, KEY_REGISTRATION_IID, "");
    }

    /**
     * Written through the argument context only, unlike storeUserId and its siblings, which try
     * PushConnector's context first.
     */
    public static void setExternalId(String id, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SHARED_EXTERNAL_ID, id);
            editor.apply();
        }
    }

    /**
     * Compared with getCurrentId in setInboxMessages; both default to an empty string.
     */
    public static String getUserId(Context context) {
        return getStringPref(context, KEY_SHARED_USER_ID, "");
    }

    public static String getExternalId(Context context) {
        return getStringPref(context, KEY_SHARED_EXTERNAL_ID, "");
    }

    public static void setAdid(String adid, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SHARED_ADID, adid);
            editor.apply();
        }
    }

    public static String getAdid(Context context) {
        return getStringPref(context, KEY_SHARED_ADID, "");
    }

    /**
     * Called from inside getPrefs while the store is being opened. Its isPrefsAvailable check
     * re-enters getPrefs, which returns the prefs that was just assigned.
     */
    public static void setMigrationEncryptionDone(boolean encryptionDone, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_MIGRATION_ENCRYPTION_DONE, encryptionDone);
            editor.apply();
        }
    }

    /**
     * Defaults to false, so an encrypted store without the flag triggers the move from the plain
     * file on its first open.
     */
    public static boolean isMigrationEncryptionDone(Context context) {
        return getBooleanPref(context, KEY_MIGRATION_ENCRYPTION_DONE, false);
    }

    public static void setRevertEncryptionDone(boolean encryptionDone, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_REVERT_ENCRYPTION_DONE, encryptionDone);
            editor.apply();
        }
    }

    /**
     * Defaults to false, so a plain store without the flag triggers the move from the encrypted
     * file on its first open.
     */
    public static boolean isRevertEncryptionDone(Context context) {
        return getBooleanPref(context, KEY_REVERT_ENCRYPTION_DONE, false);
    }

    /**
     * Updates useEncryption before storing the flag. If the store is already open, the flag goes
     * into the current file and this process keeps using that file. If it is not open yet, the
     * isPrefsAvailable call opens the file matching the new value and runs that file's one-time
     * migration first.
     */
    public static void setEncryptedPref(boolean encryptedPref, Context context) {
        useEncryption = encryptedPref;

        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_ENCRYPTED_PREF, encryptedPref);
            editor.apply();
        }
    }

    /**
     * Reads the stored flag with a default of true; it does not change useEncryption itself.
     */
    public static boolean isEncryptedPref(Context context) {
        return getBooleanPref(context, KEY_ENCRYPTED_PREF, true);
    }

    /**
     * Prefers the context held by PushConnector.appContext and falls back to the argument. Because
     * getPrefs caches the store, the chosen context only decides which file is opened on the very
     * first access; after that, any non-null context reaches the same store. If both contexts are
     * null, the id is dropped with no error.
     */
    public static void storeUserId(Context context, String id) {
        Context ctx = null;
        if (PushConnector.appContext != null) {
            ctx = PushConnector.appContext.get();
        }
        SharedPreferences prefs = null;

        if (isPrefsAvailable(ctx)) {
            prefs = getPrefs(ctx);
        } else if (isPrefsAvailable(context)) {
            prefs = getPrefs(context);
        }

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SHARED_USER_ID, id);
            editor.apply();
        }
    }

    /**
     * Uses the same context lookup as storeUserId. The current id stored here must equal the
     * stored user id for setInboxMessages to save anything.
     */
    public static void storeCurrentId(Context context, String id) {
        Context ctx = null;
        if (PushConnector.appContext != null) {
            ctx = PushConnector.appContext.get();
        }
        SharedPreferences prefs = null;

        if (isPrefsAvailable(ctx)) {
            prefs = getPrefs(ctx);
        } else if (isPrefsAvailable(context)) {
            prefs = getPrefs(context);
        }

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SHARED_CURRENT_ID, id);
            editor.apply();
        }
    }

    /**
     * Uses the same context lookup as storeUserId and stores under the temp id key.
     */
    public static void storeTempId(Context context, String id) {
        Context ctx = null;
        if (PushConnector.appContext != null) {
            ctx = PushConnector.appContext.get();
        }
        SharedPreferences prefs = null;

        if (isPrefsAvailable(ctx)) {
            prefs = getPrefs(ctx);
        } else if (isPrefsAvailable(context)) {
            prefs = getPrefs(context);
        }

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SHARED_TEMP_ID, id);
            editor.apply();
        }
    }

    public static String getCurrentId(Context context) {
        return getStringPref(context, KEY_SHARED_CURRENT_ID, "");
    }

    public static void setIcon(String icon, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SHARED_ICON, icon);
            editor.apply();
        }
    }

    /**
     * Returns null when unset, unlike most string getters here, which default to an empty string.
     */
    public static String getIcon(Context context) {
        return getStringPref(context, KEY_SHARED_ICON, null);
    }

    public static String getReferrer(Context context) {
        return getStringPref(context, KEY_SHARED_REFERRER, "");
    }

    public static void setUserAgent(String userAgent, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SHARED_USERAGENT, userAgent);
            editor.apply();
        }
    }

    public static String getUserAgent(Context context) {
        return getStringPref(context, KEY_SHARED_USERAGENT, "");
    }

    public static void setShowForegroundNotifications(boolean enabled, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_SHARED_SHOW_FOREGROUND_NOTIFICATIONS, enabled);
            editor.apply();
        }
    }

    /**
     * Reads true until false has been stored.
     */
    public static boolean isShowForegroundNotifications(Context context) {
        return getBooleanPref(context, KEY_SHARED_SHOW_FOREGROUND_NOTIFICATIONS, true);
    }

    public static void setWearNotificationBackground(String background, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SHARED_WEAR_NOTIFICATION_BACKGROUND, background);
            editor.apply();
        }
    }

    /**
     * Returns null when unset or when the store is unavailable.
     */
    public static String getWearNotificationBackground(Context context) {
        return getStringPref(context, KEY_SHARED_WEAR_NOTIFICATION_BACKGROUND, null);
    }

    public static void setFallbackLocations(String fallbackLocations, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SHARED_FALLBACK_LOCATIONS, fallbackLocations);
            editor.apply();
        }
    }

    /**
     * Returns null when unset, so callers must check before using the value.
     */
    public static String getFallbackLocations(Context context) {
        return getStringPref(context, KEY_SHARED_FALLBACK_LOCATIONS, null);
    }

    public static String getNotificationDefaultActivity(Context context) {
        return getStringPref(context, KEY_SHARED_NOTIFICATION_DEFAULT_ACTIVITY, null);
    }

    public static void setNotificationActivity(String activityName, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_NOTIFICATION_ACTIVITY, activityName);
            editor.apply();
        }
    }

    /**
     * Returns null when no activity name has been stored.
     */
    public static String getNotificationActivity(Context context) {
        return getStringPref(context, KEY_NOTIFICATION_ACTIVITY, null);
    }

    public static void setNotificationChannelName(String channelName, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_NOTIFICATION_CHANNEL_NAME, channelName);
            editor.apply();
        }
    }

    /**
     * Empty string when unset.
     */
    public static String getNotificationChannelName(Context context) {
        return getStringPref(context, KEY_NOTIFICATION_CHANNEL_NAME, "");
    }

    public static void setNotificationRequested(boolean notificationRequested, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_NOTIFICATION_REQUESTED, notificationRequested);
            editor.apply();
        }
    }

    public static void setGcmEnabled(boolean enabled, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_GCM_ENABLED, enabled);
            editor.apply();
        }
    }

    /**
     * Reads true until false has been stored.
     */
    public static boolean isGcmEnabled(Context context) {
        return getBooleanPref(context, KEY_GCM_ENABLED, true);
    }

    /**
     * Context comes first here, the reverse of most setters.
     */
    public static void setGeoEnabled(Context context, boolean enabled) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_GEO_ENABLED, enabled);
            editor.apply();
        }
    }

    public static boolean isGeoEnabled(Context context) {
        return getBooleanPref(context, KEY_GEO_ENABLED, false);
    }

    public static void setBeaconEnabled(Context context, boolean enabled) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_BEACON_ENABLED, enabled);
            editor.apply();
        }
    }

    public static boolean isBeaconEnabled(Context context) {
        return getBooleanPref(context, KEY_BEACON_ENABLED, false);
    }

    /**
     * Writes the same key with the same argument order as setBeaconEnabled, so either call has the
     * same stored effect and isBeaconEnabled reads both.
     */
    public static void setBeaconEnabled2(Context context, boolean enabled) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_BEACON_ENABLED, enabled);
            editor.apply();
        }
    }

    public static void setInappEnabled(boolean enabled, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_INAPP_ENABLED, enabled);
            editor.apply();
        }
    }

    /**
     * Reads true until false has been stored.
     */
    public static boolean isInappEnabled(Context context) {
        return getBooleanPref(context, KEY_INAPP_ENABLED, true);
    }

    public static void setImmediatePushProcessing(boolean enabled, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_SHARED_IMMEDIATE_PUSH_PROCESSING, enabled);
            editor.apply();
        }
    }

    public static boolean isImmediatePushProcessing(Context context) {
        return getBooleanPref(context, KEY_SHARED_IMMEDIATE_PUSH_PROCESSING, false);
    }

    public static void setPropertyDeviceKey(Context context, String key) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SHARED_PROPERTY_DEVICE_KEY, key);
            editor.apply();
        }
    }

    public static String getPropertyDeviceKey(Context context) {
        return getStringPref(context, KEY_SHARED_PROPERTY_DEVICE_KEY, "");
    }

    /**
     * Stored as an int; getPropertyAppVersion returns 30 when nothing has been stored.
     */
    public static void setPropertyAppVersion(Context context, int version) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(KEY_SHARED_PROPERTY_APP_VERSION, version);
            editor.apply();
        }
    }

    public static int getPropertyAppVersion(Context context) {
        return getIntPref(context, KEY_SHARED_PROPERTY_APP_VERSION, 30);
    }

    public static void setStartSessionEnabled(boolean enabled, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_SHARED_START_SESSION_ENABLED, enabled);
            editor.apply();
        }
    }

    public static boolean isStartSessionEnabled(Context context) {
        return getBooleanPref(context, KEY_SHARED_START_SESSION_ENABLED, false);
    }

    public static void setStartForegroundSessionEnabled(boolean enabled, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_SHARED_START_FOREGROUND_SESSION_ENABLED, enabled);
            editor.apply();
        }
    }

    public static boolean isStartForegroundSessionEnabled(Context context) {
        return getBooleanPref(context, KEY_SHARED_START_FOREGROUND_SESSION_ENABLED, false);
    }

    public static void setDebugEnabled(boolean enabled, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_SHARED_DEBUG_ENABLED, enabled);
            editor.apply();
        }
    }

    public static boolean isDebugEnabled(Context context) {
        return getBooleanPref(context, KEY_SHARED_DEBUG_ENABLED, false);
    }

    public static boolean isFileLogsEnabled(Context context) {
        return getBooleanPref(context, KEY_SHARED_FILE_LOGS_ENABLED, false);
    }

    /**
     * Stored as a plain string value in whichever file is open, so it is encrypted at rest only
     * when the encrypted store is in use.
     */
    public static void setSharedAuthToken(String authToken, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SHARED_AUTH_TOKEN, authToken);
            editor.apply();
        }
    }

    public static String getSharedAuthToken(Context context) {
        return getStringPref(context, KEY_SHARED_AUTH_TOKEN, "");
    }

    public static void setShowNotificationDots(boolean showDots, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_SHARED_NOTIFICATION_DOTS_ENABLED, showDots);
            editor.apply();
        }
    }

    public static boolean isNotificationDotsEnabled(Context context) {
        return getBooleanPref(context, KEY_SHARED_NOTIFICATION_DOTS_ENABLED, false);
    }

    public static void setPushPublic(String source, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SHARED_PUSH_PUBLIC, source);
            editor.apply();
        }
    }

    /**
     * Returns null when unset; the private counterpart below behaves the same way.
     */
    public static String getPushPublic(Context context) {
        return getStringPref(context, KEY_SHARED_PUSH_PUBLIC, null);
    }

    public static void setPushPrivate(String source, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SHARED_PUSH_PRIVATE, source);
            editor.apply();
        }
    }

    public static String getPushPrivate(Context context) {
        return getStringPref(context, KEY_SHARED_PUSH_PRIVATE, null);
    }

    public static String getNotificationSounds(Context context) {
        return getStringPref(context, KEY_SHARED_NOTIFICATION_SOUNDS, null);
    }

    /**
     * Forces the store open by calling getPrefs and then toString on the result. When the
     * encrypted open fails, getPrefs returns null, the toString call throws NullPointerException,
     * and the catch turns that into false. Because prefs stays null after a failed open, each
     * later call tries to open the store again. A null context is rejected before anything is
     * opened.
     */
    public static boolean isPrefsAvailable(Context context) {
        if (context == null) {
            Logger.warn(TAG, "Check Context context null");
            return false;
        }

        try {
            getPrefs(context).toString();
            return true;
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
            return false;
        }
    }

    public static void setDeliveryReceiptsEnabled(boolean enabled, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_SHARED_ENABLE_DELIVERY_RECEIPTS, enabled);
            editor.apply();
        }
    }

    /**
     * The outer try also covers exceptions thrown by resetPrefs inside getBooleanPref's catch,
     * such as from the connector's re-initialisation, which would otherwise reach the caller; in
     * that case the result is false.
     */
    public static boolean isDeliveryReceiptsEnabled(Context context) {
        try {
            return getBooleanPref(context, KEY_SHARED_ENABLE_DELIVERY_RECEIPTS, false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stores a string under the custom receipts key; the getter returns an empty string when it is
     * unset.
     */
    public static void setDeliveryReceiptsCustom(String url, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SHARED_ENABLE_DELIVERY_RECEIPTS_CUSTOM, url);
            editor.apply();
        }
    }

    /**
     * Like isDeliveryReceiptsEnabled, the outer try also catches failures from the one-time reset
     * and returns an empty string.
     */
    public static String getDeliveryReceiptsCustom(Context context) {
        try {
            return getStringPref(context, KEY_SHARED_ENABLE_DELIVERY_RECEIPTS_CUSTOM, "");
        } catch (Exception ignored) {
            return "";
        }
    }

    public static void setInboxEnabled(boolean enabled, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_SHARED_INBOX_ENABLED, enabled);
            editor.apply();
        }
    }

    public static boolean isInboxEnabled(Context context) {
        return getBooleanPref(context, KEY_SHARED_INBOX_ENABLED, false);
    }

    public static void setInboxFullscreen(boolean enabled, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_SHARED_INBOX_FULLSCREEN, enabled);
            editor.apply();
        }
    }

    public static boolean isInboxFullscreen(Context context) {
        return getBooleanPref(context, KEY_SHARED_INBOX_FULLSCREEN, false);
    }

    public static void setInboxIcon(String icon, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SHARED_INBOX_ICON, icon);
            editor.apply();
        }
    }

    public static String getInboxIcon(Context context) {
        return getStringPref(context, KEY_SHARED_INBOX_ICON, null);
    }

    /**
     * Returns INBOX_MESSAGE when no message has been stored or the store is unavailable.
     */
    public static String getInboxUnavailableMessage(Context context) {
        return getStringPref(context, KEY_SHARED_INBOX_UNAVAILABLE_MESSAGE, INBOX_MESSAGE);
    }

    public static void setInboxUnavailableMessage(String message, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SHARED_INBOX_UNAVAILABLE_MESSAGE, message);
            editor.apply();
        }
    }

    /**
     * The string is parsed before storing. "12" stores 12. "abc" or null makes parseInt throw
     * NumberFormatException, which is logged, and nothing is stored for that call.
     */
    public static void setInboxBadge(String badgeCount, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            try {
                editor.putInt(KEY_SHARED_INBOX_BADGE, Integer.parseInt(badgeCount));
            } catch (NumberFormatException e) {
                Logger.warn(TAG, "Failed to parse inbox badge");
            }
            // apply runs even when parsing failed; the edit is then empty and the previous badge
            // value stays in place.
            editor.apply();
        }
    }

    /**
     * Reads 0 when no badge has been stored.
     */
    public static int getInboxBadge(Context context) {
        return getIntPref(context, KEY_SHARED_INBOX_BADGE, 0);
    }

    public static void setInboxBadgeEnabled(boolean enabled, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_SHARED_INBOX_BADGE_ENABLED, enabled);
            editor.apply();
        }
    }

    /**
     * Reads true until false has been stored.
     */
    public static boolean isInboxBadgeEnabled(Context context) {
        return getBooleanPref(context, KEY_SHARED_INBOX_BADGE_ENABLED, true);
    }

    public static void setInboxBadgeBackground(int color, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(KEY_SHARED_INBOX_BADGE_BACKGROUND, color);
            editor.apply();
        }
    }

    public static int getInboxBadgeBackground(Context context) {
        // Opaque white by default. The foreground getter below uses the same default.
        return getIntPref(context, KEY_SHARED_INBOX_BADGE_BACKGROUND, Color.WHITE);
    }

    /**
     * Takes a packed ARGB colour int, the same form as the Color.WHITE default its getter uses.
     */
    public static void setInboxBadgeForeground(int color, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(KEY_SHARED_INBOX_BADGE_FOREGROUND, color);
            editor.apply();
        }
    }

    public static int getInboxBadgeForeground(Context context) {
        return getIntPref(context, KEY_SHARED_INBOX_BADGE_FOREGROUND, Color.WHITE);
    }

    /**
     * Stored as a long. isInboxStale adds it to the last-updated time and compares the sum with
     * the clock in seconds, so the interval is taken in seconds.
     */
    public static void setInboxInvalidationInterval(long interval, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(KEY_SHARED_INBOX_INVALIDATION_INTERVAL, interval);
            editor.apply();
        }
    }

    public static long getInboxInvalidationInterval(Context context) {
        // Falls back to the library default when nothing has been stored.
        return getLongPref(context, KEY_SHARED_INBOX_INVALIDATION_INTERVAL, Defaults.INBOX_INVALIDATION_INTERVAL);
    }

    // messages are only stored while the current id matches the stored user id
    public static void setInboxMessages(String messages, Context context) {
        // Both ids default to an empty string, so with neither stored the check passes and
        // messages are saved. With user id "a" and current id "b", the messages are dropped and no
        // error is reported.
        if (isPrefsAvailable(context) && getCurrentId(context).equals(getUserId(context))) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SHARED_INBOX_MESSAGES, messages);
            editor.apply();
        }
    }

    public static String getInboxMessages(Context context) {
        return getStringPref(context, KEY_SHARED_INBOX_MESSAGES, "");
    }

    public static String getInboxHtml(Context context) {
        return getStringPref(context, KEY_SHARED_INBOX_HTML, "");
    }

    public static void setInboxUrl(String url, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SHARED_INBOX_URL, url);
            editor.apply();
        }
    }

    /**
     * Works in whole seconds since the epoch. The inbox is stale when the last update plus the
     * interval is already in the past, and also when the last update lies ahead of the device
     * clock.
     */
    public static boolean isInboxStale(Context context) {
        if (isPrefsAvailable(context)) {
            getPrefs(context);
            long lastUpdated = getLongPref(context, KEY_SHARED_INBOX_LAST_UPDATED, 0);
            long invalidationInterval = getInboxInvalidationInterval(context);

            // Example: lastUpdated 1,000, interval 3,600, now 5,000 gives 4,600 < 5,000, so stale.
            // At now 4,000, neither test holds, so fresh. With nothing stored, lastUpdated is 0,
            // so any current clock larger than the interval counts as stale.
            return (lastUpdated + invalidationInterval) < (System.currentTimeMillis() / 1000)
                    || (lastUpdated > (System.currentTimeMillis() / 1000));
        } else {
            // An unavailable store reports the inbox as fresh, not stale.
            return false;
        }
    }

    public static String getMainActivity(Context context) {
        return getStringPref(context, KEY_MAIN_ACTIVITY, null);
    }

    /**
     * Records the calling activity's class name only when the context is an Activity and the store
     * can be opened. Both exclusions match the exact class, InboxActivity by name and
     * OnclickPushActivity by class identity, so subclasses of either are still recorded.
     */
    public static void saveMainActivity(Context context) {
        if (isPrefsAvailable(context) && context instanceof Activity) {
            if (!context.getClass().getName().equals(InboxActivity.class.getName())
                    && context.getClass() != OnclickPushActivity.class) {
                SharedPreferences prefs = getPrefs(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(KEY_MAIN_ACTIVITY, context.getClass().getName());
                editor.apply();
            }
        }
    }

    /**
     * Returns null both when the key is absent and when the store is unavailable, so callers must
     * handle null. The set returned by SharedPreferences must not be modified.
     */
    public static Set getNotificationWhitelist(Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            return prefs.getStringSet("shared_notification_whitelist", null);
        }

        return null;
    }

    public static void setLastPushId(Context context, String pushId) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_LAST_PUSH_ID, pushId);
            editor.apply();
        }
    }

    public static String getLastPushId(Context context) {
        // Returns null until a push id has been stored.
        return getStringPref(context, KEY_LAST_PUSH_ID, null);
    }

    public static void setLastNotificationPushId(Context context, String pushId) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_LAST_NOTIFICATION_PUSH_ID, pushId);
            editor.apply();
        }
    }

    public static String getLastNotificationPushId(Context context) {
        // Returns null until a notification push id has been stored; this is a separate key from
        // the last push id.
        return getStringPref(context, KEY_LAST_NOTIFICATION_PUSH_ID, null);
    }

    public static void setLowPowerBeacons(Context context, boolean enabled) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_LOW_POWER_BEACONS, enabled);
            editor.apply();
        }
    }

    public static void setLowPowerGeo(Context context, boolean enabled) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_LOW_POWER_GEO, enabled);
            editor.apply();
        }
    }

    public static void setServerUrl(String url, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SERVER_URL, url);
            editor.apply();
        }
    }

    public static String getServerUrl(Context context) {
        return getStringPref(context, KEY_SERVER_URL, "");
    }

    /**
     * The location must be non-null, since its coordinates are read before anything is stored.
     * Both doubles are narrowed to float; near 180 degrees a float step is about 1.5e-5 degrees,
     * under two metres. Both coordinates go into one edit, so they are applied together.
     */
    public static void setSharedLocation(Location location, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(KEY_SHARED_LATITUDE, (float) location.getLatitude());
            editor.putFloat(KEY_SHARED_LONGITUDE, (float) location.getLongitude());
            editor.apply();
        }
    }

    public static void setLocationDistance(float distance, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(KEY_LOCATION_DISTANCE, distance);
            editor.apply();
        }
    }

    public static float getLocationDistance(Context context) {
        // Reads 500.0f when no distance has been stored.
        return getFloatPref(context, KEY_LOCATION_DISTANCE, 500.0f);
    }

    /**
     * Stored as a long; nothing in this class reads it back.
     */
    public static void setLocationCheckTimeout(long locCheckTimeout, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(KEY_LOCATION_CHECK_TIMEOUT, locCheckTimeout);
            editor.apply();
        }
    }

    public static void setLocationUpdateTimeout(long locUpdateTimeout, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(KEY_LOCATION_UPDATE_TIMEOUT, locUpdateTimeout);
            editor.apply();
        }
    }

    public static void setCountryUuid(String country, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_COUNTRY_UUID, country);
            editor.apply();
        }
    }

    /**
     * Stores the latitude as a string, unlike setSharedLocation, which stores it as a float under
     * another key.
     */
    public static void setCurrentDeviceLatitude(String latitude, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_CURRENT_DEVICE_LATITUDE, latitude);
            editor.apply();
        }
    }

    public static String getCurrentDeviceLatitude(Context context) {
        // Empty string when unset, so callers parsing it as a number must handle that case.
        return getStringPref(context, KEY_CURRENT_DEVICE_LATITUDE, "");
    }

    public static void setActivityState(boolean enabled, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_ACTIVITY_STATE, enabled);
            editor.apply();
        }
    }

    public static boolean isActivityState(Context context) {
        // Reads false until a state has been stored.
        return getBooleanPref(context, KEY_ACTIVITY_STATE, false);
    }

    /**
     * Kept only in a static field and never written to disk.
     */
    public static void setLaunchIntent(Intent launchIntent) {
        PrefsStore.launchIntent = launchIntent;
    }

    public static Intent getLaunchIntent() {
        return launchIntent;
    }

    public static void setOwnDefaultChannel(String channelId, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SHARED_OWN_DEFAULT_CHANNEL, channelId);
            editor.apply();
        }
    }

    public static String getOwnDefaultChannel(Context context) {
        // Empty string when no channel id has been stored.
        return getStringPref(context, KEY_SHARED_OWN_DEFAULT_CHANNEL, "");
    }

    public static void setOwnPriorityChannel(String channelId, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SHARED_OWN_PRIORITY_CHANNEL, channelId);
            editor.apply();
        }
    }

    public static String getOwnPriorityChannel(Context context) {
        // Empty string when no channel id has been stored.
        return getStringPref(context, KEY_SHARED_OWN_PRIORITY_CHANNEL, "");
    }

    public static void setUsingOwnNotificationChannel(boolean enabled, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_SHARED_USING_OWN_NOTIFICATION_CHANNEL, enabled);
            editor.apply();
        }
    }

    public static boolean isUsingOwnNotificationChannel(Context context) {
        // Reads false until true has been stored.
        return getBooleanPref(context, KEY_SHARED_USING_OWN_NOTIFICATION_CHANNEL, false);
    }

    /**
     * The parameter is named timeout but is stored under the background scan key;
     * getBeaconBackgroundScan reads it back with a default of 2.1f.
     */
    public static void setBeaconBackgroundScan(float timeout, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(KEY_SHARED_BEACON_BACKGROUND_SCAN, timeout);
            editor.apply();
        }
    }

    public static float getBeaconBackgroundScan(Context context) {
        return getFloatPref(context, KEY_SHARED_BEACON_BACKGROUND_SCAN, 2.1f);
    }

    public static void setBeaconBackgroundTimeout(float timeout, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(KEY_SHARED_BEACON_BACKGROUND_TIMEOUT, timeout);
            editor.apply();
        }
    }

    public static float getBeaconBackgroundTimeout(Context context) {
        // Reads 4.0f when unset; the foreground timeout getter uses the same default.
        return getFloatPref(context, KEY_SHARED_BEACON_BACKGROUND_TIMEOUT, 4.0f);
    }

    public static void setBeaconForegroundScan(float timeout, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(KEY_SHARED_BEACON_FOREGROUND_SCAN, timeout);
            editor.apply();
        }
    }

    public static float getBeaconForegroundScan(Context context) {
        // Reads 2.1f when unset, the same default as the background scan and scan time getters.
        return getFloatPref(context, KEY_SHARED_BEACON_FOREGROUND_SCAN, 2.1f);
    }

    public static void setBeaconForegroundTimeout(float timeout, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(KEY_SHARED_BEACON_FOREGROUND_TIMEOUT, timeout);
            editor.apply();
        }
    }

    public static float getBeaconForegroundTimeout(Context context) {
        return getFloatPref(context, KEY_SHARED_BEACON_FOREGROUND_TIMEOUT, 4.0f);
    }

    public static void setBeaconScanInterval(float interval, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(KEY_SHARED_BEACON_SCAN_INTERVAL, interval);
            editor.apply();
        }
    }

    public static float getBeaconScanInterval(Context context) {
        // Reads 4.0f when no interval has been stored.
        return getFloatPref(context, KEY_SHARED_BEACON_SCAN_INTERVAL, 4.0f);
    }

    public static void setBeaconScanTime(float scanTime, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(KEY_SHARED_BEACON_SCAN_TIME, scanTime);
            editor.apply();
        }
    }

    public static float getBeaconScanTime(Context context) {
        // Reads 2.1f when no scan time has been stored.
        return getFloatPref(context, KEY_SHARED_BEACON_SCAN_TIME, 2.1f);
    }

    public static void setBeaconExitDelay(float delay, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(KEY_SHARED_BEACON_EXIT_DELAY, delay);
            editor.apply();
        }
    }

    public static float getBeaconExitDelay(Context context) {
        // Reads 13.0f when no delay has been stored.
        return getFloatPref(context, KEY_SHARED_BEACON_EXIT_DELAY, 13.0f);
    }

    /**
     * Stored as a boolean; nothing in this class reads it back.
     */
    public static void setRequestPermissions(boolean enabled, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_SHARED_REQUEST_PERMISSIONS, enabled);
            editor.apply();
        }
    }

    public static void setDefaultBeaconXmpp(boolean enabled, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_SHARED_DEFAULT_BEACON_XMPP, enabled);
            editor.apply();
        }
    }

    public static boolean isDefaultBeaconXmpp(Context context) {
        // Reads false until true has been stored.
        return getBooleanPref(context, KEY_SHARED_DEFAULT_BEACON_XMPP, false);
    }

    public static void setDefaultGeoXmpp(boolean enabled, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_SHARED_DEFAULT_GEO_XMPP, enabled);
            editor.apply();
        }
    }

    public static boolean isDefaultGeoXmpp(Context context) {
        // Reads false until true has been stored.
        return getBooleanPref(context, KEY_SHARED_DEFAULT_GEO_XMPP, false);
    }

    public static void setImpStoreLimit(int storeLimit, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(KEY_SHARED_IMP_STORE_LIMIT, storeLimit);
            editor.apply();
        }
    }

    public static int getImpStoreLimit(Context context) {
        // Reads 1000 when unset; the tag and session limits use the same default.
        return getIntPref(context, KEY_SHARED_IMP_STORE_LIMIT, 1000);
    }

    public static void setTagStoreLimit(int storeLimit, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(KEY_SHARED_TAG_STORE_LIMIT, storeLimit);
            editor.apply();
        }
    }

    public static int getTagStoreLimit(Context context) {
        return getIntPref(context, KEY_SHARED_TAG_STORE_LIMIT, 1000);
    }

    public static void setSessionStoreLimit(int storeLimit, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(KEY_SHARED_SESSION_STORE_LIMIT, storeLimit);
            editor.apply();
        }
    }

    public static int getSessionStoreLimit(Context context) {
        return getIntPref(context, KEY_SHARED_SESSION_STORE_LIMIT, 1000);
    }

    public static void setAttributionsEnabled(boolean attributionsEnabled, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_SHARED_ATTRIBUTIONS_ENABLED, attributionsEnabled);
            editor.apply();
        }
    }

    public static boolean isAttributionsEnabled(Context context) {
        // Reads false until true has been stored.
        return getBooleanPref(context, KEY_SHARED_ATTRIBUTIONS_ENABLED, false);
    }

    public static void setEncryptedMessagesEnabled(boolean encryptedMessagesEnabled, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_SHARED_ENCRYPTED_MESSAGES_ENABLED, encryptedMessagesEnabled);
            editor.apply();
        }
    }

    public static boolean isEncryptedMessagesEnabled(Context context) {
        // Reads false until true has been stored.
        return getBooleanPref(context, KEY_SHARED_ENCRYPTED_MESSAGES_ENABLED, false);
    }

    /**
     * Uses a literal key rather than a constant, so getPublicKeys must keep the identical string.
     * The raw Set is stored as a string set, so its elements must be strings.
     */
    public static void setPublicKeys(Set publicKeys, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet("SHARED_PUBLIC_KEYS", publicKeys);
            editor.apply();
        }
    }

    /**
     * Returns an empty HashSet when nothing is stored but null when the store is unavailable, so
     * callers can tell the two cases apart. The returned set must not be modified.
     */
    public static Set getPublicKeys(Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            return prefs.getStringSet("SHARED_PUBLIC_KEYS", new HashSet<String>());
        }

        return null;
    }

    public static boolean isPropertyTagBatching(Context context) {
        // Reads false until true has been stored.
        return getBooleanPref(context, KEY_SHARED_PROPERTY_TAG_BATCHING, false);
    }

    public static void setPropertyTagBatching(boolean enabled, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_SHARED_PROPERTY_TAG_BATCHING, enabled);
            editor.apply();
        }
    }

    public static boolean isPropertyImpBatching(Context context) {
        // Reads false until true has been stored.
        return getBooleanPref(context, KEY_SHARED_PROPERTY_IMP_BATCHING, false);
    }

    public static void setPropertyImpBatching(boolean enabled, Context context) {
        if (isPrefsAvailable(context)) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_SHARED_PROPERTY_IMP_BATCHING, enabled);
            editor.apply();
        }
    }

    /**
     * Returns the stored boolean, or defaultValue when the store is unavailable or the read
     * throws. A stored value of another type makes getBoolean throw ClassCastException, which also
     * ends in defaultValue. A GeneralSecurityException additionally triggers resetPrefs, but only
     * while retryOnSecurityError is still true.
     */
    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        try {
            if (isPrefsAvailable(context)) {
                SharedPreferences prefs = getPrefs(context);
                return prefs.getBoolean(key, defaultValue);
            }
        } catch (Exception e) {
            if (e instanceof GeneralSecurityException && retryOnSecurityError) {
                // The switch is cleared before resetPrefs, so any getter called while the
                // connector re-initialises that hits another GeneralSecurityException returns its
                // default instead of starting a second reset.
                retryOnSecurityError = false;
                resetPrefs(context);
            }
        }

        return defaultValue;
    }

    /**
     * Same pattern as getBooleanPref for ints, sharing the same single reset allowance.
     */
    public static int getIntPref(Context context, String key, int defaultValue) {
        try {
            if (isPrefsAvailable(context)) {
                SharedPreferences prefs = getPrefs(context);
                return prefs.getInt(key, defaultValue);
            }
        } catch (Exception e) {
            if (e instanceof GeneralSecurityException && retryOnSecurityError) {
                retryOnSecurityError = false;
                resetPrefs(context);
            }
        }

        return defaultValue;
    }

    /**
     * Same pattern as getBooleanPref for longs; a value stored as an int under the key throws
     * ClassCastException and yields defaultValue.
     */
    public static long getLongPref(Context context, String key, long defaultValue) {
        try {
            if (isPrefsAvailable(context)) {
                SharedPreferences prefs = getPrefs(context);
                return prefs.getLong(key, defaultValue);
            }
        } catch (Exception e) {
            if (e instanceof GeneralSecurityException && retryOnSecurityError) {
                retryOnSecurityError = false;
                resetPrefs(context);
            }
        }

        return defaultValue;
    }

    /**
     * Same pattern as getBooleanPref for floats, sharing the same single reset allowance.
     */
    public static float getFloatPref(Context context, String key, float defaultValue) {
        try {
            if (isPrefsAvailable(context)) {
                SharedPreferences prefs = getPrefs(context);
                return prefs.getFloat(key, defaultValue);
            }
        } catch (Exception e) {
            if (e instanceof GeneralSecurityException && retryOnSecurityError) {
                retryOnSecurityError = false;
                resetPrefs(context);
            }
        }

        return defaultValue;
    }

    /**
     * Same pattern as getBooleanPref for strings. defaultValue may be null, and it is then
     * returned both when the key is absent and on any failure.
     */
    public static String getStringPref(Context context, String key, String defaultValue) {
        try {
            if (isPrefsAvailable(context)) {
                SharedPreferences prefs = getPrefs(context);
                return prefs.getString(key, defaultValue);
            }
        } catch (Exception e) {
            if (e instanceof GeneralSecurityException && retryOnSecurityError) {
                retryOnSecurityError = false;
                resetPrefs(context);
            }
        }

        return defaultValue;
    }

    // wipes all stored values and re-initialises the connector
    private static void resetPrefs(Context context) {
        // Clears the store already cached in prefs, since getPrefs does not reopen it, so the open
        // file is emptied along with its migration flags. On the next process start, getPrefs
        // therefore repeats the one-time move from the other file.
        getPrefs(context).edit().clear().apply();

        // The store is emptied before the connector is re-initialised, so anything
        // initializeFromContext reads through this class sees defaults rather than the old values.
        PushConnector.instance = null;
        PushConnector.initializeFromContext(context);
    }

}
