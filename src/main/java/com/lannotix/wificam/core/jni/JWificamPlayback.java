/*
 * Handles files stored on the camera for a session: listing files of a given type, downloading one
 * camera path to a local save path, and cancelling a download for the session. Each public method
 * calls its private native counterpart and then parses the returned string with FileDownloader. It
 * rethrows the SDK exception types it declares and maps any other exception to null or false.
 */
package com.lannotix.wificam.core.jni;

import response.FileDownloader;

import loader.GoogleSignInHelper;

import exceptions.SdkStateException;
import exceptions.SdkCallException;
import exceptions.DownloadException;
import exceptions.FileListException;
import exceptions.InvalidSessionException;
import exceptions.TransferException;

public abstract class JWificamPlayback {
    static {
        GoogleSignInHelper.load();
    }

    private static native String listFiles1(int sessionId, int fileType) throws SdkCallException , SdkStateException, FileListException, InvalidSessionException;

    private static native String downloadFile(int sessionId, String path, String savePath) throws SdkCallException , TransferException,
            SdkStateException, DownloadException, InvalidSessionException;

    private static native String cancelFileDownload(int sessionId) throws SdkCallException , TransferException, SdkStateException, InvalidSessionException;



    public static String listFiles(int sessionId, int fileType) throws SdkCallException , SdkStateException, FileListException, InvalidSessionException
    {
        // The list comes back as one string from FileDownloader.parseString; no splitting or
        // decoding happens in this class.
        String files = listFiles1(sessionId, fileType);
        try {
            return FileDownloader.parseString(files);
        }catch (InvalidSessionException e1){throw e1;}
        catch (SdkCallException e11){throw e11;}
        catch (SdkStateException e12){throw e12;}
        catch (FileListException e2){throw e2;}
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean fileDownload(int sessionId, String path, String savePath) throws SdkCallException , TransferException,
            SdkStateException, DownloadException, InvalidSessionException
    {
        // Both paths go to native code unchanged and the boolean comes from parsing the reply;
        // exceptions raised by the native call itself are outside the try.
        String result = downloadFile(sessionId, path, savePath);
        try {
            return FileDownloader.parseBoolean(result);
        }catch (InvalidSessionException e1){throw e1;}
        catch (SdkCallException e11){throw e11;}
        catch (TransferException e13){throw e13;}
        catch (SdkStateException e12){throw e12;}
        catch (DownloadException e2){throw e2;}
        catch (Exception e) {
            // Catch order matters here: the specific types must stay above this Exception catch,
            // or Java reports them as unreachable.
            e.printStackTrace();
            return false;
        }
    }

    public static boolean cancelDownload(int sessionId) throws SdkCallException , TransferException, SdkStateException, InvalidSessionException
    {
        String result = cancelFileDownload(sessionId);
        try {
            return FileDownloader.parseBoolean(result);
        }catch (InvalidSessionException e1){throw e1;}
        catch (SdkCallException e11){throw e11;}
        catch (SdkStateException e12){throw e12;}
        catch (TransferException e2){throw e2;}
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
