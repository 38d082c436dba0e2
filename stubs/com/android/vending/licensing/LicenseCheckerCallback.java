/*
 * Stand-in for the store licence library's callback (see README: stubs/). Called members only.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

    /** The licence server allows this app. */
    public void allow();

    /** The licence server refuses this app. */
    public void dontAllow();

    /** The check could not be made. */
    public void applicationError(ApplicationErrorCode errorCode);

    public enum ApplicationErrorCode {
        INVALID_PACKAGE_NAME,
        NON_MATCHING_UID,
        NOT_MARKET_MANAGED,
        CHECK_IN_PROGRESS,
        INVALID_PUBLIC_KEY,
        MISSING_PERMISSION
    }
}
