/*
 * Stand-in for the store licence library's obfuscator of cached licence answers (see README:
 * stubs/). The refusing licence checker caches nothing, so it holds nothing.
 */
package com.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
