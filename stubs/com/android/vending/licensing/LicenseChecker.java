/*
 * Stand-in for the store's licence server and its client library (see README: stubs/). There is
 * no licence server here, so every check is refused: dontAllow() arrives on the main thread after
 * checkAccess returns, as the server's answer would.
 */
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        mHandler.post(new Runnable() {
            public void run() {
                callback.dontAllow();
            }
        });
    }

    /** Drops an answer that has not been delivered yet. */
    public synchronized void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
