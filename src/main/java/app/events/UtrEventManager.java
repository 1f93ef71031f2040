/*
 * Keeps one shared manager that subscribes five listeners on the SDK camera control and installs a
 * default uncaught-exception handler. Everything is forwarded to the UtrEventCallback from the
 * latest getInstance call. start calls stop, installs the handler, then registers SD card removal
 * (UTR id 19), UTR off (UTR id 74), power off (event 61457), firmware update (61449) and SD format
 * (61442). stop removes each listener in its own try block, then restores the previous default
 * handler. registerEvent adds an extra listener for any event id, which is not stored, so stop
 * does not remove it.
 */
package app.events;

import app.device.LogUtil;

import app.preview.SdkSession;

import app.listener.CameraEventListener;

import exceptions.InvalidSessionException;
import exceptions.SdkNotAvailableException;
import exceptions.SdkTimeoutException;

import com.lannotix.wificam.customer.type.ICatchEvent;
import com.dorrabex.lamborghinieye.fragment.SettingFragment;

import app.blackbox.BlackboxManager;

public class UtrEventManager {
    /**
     * Log tag for the register and unregister messages and for uncaught errors.
     */
    private final String TAG = "UTREventListener";
    private static UtrEventManager instance;
    /**
     * Static and replaced on every getInstance call, and read only when an event or uncaught
     * exception arrives. It must be set before start, because the installed handler calls
     * showError on it.
     */
    private static UtrEventCallback listener;

    private UtrOffListener utrOffListener;

    private SdCardRemoveListener sdCardListener;
    private PowerOffListener powerOffListener;
    private UpdateFwListener updateFwListener;
    private SdFormatListener sdFormatListener;

    /**
     * A non-null value marks that installExceptionHandler has run, and stop checks it before
     * restoring previousHandler.
     */
    private Thread.UncaughtExceptionHandler uncaughtHandler;
    private Thread.UncaughtExceptionHandler previousHandler;

    private UtrEventManager() {
    }

    static UtrEventCallback getListener() {
        return listener;
    }

    /**
     * The instance is created once under the lock, but the callback is replaced on every call.
     */
    public static UtrEventManager getInstance(UtrEventCallback customerListener){
        if(instance == null){
            synchronized(UtrEventManager.class){
                if(instance == null){
                    instance = new UtrEventManager();
                }
            }
        }
        listener = customerListener;
        return instance;
    }

    /**
     * Runs for any thread without its own handler. It logs and shows the message, then passes the
     * exception on to the previous default handler, and e.getMessage() may be null.
     */
    private void onUncaughtException(Thread t, Throwable e) {
        LogUtil.logTaggedEvent(TAG, e.getMessage());
        listener.showError(e.getMessage());
        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        }
    }

    private void installExceptionHandler(){
        uncaughtHandler = this::onUncaughtException;
        // This replaces the JVM-wide default handler for every thread (the app's, which opens
        // ErrorActivity); stop puts that one back.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
    }

    /**
     * Returns what addEventListener reports. It returns false when there is no camera control, or
     * when the SDK throws SdkNotAvailableException or InvalidSessionException.
     */
    public boolean registerEvent(int eventID) {
        CameraEventListener eventListener = evt -> {
            // The flag is read on each event, not at registration, so changing it later mutes or
            // restores onUtrEvent without re-registering.
            if (!SettingFragment.flagEnabled) {
                listener.onUtrEvent();
            }
        };
        try{
            if(SdkSession.getInstance().getCameraControl() != null){
                return SdkSession.getInstance().getCameraControl().addEventListener(eventID, eventListener);
            }
        }catch (SdkNotAvailableException | InvalidSessionException ignored){}
        return false;
    }

    /**
     * stop restores the default handler before installExceptionHandler reads it. Without this,
     * previousHandler would point at this manager's own handler, and onUncaughtException would
     * keep calling itself.
     */
    public void start(){
        stop();
        installExceptionHandler();
        sdCardListener = new SdCardRemoveListener();
        sdCardListener.register();
        utrOffListener = new UtrOffListener();
        utrOffListener.register();
        powerOffListener = new PowerOffListener();
        powerOffListener.register();
        updateFwListener = new UpdateFwListener();
        updateFwListener.register();
        sdFormatListener = new SdFormatListener();
        sdFormatListener.register();
    }

    /**
     * A field is cleared only after its unregister returns normally. The default handler is
     * restored last, after all listeners.
     */
    public void stop(){
        try {
            if(sdCardListener != null) {
                sdCardListener.unregister();
                sdCardListener = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            if(utrOffListener != null) {
                utrOffListener.unregister();
                utrOffListener = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            if(powerOffListener != null) {
                powerOffListener.unregister();
                powerOffListener = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            if(updateFwListener != null) {
                updateFwListener.unregister();
                updateFwListener = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            if(sdFormatListener != null) {
                sdFormatListener.unregister();
                sdFormatListener = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            if(uncaughtHandler != null) {
                // previousHandler may be null, in which case the default handler is cleared.
                Thread.setDefaultUncaughtExceptionHandler(previousHandler);
                uncaughtHandler = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses addUtrListener with UTR id 19 rather than an SDK event id. It sets connection state 8
     * on BlackboxManager before calling back, so the callback already sees the new state.
     */
    class SdCardRemoveListener implements CameraEventListener {

        @Override
        public void eventNotify(ICatchEvent arg0) {
            BlackboxManager.getInstance().setConnectionState((byte) 8);
            UtrEventManager.getListener().onSdCardRemoved();
        }

        /**
         * Catches only the two checked SDK exceptions, so a runtime exception here leaves start
         * and skips the listeners registered after it.
         */
        void register() {
            try {
                if(SdkSession.getInstance().getCameraControl() != null){
                    SdkSession.getInstance().getCameraControl().addUtrListener(19, this);
                }
                LogUtil.logTagged(TAG, "Add SDCardRemoveListener");
            } catch (SdkNotAvailableException | InvalidSessionException e) {
                e.printStackTrace();
            }
        }

        void unregister(){
            try {
                if(SdkSession.getInstance().getCameraControl() != null) {
                    SdkSession.getInstance().getCameraControl().removeUtrListener(19, this);
                }
                LogUtil.logTagged(TAG, "Remove SDCardRemoveListener");
            } catch (InvalidSessionException e) {
                e.printStackTrace();
            } catch (SdkTimeoutException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards UTR id 74 to onUtrOff, registered through addUtrListener like the SD card listener.
     */
    private class UtrOffListener implements CameraEventListener {

        @Override
        public void eventNotify(ICatchEvent evt) {
            UtrEventManager.getListener().onUtrOff();
        }

        void register(){
            try {
                if(SdkSession.getInstance().getCameraControl() != null) {
                    SdkSession.getInstance().getCameraControl().addUtrListener(74, this);
                }
                LogUtil.logTagged(TAG, "Add UTROffListener");
            } catch (SdkNotAvailableException | InvalidSessionException e) {
                e.printStackTrace();
            }
        }

        void unregister(){
            try {
                if(SdkSession.getInstance().getCameraControl() != null) {
                    SdkSession.getInstance().getCameraControl().removeUtrListener(74, this);
                }
                LogUtil.logTagged(TAG, "Remove UTROffListener");
            } catch (InvalidSessionException e) {
                e.printStackTrace();
            } catch (SdkTimeoutException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Subscribes to SDK event 61457 through addEventListener and forwards it to onPowerOff.
     */
    class PowerOffListener implements CameraEventListener {

        @Override
        public void eventNotify(ICatchEvent evt) {
            UtrEventManager.getListener().onPowerOff();
        }

        void register(){
            try {
                if(SdkSession.getInstance().getCameraControl() != null) {
                    SdkSession.getInstance().getCameraControl().addEventListener(61457, this);
                }
                LogUtil.logTagged(TAG, "Add PowerOffEventListener");
            } catch (InvalidSessionException | SdkNotAvailableException e) {
                e.printStackTrace();
            }
        }

        void unregister(){
            try {
                if(SdkSession.getInstance().getCameraControl() != null) {
                    SdkSession.getInstance().getCameraControl().removeEventListener(61457, this);
                }
                LogUtil.logTagged(TAG, "Remove PowerOffEventListener");
            } catch (SdkTimeoutException | InvalidSessionException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards event 61449 to onFirmwareUpdate. Register and unregister catch every Exception, so
     * no failure here leaves start or stop.
     */
    class UpdateFwListener implements CameraEventListener {

        @Override
        public void eventNotify(ICatchEvent evt) {
            UtrEventManager.getListener().onFirmwareUpdate();
        }

        void register(){
            try {
                if(SdkSession.getInstance().getCameraControl() != null){
                    SdkSession.getInstance().getCameraControl().addEventListener(61449, this);
                }
                LogUtil.logTagged(TAG, "Add UpdateFWListener");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void unregister(){
            try {
                if(SdkSession.getInstance().getCameraControl() != null) {
                    SdkSession.getInstance().getCameraControl().removeEventListener(61449, this);
                }
                LogUtil.logTagged(TAG, "Remove UpdateFWListener");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards event 61442 to onSdFormat. Like the firmware listener, it catches every Exception,
     * so a failure never stops the rest of start or stop.
     */
    class SdFormatListener implements CameraEventListener {

        @Override
        public void eventNotify(ICatchEvent evt) {
            UtrEventManager.getListener().onSdFormat();
        }

        void register(){
            try {
                if(SdkSession.getInstance().getCameraControl() != null) {
                    SdkSession.getInstance().getCameraControl().addEventListener(61442, this);
                }
                LogUtil.logTagged(TAG, "Add SDFormatListener");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void unregister(){
            try {
                if(SdkSession.getInstance().getCameraControl() != null) {
                    SdkSession.getInstance().getCameraControl().removeEventListener(61442, this);
                }
                LogUtil.logTagged(TAG, "Remove SDFormatListener");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
