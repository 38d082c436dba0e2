/*
 * Stand-in for the store's ARM licence service interface (see README: stubs/). The service is not
 * on this machine; a connection to it never answers 1 (success).
 */
package com.skt.arm.aidl;

import android.os.IBinder;
import android.os.RemoteException;

public interface IArmService {

    /** Checks the licence of the application id; 1 means licensed. */
    public int executeArm(String aid) throws RemoteException;

    public static abstract class Stub {

        public static IArmService asInterface(IBinder binder) {
            return new IArmService() {
                public int executeArm(String aid) {
                    return 0;
                }
            };
        }
    }
}
