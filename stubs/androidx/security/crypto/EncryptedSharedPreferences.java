// Stand-in for the security library's encrypted preferences, whose keys live in the device's
// Android Keystore: the host has none, so it opens the plain SharedPreferences file of the name.
package androidx.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.GeneralSecurityException;

public final class EncryptedSharedPreferences {
  private EncryptedSharedPreferences() {}

  public enum PrefKeyEncryptionScheme { AES256_SIV }

  public enum PrefValueEncryptionScheme { AES256_GCM }

  public static SharedPreferences create(String fileName, String masterKeyAlias, Context context,
      PrefKeyEncryptionScheme keyScheme, PrefValueEncryptionScheme valueScheme)
      throws GeneralSecurityException {
    if (masterKeyAlias == null) {
      throw new GeneralSecurityException("no master key");
    }
    return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
  }
}
