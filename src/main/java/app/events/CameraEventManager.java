/*
 * Keeps one shared manager that subscribes three camera listeners and forwards what they receive
 * to an EventHandler. getInstance stores the given Context as that handler. start then calls stop
 * and registers the session, mode and state listeners in that order. When
 * BlackboxManager.getModelId() is 1279412529, each listener subscribes to its SDK event id on the
 * session's camera control and forwards every event it receives. For any other model, register
 * calls the matching handler method once, straight away, and stop later removes only the SDK
 * subscriptions.
 */
package app.events;

import app.listener.CameraEventListener;

import exceptions.InvalidSessionException;
import exceptions.SdkNotAvailableException;
import exceptions.SdkTimeoutException;

import android.content.Context;

import app.preview.SdkSession;

import com.lannotix.wificam.customer.type.ICatchEvent;

import app.blackbox.BlackboxManager;

public class CameraEventManager {
    /**
     * Static and replaced by every getInstance call. The listeners read it through getHandler only
     * when they fire, so even listeners registered earlier reach the most recent caller.
     */
    private static EventHandler handler;
    private static CameraEventManager instance;

    private SessionListener sessionListener;
    private StateListener stateListener;
    private ModeListener modeListener;

    private CameraEventManager() {
    }

    static EventHandler getHandler() {
        return handler;
    }

    /**
     * The instance is created once, but the handler is reassigned on every call, outside the lock.
     * The Context must implement EventHandler, or the cast throws ClassCastException.
     */
    public static CameraEventManager getInstance(Context context){
        if(instance == null){
            synchronized(CameraEventManager.class){
                if(instance == null){
                    instance = new CameraEventManager();
                }
            }
        }
        handler = (EventHandler) context;
        return instance;
    }

    /**
     * Calling stop first means a second start replaces the listeners rather than adding a second
     * set, which would deliver each event twice.
     */
    public void start(){
        stop();
        sessionListener = new SessionListener();
        sessionListener.register();
        modeListener = new ModeListener();
        modeListener.register();
        stateListener = new StateListener();
        stateListener.register();
    }

    /**
     * Each listener has its own try block, so an exception from one unregister still lets the
     * others run. A field is set to null only when its unregister returns normally, so a later
     * stop tries it again.
     */
    public void stop(){
        try {
            if (sessionListener != null) {
                sessionListener.unregister();
                sessionListener = null;
            }
        }catch (Exception ignored){}
        try {
            if (modeListener != null) {
                modeListener.unregister();
                modeListener = null;
            }
        }catch (Exception ignored){}
        try {
            if (stateListener != null) {
                stateListener.unregister();
                stateListener = null;
            }
        }catch (Exception ignored){}
    }

    /**
     * Forwards SDK event 61441 to onStateChanged.
     */
    private class StateListener implements CameraEventListener {

        @Override
        public void eventNotify(ICatchEvent evt) {
            getHandler().onStateChanged();
        }

        void register() {
            // On this platform the state arrives as an SDK event; elsewhere the handler is notified at once
            if (BlackboxManager.getModelId() == 1279412529) {
                try {
                    // With no session or no camera control, register returns without subscribing
                    // and without calling the handler, so this model then gets no state
                    // notification at all.
                    if (SdkSession.getInstance() == null || SdkSession.getInstance().getCameraControl() == null) {
                        return;
                    }
                    // Removal in unregister uses the same id and this same listener instance, so
                    // the two ids must stay equal.
                    SdkSession.getInstance().getCameraControl().addEventListener(61441, this);
                } catch (SdkNotAvailableException | InvalidSessionException e) {
                    e.printStackTrace();
                }
            }else{
                getHandler().onStateChanged();
            }
        }

        /**
         * Only model 1279412529 subscribed anything, so for other models there is nothing to
         * remove.
         */
        void unregister(){
            if (BlackboxManager.getModelId() == 1279412529) {
                try {
                    if (SdkSession.getInstance() == null || SdkSession.getInstance().getCameraControl() == null) {
                        return;
                    }
                    SdkSession.getInstance().getCameraControl().removeEventListener(61441, this);
                } catch (InvalidSessionException e) {
                    e.printStackTrace();
                } catch (SdkTimeoutException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same pattern as StateListener, with event id 61450 and onModeChanged.
     */
    private class ModeListener implements CameraEventListener {

        @Override
        public void eventNotify(ICatchEvent evt) {
            getHandler().onModeChanged();
        }

        void register() {
            if (BlackboxManager.getModelId() == 1279412529) {
                try {
                    if (SdkSession.getInstance() == null || SdkSession.getInstance().getCameraControl() == null) {
                        return;
                    }
                    SdkSession.getInstance().getCameraControl().addEventListener(61450, this);
                } catch (SdkNotAvailableException | InvalidSessionException e) {
                    e.printStackTrace();
                }
            }else{
                getHandler().onModeChanged();
            }
        }

        void unregister(){
            if (BlackboxManager.getModelId() == 1279412529) {
                try {
                    if (SdkSession.getInstance() == null || SdkSession.getInstance().getCameraControl() == null) {
                        return;
                    }
                    SdkSession.getInstance().getCameraControl().removeEventListener(61450, this);
                } catch (InvalidSessionException e) {
                    e.printStackTrace();
                } catch (SdkTimeoutException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same pattern with event id 61451, so on models other than 1279412529 start calls
     * onSessionClosed right away.
     */
    private class SessionListener implements CameraEventListener {

        @Override
        public void eventNotify(ICatchEvent evt) {
            getHandler().onSessionClosed();
        }

        void register() {
            if (BlackboxManager.getModelId() == 1279412529) {
                try {
                    if (SdkSession.getInstance() == null || SdkSession.getInstance().getCameraControl() == null) {
                        return;
                    }
                    SdkSession.getInstance().getCameraControl().addEventListener(61451, this);
                } catch (SdkNotAvailableException | InvalidSessionException e) {
                    e.printStackTrace();
                }
            }else{
                getHandler().onSessionClosed();
            }
        }

        void unregister(){
            if (BlackboxManager.getModelId() == 1279412529) {
                try {
                    if (SdkSession.getInstance() == null || SdkSession.getInstance().getCameraControl() == null) {
                        return;
                    }
                    SdkSession.getInstance().getCameraControl().removeEventListener(61451, this);
                } catch (InvalidSessionException e) {
                    e.printStackTrace();
                } catch (SdkTimeoutException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
