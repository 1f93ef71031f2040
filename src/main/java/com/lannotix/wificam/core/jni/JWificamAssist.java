/*
 * Exposes a firmware update for a camera session: the native call receives the session id and a
 * file path, and FileDownloader.parseBoolean turns its string reply into the result.
 */
package com.lannotix.wificam.core.jni;

import response.FileDownloader;

import loader.GoogleSignInHelper;

import exceptions.SdkStateException;
import exceptions.SdkCallException;
import exceptions.FirmwareFileException;
import exceptions.FirmwareUpdateException;
import exceptions.InvalidSessionException;
import exceptions.SdkResponseException;
import exceptions.TransferException;

public abstract class JWificamAssist {
    static {
        GoogleSignInHelper.load();
    }

    private static native String updateFw(int sessionId, String path) throws InvalidSessionException , SdkResponseException, FirmwareUpdateException, TransferException, FirmwareFileException, SdkCallException, SdkStateException;


    public static boolean updateFirmware(int sessionId, String path) throws InvalidSessionException , SdkResponseException, FirmwareUpdateException, TransferException, FirmwareFileException, SdkCallException, SdkStateException
    {
        // This call sits outside the try, so any declared exception thrown by the native side
        // reaches the caller directly.
        String result = updateFw(sessionId, path);
        try {
            return FileDownloader.parseBoolean(result);
        }catch (InvalidSessionException e1){throw e1;}
        catch (SdkCallException e11){throw e11;}
        catch (SdkStateException e111){throw e111;}
        catch (SdkResponseException e2){throw e2;}
        catch (FirmwareUpdateException e3){throw e3;}
        catch (TransferException e4){throw e4;}
        catch (FirmwareFileException e5){throw e5;}
        catch (Exception e) {
            // Only exceptions outside the seven rethrown types land here; they are printed and
            // reported as false, so callers see false both when the parsed result is false and
            // when parsing fails.
            e.printStackTrace();
            return false;
        }
    }

}
