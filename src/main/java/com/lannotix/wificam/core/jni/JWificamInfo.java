/*
 * Reads two version strings for a session, the SDK version and the camera firmware version, by
 * calling native code and passing its reply through FileDownloader.parseString.
 */
package com.lannotix.wificam.core.jni;

import response.FileDownloader;

import loader.GoogleSignInHelper;

import exceptions.InvalidSessionException;

public abstract class JWificamInfo {
    static {
        GoogleSignInHelper.load();
    }

    private static native String getSDKVersion(int sessionID) throws InvalidSessionException;

    private static native String getCameraFWVersion(int sessionId) throws InvalidSessionException;

    public static String getSdkVersion (int sessionID) throws InvalidSessionException {
        // This runs outside the try, so an InvalidSessionException from native code propagates
        // straight to the caller.
        String sdkVersion = getSDKVersion(sessionID);
        try {
            return FileDownloader.parseString(sdkVersion);
        }catch (InvalidSessionException e1){throw e1;}
        catch (Exception e) {
            // InvalidSessionException from parsing is rethrown above; every other exception is
            // printed and the version is reported as null.
            e.printStackTrace();
            return null;
        }
    }

    public static String getCameraFwVersion (int sessionId) throws InvalidSessionException {
        String cameraFwVersion = getCameraFWVersion(sessionId);
        try {
            return FileDownloader.parseString(cameraFwVersion);
        }catch (InvalidSessionException e1){throw e1;}
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
