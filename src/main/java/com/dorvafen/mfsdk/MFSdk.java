/*
 * Gives the bridges and native games one shared MFSdk, created on the first getInstance call
 * through double-checked locking.
 */
package com.dorvafen.mfsdk;

import com.dorvafen.mfsdk.base.MF;

/**
 * The SDK instance the bridges and native games call.
 */
public class MFSdk extends MF {

    /**
     * volatile, so a thread that sees the field as non-null also sees a fully constructed
     * instance.
     */
    private static volatile MFSdk instance;

    public static MFSdk getInstance() {
        if (instance == null) {
            synchronized (MFSdk.class) {
                if (instance == null) {
                    instance = new MFSdk();
                }
            }
        }
        return instance;
    }
}
