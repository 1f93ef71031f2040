/*
 * Wraps two native calls, one that fetches a single pending event and one that sets up event
 * handling. Each turns the raw native string into a Java String or boolean through FileDownloader.
 * If parsing throws, the exception is printed and the method yields null or false.
 */
package com.lannotix.wificam.core.jni;

import response.FileDownloader;

import loader.GoogleSignInHelper;

public abstract class JNativeEventsUtil {

    static {
        GoogleSignInHelper.load();
    }

    private static native String receiveOneNativeEvent();

    private static native String initNativeEventsUtil();

    public static String receiveEvent() {
        String event = receiveOneNativeEvent();
        try {
            return FileDownloader.parseString(event);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public static boolean initEventsUtil() {
        String result = initNativeEventsUtil();
        try {
            return FileDownloader.parseBoolean(result);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
