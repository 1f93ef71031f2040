/*
 * Wraps one shared CoreSession in a lazily created singleton and hands out its control objects.
 * prepareSession2 tears down any earlier session, applies SDK parameters, prepares a new session
 * against the given address and caches its controls, while destroySession clears them again. Each
 * control getter returns the cached object or fetches it from the session on first use, giving
 * null when that fails. The boolean from prepareSession2 tells callers whether the controls were
 * cached.
 */
package app.preview;

import app.device.LogUtil;

import sdk.SdkConfig;
import sdk.CameraControl;
import sdk.PropertyControl;
import sdk.FileControl;
import sdk.PreviewControl;
import sdk.EventControl;
import sdk.MediaControl;
import sdk.CoreSession;

import exceptions.InvalidSessionException;
import exceptions.SessionException;
import exceptions.SessionStateException;

public class SdkSession {
    private static SdkSession instance = null;
    private CoreSession session = null;
    private FileControl fileControl = null;
    private CameraControl cameraControl = null;
    private MediaControl mediaControl = null;
    private PreviewControl previewControl = null;
    private PropertyControl propertyControl = null;
    private EventControl eventControl = null;
    /**
     * Ends true only after prepareSession2 got through without hitting a failure path;
     * destroySession resets it.
     */
    private boolean sessionPrepared = false;

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized SdkSession getInstance() {
        if (instance == null) {
            instance = new SdkSession();
        }
        return instance;
    }

    /**
     * Returns false both when no session exists and when the session's check throws, so false does
     * not tell a missing session apart from a lost connection.
     */
    public boolean checkWifiConnection() {

        FileLogger.log("[Normal] -- SDKSession:", "Start checkWifiConnection");
        boolean wifiConnected = false;
        try {
            if (this.session != null) {
                wifiConnected = this.session.checkWifiConnection();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        LogUtil.logTagged("UTR : ", "checkWifiConnection : "+wifiConnected);
        return wifiConnected;
    }


    public void destroySession() {
        LogUtil.logMessage("destroySession ");
        // If the core session's destroy throws, the clearing below is skipped, because it sits in
        // the same try after that call.
        try {
            if (session != null) {
                session.destroySession();
                session = null;
            }
            this.fileControl = null;
            this.cameraControl = null;
            this.mediaControl = null;
            this.previewControl = null;
            this.propertyControl = null;
            this.eventControl = null;
            this.sessionPrepared = false;
        } catch (InvalidSessionException ex) {
            FileLogger.log("[Error] -- SDKSession: ", "IchInvalidSessionException");
        }
    }

    /**
     * Pattern shared by the control getters: a cached control is returned directly, otherwise it
     * is fetched and cached; with no session the call raises a NullPointerException, which the
     * catch turns into a null return.
     */
    public CameraControl getCameraControl() {
        if(cameraControl != null)
            return cameraControl;
        try {
            cameraControl = session.getCameraControl();
            return cameraControl;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public PropertyControl getPropertyControl() {
        if(propertyControl != null)
            return propertyControl;
        try {
            propertyControl = session.getPropertyControl();
            return propertyControl;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public EventControl getEventControl() {
        if(eventControl != null)
            return eventControl;
        try {
            eventControl = session.getEventControl();
            return eventControl;
        } catch (Exception e) {
            // Unlike the other getters, this one drops the failure without printing a stack trace.
            return null;
        }
    }

    public FileControl getFileControl() {
        if (fileControl != null)
        {
            return fileControl;
        }

        try {
            fileControl = session.getFileControl();
            return fileControl;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public PreviewControl getPreviewControl() {
        if (previewControl != null)
        {
            return previewControl;
        }

        try {
            previewControl = session.getPreviewControl();
            return previewControl;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public CoreSession getSession() {
        return this.session;
    }

    public MediaControl getMediaControl() {
        if(mediaControl != null)
            return mediaControl;
        try {
            mediaControl = session.getMediaControl();
            return mediaControl;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Synchronized so two preparations cannot interleave their destroy, create and cache steps on
     * the shared fields.
     */
    public synchronized boolean prepareSession2(String httpIP) {
        // Starting with destroySession normally leaves session null, so the check below builds a
        // fresh CoreSession and no control from an earlier session survives.
        destroySession();
        FileLogger.log("[Normal] -- SDKSession: ", "start prepareSession()");
        SdkConfig.getInstance().setParameters(15, 30);
        SdkConfig.getInstance().applyParameters();

        if (this.session == null) {
            this.session = new CoreSession();
        }
        // The flag is raised before the attempt and every failure path lowers it, so it ends true
        // only when the prepare and the control fetches all succeed.
        this.sessionPrepared = true;
        try {
            if (!this.session.prepareSession(httpIP, "anonymous", "anonymous@camera.example")) {
                FileLogger.log("[Error] -- SDKSession: ", "failed to prepareSession");
                try {
                    // After a failed prepare this waits half a second; if the wait finishes, the
                    // method returns false without retrying, and only an interrupted wait leads to
                    // the recursive call, which starts again from destroySession.
                    Thread.sleep(500L);
                } catch (InterruptedException ex) {
                    // retry when the wait is interrupted
                    ex.printStackTrace();
                	return prepareSession2(httpIP);
                }
                this.sessionPrepared = false;
            } else {
                try {
                    // Caching the controls here lets the getters return them later without going
                    // back to the session.
                    this.fileControl = this.session.getFileControl();
                    this.cameraControl = this.session.getCameraControl();
                    this.previewControl = this.session.getPreviewControl();
                    this.mediaControl = this.session.getMediaControl();
                    this.eventControl = this.session.getEventControl();
                    this.propertyControl = this.session.getPropertyControl();

                    LogUtil.logTaggedEvent("iCatchLib", "SDK Version: " + session.getPropertyControl().getSdkVersion());
                }
                catch (InvalidSessionException ex2) {
                    FileLogger.log("[Error] -- SDKSession: ", "IchInvalidSessionException");
                    this.sessionPrepared = false;
                }
            }
        } catch (SessionException e) {
            e.printStackTrace();
            this.sessionPrepared = false;
        } catch (SessionStateException ex3) {
            ex3.printStackTrace();
            this.sessionPrepared = false;
        }
        FileLogger.log("[Normal] -- SDKSession: ", "end prepareSession() mSessionPrepared = " + sessionPrepared);
        LogUtil.logTagged("UTR : ", "mSessionPrepared SDKSession : "+ sessionPrepared);
        return this.sessionPrepared;
    }
}
