/*
 * Reads and writes camera properties for a session by property ID. Getters come in numeric and
 * text forms, and some take a unitTag that is passed to native code as is. Setters take a text or
 * int value and report success as a boolean. Every public method calls one private native method,
 * parses the reply with FileDownloader and rethrows the four SDK exception types unchanged. Any
 * other exception maps to a fallback: -1 for ints, null for strings, false for booleans.
 */
package com.lannotix.wificam.core.jni;

import response.FileDownloader;

import loader.GoogleSignInHelper;

import exceptions.SdkStateException;
import exceptions.SdkCallException;
import exceptions.InvalidSessionException;
import exceptions.SdkResponseException;

public abstract class JWificamProperty {
    static{
        GoogleSignInHelper.load();
    }
    /**
     * The native methods all return strings; the public wrappers below convert them, so callers
     * never see the raw reply.
     */
    private static native String getCurrentPropertyValueNumeric2(int sessionId, int propID, int unitTag) throws  SdkCallException, SdkStateException, SdkResponseException, InvalidSessionException;

    private static native String getCurrentPropertyValueString1(int sessionId, int propID) throws  SdkCallException, SdkStateException, SdkResponseException, InvalidSessionException;

    private static native String getCurrentPropertyValueString2(int sessionId, int propID, int unitTag) throws  SdkCallException, SdkStateException, SdkResponseException, InvalidSessionException;

    private static native String setPropertyValueString1(int sessionId, int propID, String value) throws  SdkCallException, SdkStateException, SdkResponseException, InvalidSessionException;

    private static native String setPropertyValueNumeric1(int sessionId, int propID, int value) throws  SdkCallException, SdkStateException, SdkResponseException, InvalidSessionException;

    private static native String getSupportedPropertyValuesNumeric1(int sessionId, int propID)  throws SdkCallException, SdkStateException, SdkResponseException, InvalidSessionException;

    public static int getCurrentPropertyInt(int sessionId, int propID, int unitTag) throws SdkCallException, SdkStateException, SdkResponseException, InvalidSessionException {
        // The native reply is parsed with FileDownloader.parseInt; this call stays outside the
        // try, so exceptions it throws skip the catch blocks below.
        String value = getCurrentPropertyValueNumeric2(sessionId, propID, unitTag);
        try {
            return FileDownloader.parseInt(value);
        }catch (InvalidSessionException e1){throw e1;}
        catch (SdkCallException e11){throw e11;}
        catch (SdkStateException e12){throw e12;}
        catch (SdkResponseException e2){throw e2;}
        catch (Exception e) {
            e.printStackTrace();
            // Exceptions other than the four rethrown types are printed and reported as -1.
            return -1;
        }
    }

    /**
     * This is the text form without a unit tag; getCurrentPropertyText2 is the variant that also
     * forwards a unitTag.
     */
    public static String getCurrentPropertyText1(int sessionId, int propID) throws SdkCallException, SdkStateException, SdkResponseException, InvalidSessionException {
        String value = getCurrentPropertyValueString1(sessionId, propID);
        try {
            return FileDownloader.parseString(value);
        }catch (InvalidSessionException e1){throw e1;}
        catch (SdkCallException e11){throw e11;}
        catch (SdkStateException e12){throw e12;}
        catch (SdkResponseException e2){throw e2;}
        catch (Exception e) {
            e.printStackTrace();
            // Null here means parsing threw something other than the rethrown SDK exceptions.
            return null;
        }
    }

    /**
     * Follows the same flow as getCurrentPropertyText1, with the extra unitTag forwarded to the
     * native call.
     */
    public static String getCurrentPropertyText2(int sessionId, int propID, int unitTag) throws SdkCallException, SdkStateException, SdkResponseException, InvalidSessionException {
        String value = getCurrentPropertyValueString2(sessionId, propID, unitTag);
        try {
            return FileDownloader.parseString(value);
        }catch (InvalidSessionException e1){throw e1;}
        catch (SdkCallException e11){throw e11;}
        catch (SdkStateException e12){throw e12;}
        catch (SdkResponseException e2){throw e2;}
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes a text value; the boolean comes from parseBoolean on the native reply, and false is
     * also returned when parsing fails.
     */
    public static boolean setPropertyText(int sessionId, int propID, String value) throws SdkCallException, SdkStateException, SdkResponseException, InvalidSessionException {
        String result = setPropertyValueString1(sessionId, propID, value);
        try {
            return FileDownloader.parseBoolean(result);
        }catch (InvalidSessionException e1){throw e1;}
        catch (SdkCallException e11){throw e11;}
        catch (SdkStateException e12){throw e12;}
        catch (SdkResponseException e2){throw e2;}
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Int counterpart of setPropertyText, with the same rethrow and fallback rules.
     */
    public static boolean setPropertyInt(int sessionId, int propID, int value) throws SdkCallException, SdkStateException, SdkResponseException, InvalidSessionException {
        String result = setPropertyValueNumeric1(sessionId, propID, value);
        try {
            return FileDownloader.parseBoolean(result);
        }catch (InvalidSessionException e1){throw e1;}
        catch (SdkCallException e11){throw e11;}
        catch (SdkStateException e12){throw e12;}
        catch (SdkResponseException e2){throw e2;}
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The supported values arrive as one string from parseString and are returned without being
     * split or converted.
     */
    public static String getSupportedPropertyValues(int sessionId, int propID) throws SdkCallException, SdkStateException, SdkResponseException, InvalidSessionException {
        String values = getSupportedPropertyValuesNumeric1(sessionId, propID);
        try {
            return FileDownloader.parseString(values);
        }catch (InvalidSessionException e1){throw e1;}
        catch (SdkCallException e11){throw e11;}
        catch (SdkStateException e12){throw e12;}
        catch (SdkResponseException e2){throw e2;}
        catch (Exception e) {
            e.printStackTrace();
            // Null means an unexpected exception during parsing, which is printed first.
            return null;
        }
    }
}
