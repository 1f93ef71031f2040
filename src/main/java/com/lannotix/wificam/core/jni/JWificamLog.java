/*
 * Forwards a log level, tag and message straight to native code.
 */
package com.lannotix.wificam.core.jni;

import loader.GoogleSignInHelper;

public abstract class JWificamLog {
    static {
        GoogleSignInHelper.load();
    }

    public static native void writeLog(int level, String TAG, String msg);

}
