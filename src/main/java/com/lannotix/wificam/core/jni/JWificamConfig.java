/*
 * Two settings calls, one enabling PTPIP and one setting a session's connection check interval,
 * each forward to native code and parse the reply with FileDownloader.parseBoolean, returning
 * false when parsing throws.
 */
package com.lannotix.wificam.core.jni;

import response.FileDownloader;

import loader.GoogleSignInHelper;

public abstract class JWificamConfig {

    static {
        GoogleSignInHelper.load();
    }

    private static native String setConnectionCheckParam(int sessionId, int interval);

    private static native String enablePTPIP();

    public static boolean enablePtpIp(){
        String result = enablePTPIP();
        try {
            return FileDownloader.parseBoolean(result);
        } catch (Exception e) {
            // Any parse failure is printed and mapped to false, the same value a negative reply
            // gives.
            e.printStackTrace();
            return false;
        }
    }

    public static boolean setConnectionCheck(int sessionId, int interval){
        String result = setConnectionCheckParam(sessionId, interval);
        try {
            return FileDownloader.parseBoolean(result);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
