// Stand-in for the security library's master keys, which live in the device's Android Keystore:
// the host has none, so the spec's alias is handed back and no key is made.
package androidx.security.crypto;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

public final class MasterKeys {
  private MasterKeys() {}

  public static final KeyGenParameterSpec AES256_GCM_SPEC =
      new KeyGenParameterSpec.Builder("master_key",
          KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).build();

  public static String getOrCreate(KeyGenParameterSpec spec) {
    return spec.getKeystoreAlias();
  }
}
