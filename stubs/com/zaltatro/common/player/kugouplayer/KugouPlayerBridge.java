// Stand-in for the native player core's JNI bridge (the engine can't be had here): holds no secret keys, and encrypts a request's user info through the project's Lencryption library, Base64 for JSON.
package com.zaltatro.common.player.kugouplayer;

import android.util.Base64;

public class KugouPlayerBridge {

    /** The keys live in the native core, which is not here: none can be read. */
    public static byte[] getSecretKeyBytes(int type, byte[] index) {
        return null;
    }

    /** The encrypted bytes as Base64 text, or null while the encryption library can't be loaded. */
    public static String encrypt(byte[] source) {
        byte[] encrypted = source == null ? null : Lencryption.encode(source, source.length);
        return encrypted == null ? null : Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
