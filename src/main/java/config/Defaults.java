package config;

/**
 * Shared constants only. In the tests, an inbox updated 3601 seconds ago is stale and one updated
 * 60 seconds ago is not.
 */
public abstract class Defaults {
  /** Seconds before a stored inbox counts as stale. */
  public static final long INBOX_INVALIDATION_INTERVAL = 3600;
}
