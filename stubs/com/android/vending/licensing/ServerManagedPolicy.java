/*
 * Stand-in for the store licence library's policy (see README: stubs/). The refusing licence
 * checker consults no policy, so it holds nothing.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
