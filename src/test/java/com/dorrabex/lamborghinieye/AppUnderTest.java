package com.dorrabex.lamborghinieye;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import com.dorrabex.lamborghinieye.activity.MainActivity;
import com.dorrabex.lamborghinieye.service.DeviceDiscoveryService;

import app.api.ApiClient;
import app.calverel.HttpRequester;
import app.blackbox.BlackboxManager;
import app.settings2.SettingsManager;
import app.settings2.WifiConnector;
import camera.CameraServer;
import sdk.CameraDevice;

/**
 * The app as a user finds it after the onboarding: the stand-in camera runs on this machine, the
 * app's own settings point at it, and MainActivity is started as the launcher starts it.
 */
public final class AppUnderTest implements Closeable {
    public static final String CAMERA_IP = "127.0.0.1";

    public final CameraServer camera;
    /** The LBI1 camera (model 1279412529, behind the maker's SDK) that startSdk switched on, else null. */
    public final CameraDevice sdkCamera;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    private AppUnderTest(CameraServer camera, CameraDevice sdkCamera) {
        this.camera = camera;
        this.sdkCamera = sdkCamera;
        Context context = RuntimeEnvironment.getApplication();
        // the intent the launcher sends, from the app's manifest
        controller = Robolectric.buildActivity(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        activity = controller.get();
        idle();
    }

    /** Starts the camera and the app, and waits until the app has connected to it. */
    public static AppUnderTest start() throws Exception {
        return start(CAMERA_IP);
    }

    /** The same with the camera at another loopback address, which no other test's camera takes when it stops. */
    public static AppUnderTest start(String cameraIp) throws Exception {
        return connect(new CameraServer(cameraIp), null, cameraIp);
    }

    /**
     * The same with the LBI1 camera of model 1279412529, switched on at another loopback address
     * (where no HTTP camera answers): the app opens the SDK's session with it there.
     */
    public static AppUnderTest startSdk() throws IOException {
        return connect(null, CameraDevice.start("127.0.0.2"), "127.0.0.2");
    }

    /** The same with a camera the test has started (or none) at that address. */
    public static AppUnderTest connect(CameraServer camera, CameraDevice sdkCamera, String cameraIp) {
        Context context = RuntimeEnvironment.getApplication();
        pointAtCamera(context, cameraIp);
        finishOnboarding(context);
        AppUnderTest app = new AppUnderTest(camera, sdkCamera);
        app.waitUntil(() -> BlackboxManager.getInstance().getConnectionState() == 1, 10000);
        return app;
    }

    /** Starts MainActivity as the launcher does, with the given camera (or none) running, and does not wait for a connection. */
    public static AppUnderTest launch(CameraServer camera) {
        return new AppUnderTest(camera, null);
    }

    /** Writes the camera's address where the app reads it: its settings store and WifiConnector. */
    public static void pointAtCamera(Context context) {
        pointAtCamera(context, CAMERA_IP);
    }

    public static void pointAtCamera(Context context, String ip) {
        // reached at its address directly, as the camera's own access point is
        SettingsManager.getInstance(context).setIsStationMode(false);
        SettingsManager.getInstance(context).setWifiIp(ip);
        ApiClient.getInstance(context).getSettingsStore().putString("bb_ip_address", ip);
        WifiConnector.getInstance(context).setDefaultIp(ip);
        WifiConnector.getInstance(context).setIpOverride(true);
    }

    /** What the onboarding screens save: the three agreements and the country of use. */
    public static void finishOnboarding(Context context) {
        SettingsManager settings = SettingsManager.getInstance(context);
        settings.setDisableInfo1(true);
        settings.setDisableInfo2(true);
        settings.setDisableInfo3(true);
        settings.setCountryOfUse("de");
    }

    /** Runs what is due on the main looper (Volley replies, posted tasks). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's clock run on in steps of 100 ms, as time passes for a user, until the condition holds. */
    public static void runClockUntil(BooleanSupplier condition, long maxClockMillis) throws InterruptedException {
        for (long elapsed = 0; !condition.getAsBoolean(); elapsed += 100) {
            assertTrue("timed out waiting", elapsed < maxClockMillis);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Counts the app's HTTP requests carrying the given command (as "?command") once their answer or error is handled. */
    public static AtomicInteger countAnswered(String command) {
        return count(command, RequestQueue.RequestEvent.REQUEST_FINISHED);
    }

    /** Counts the app's HTTP requests carrying the given command when they reach this event. */
    public static AtomicInteger count(String command, int requestEvent) {
        AtomicInteger count = new AtomicInteger();
        HttpRequester.requestQueue.addRequestEventListener((request, event) -> {
            if (event == requestEvent && carries(request, command)) {
                count.incrementAndGet();
            }
        });
        return count;
    }

    /** Whether a request with the given command is queued or under way, its answer or error not yet handled. */
    public static boolean underWay(String command) {
        boolean[] found = {false};
        // the filter sees every current request and cancels none
        HttpRequester.requestQueue.cancelAll(request -> {
            found[0] |= carries(request, command);
            return false;
        });
        return found[0];
    }

    private static boolean carries(Request<?> request, String command) {
        try {
            return request.getBody() != null && new String(request.getBody(), StandardCharsets.UTF_8).contains("%3F" + command);
        } catch (AuthFailureError e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the view with the given id on the current screen and waits for the screen of the given class. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T tap(int viewId, Class<T> screen) {
        View view = activity.findViewById(viewId);
        assertTrue("no view " + viewId, view != null);
        // A user taps a second or more after the screen shows (ClickThrottle drops quicker taps)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        waitUntil(() -> screen.isInstance(activity.getFragmentStack().getTopFragment()), 10000);
        return (T) activity.getFragmentStack().getTopFragment();
    }

    public Fragment top() {
        return activity.getFragmentStack().getTopFragment();
    }

    /** Runs the service of this class that the app started, as Android would (Robolectric only records the start). */
    public <S extends Service> S runService(Class<S> service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
            }
        }
        throw new AssertionError("not started: " + service.getSimpleName());
    }

    /** The phone on a network at this address of this machine. */
    public static void joinNetwork(String phoneIp) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo phone = ShadowWifiInfo.newInstance();
        shadowOf(phone).setInetAddress(InetAddress.getByName(phoneIp));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(phone);
    }

    /** Runs the discovery service that the app started, and lets its first half second pass. */
    public void discover() {
        runService(DeviceDiscoveryService.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Override
    public void close() throws IOException {
        // The user leaves the app: it disconnects, so the next start in this JVM connects anew
        activity.finish();
        controller.pause().stop().destroy();
        if (camera != null) {
            camera.close();
        }
        if (sdkCamera != null) {
            sdkCamera.close();
        }
    }
}
