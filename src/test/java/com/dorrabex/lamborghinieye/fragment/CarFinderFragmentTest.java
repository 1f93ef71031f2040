/*
 * Robolectric tests of the car finder reached from the home tile. They drive the camera's position
 * and parking through AppUnderTest, then check the saved coordinates, the front and rear pictures,
 * and the markers drawn on the map. The static helpers are public or package-level so other tests
 * can reuse them: a picture colour check with JPEG tolerance, a marker check on a drawn map, and a
 * search of started intents. The mode tests check that a choice saved when leaving is shown again,
 * whether the camera is connected or away.
 */
package com.dorrabex.lamborghinieye.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.service.CarfinderV2Service;

import app.locale.AddressResolver;
import app.settings2.SettingsManager;

/**
 * The car finder on Google Maps, from the home screen's Find car tile, against the stand-in camera
 * (model 1094863412). The map is the stand-in's (stubs/com/google/android/gms/maps): one plain
 * colour with its markers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CarFinderFragmentTest {
    /** The stand-in camera's pictures: solid blue from the front camera, solid green from the rear. */
    public static final int FRONT_COLOUR = 0x1565C0;
    /**
     * Colours are 0xRRGGBB with no alpha byte, which is why assertPicture compares only three
     * channels.
     */
    public static final int REAR_COLOUR = 0x2E7D32;

    public static void grantLocation(AppUnderTest app) {
        // Only fine location is granted, which is all these screens need from permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The colour in the middle of the picture that an image view shows. */
    public static int pictureColour(View root, int imageId) {
        // Assumes the image view holds a BitmapDrawable, so it can be used only after the picture
        // has loaded.
        Bitmap picture = ((BitmapDrawable) ((ImageView) root.findViewById(imageId)).getDrawable()).getBitmap();
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    /** The picture's colour, within what JPEG keeps of it. */
    static void assertPicture(int colour, View root, int imageId) {
        int shown = pictureColour(root, imageId);
        // Shifts 0, 8 and 16 compare blue, green and red, each within 12. For FRONT_COLOUR that is
        // 0xC0, 0x65 and 0x15, so a shown 0x1767BE passes. Alpha is never compared.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(colour >> shift & 0xFF, shown >> shift & 0xFF, 12);
        }
    }

    /** Whether the map's screenshot shows the marker's picture just above its centre, where the camera looks. */
    static boolean markerAtCentre(View map, int marker) {
        // Before layout the map has zero width and a bitmap can't be created, so this returns
        // false and the caller keeps waiting.
        if (map.getWidth() == 0) {
            return false;
        }
        Bitmap screenshot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(screenshot));
        Bitmap picture = BitmapFactory.decodeResource(map.getResources(), marker);
        // The marker is checked half its height above the map's centre, where its middle falls if
        // it sits on the centre point. The centre pixel of the screenshot there is compared with
        // the centre pixel of the marker image.
        return screenshot.getPixel(map.getWidth() / 2, map.getHeight() / 2 - picture.getHeight() / 2)
                == picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    static boolean started(AppUnderTest app, String action) {
        Intent intent;
        // Pulls started intents one by one until the action matches; intents it skips are used up
        // and not seen again.
        while ((intent = shadowOf(app.activity).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void findCarShowsTheCarOnTheMapWithItsPicturesAndATapOpensTheFullMap() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            app.camera.drive(44.4949, 11.3426, 0);
            // Location services are off, so the location dialog checked further down appears.
            shadowOf(app.activity.getSystemService(LocationManager.class)).setLocationEnabled(false);
            grantLocation(app);
            View root = app.tap(R.id.carFinderLayout, CarFinderFragment.class).getView();
            // Nothing saved yet: the popup offers to get the car finder from the connected camera
            assertTrue(root.findViewById(R.id.btnGetCarFinderInPopup).isShown());

            root.findViewById(R.id.btnGetCarFinderInPopup).performClick();
            app.waitUntil(() -> root.findViewById(R.id.frMap).isShown(), 10000);
            SettingsManager settings = SettingsManager.getInstance(app.activity);
            // Coordinates are stored as strings with six decimal places, so 44.4949 becomes
            // "44.494900".
            assertEquals("44.494900", settings.getCarFinderLat());
            assertEquals("11.342600", settings.getCarFinderLng());
            assertFalse(root.findViewById(R.id.viewManualCarFinder).isShown());
            assertFalse(((TextView) root.findViewById(R.id.tvDatetime)).getText().toString().isEmpty());
            assertPicture(FRONT_COLOUR, root, R.id.ivFront);
            assertPicture(REAR_COLOUR, root, R.id.ivRear);
            View map = root.findViewById(R.id.activity_main_map_fragment);
            // the answer of the internet check (up to 5 s) draws the car
            AppUnderTest.runClockUntil(() -> markerAtCentre(map, R.drawable.ic_car_finder), 10000);

            Dialog location = ShadowDialog.getLatestDialog();
            assertTrue(location.isShowing());
            assertEquals(app.activity.getString(2131624091),
                    ((TextView) location.findViewById(R.id.dialog_message_info_title)).getText().toString());
            // Tapping the dialog's text opens the system location source settings.
            location.findViewById(R.id.dialog_message_info_text).performClick();
            app.waitUntil(() -> started(app, Settings.ACTION_LOCATION_SOURCE_SETTINGS), 5000);

            long now = SystemClock.uptimeMillis();
            // A down and an up at the same point 100 ms apart make a tap on the map, which opens
            // the full map.
            map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            map.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 10, 0));
            app.waitUntil(() -> app.top() instanceof FullMapFragment, 5000);
            // The full map receives the car's coordinates through its arguments.
            assertEquals(44.4949, app.top().getArguments().getDouble("LATITUDE"), 1e-9);
            assertEquals(11.3426, app.top().getArguments().getDouble("LONGITUDE"), 1e-9);
            View fullMap = app.top().getView().findViewById(R.id.map);
            app.waitUntil(() -> markerAtCentre(fullMap, R.drawable.icon_marker_on), 5000);
        }
    }

    @Test
    public void theParkNotificationUpdatesTheScreenAndTheSavedPosition() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            app.runService(CarfinderV2Service.class);
            SettingsSteps.later(2000);
            grantLocation(app);
            View root = app.tap(R.id.carFinderLayout, CarFinderFragment.class).getView();
            SettingsManager settings = SettingsManager.getInstance(app.activity);

            app.camera.drive(48.1, -11.5, 0);
            app.camera.park();
            // The park event writes the backup coordinates, so waiting on the longitude shows that
            // the notification was handled.
            app.waitUntil(() -> "-11.500000".equals(settings.getCarFinderLngBak()), 10000);
            app.waitUntil(() -> root.findViewById(R.id.frMap).isShown(), 10000);
            assertEquals("48.100000", settings.getCarFinderLatBak());
            assertPicture(FRONT_COLOUR, root, R.id.ivFront);
            assertPicture(REAR_COLOUR, root, R.id.ivRear);
        }
    }

    @Test
    public void theModeSavedOnLeavingIsShownWhenTheCameraIsAway() throws Exception {
        try (AppUnderTest app = AppUnderTest.startSdk()) {
            grantLocation(app);
            View root = app.tap(R.id.carFinderLayout, CarFinderFragment.class).getView();
            SettingsSteps.later(1000);
            RadioButton off = root.findViewById(R.id.rdbOff);
            assertFalse(off.isChecked());
            off.performClick();
            // The tap only marks a change; leaving the screen saves it and clears the flag.
            assertTrue(app.activity.carFinderChanged);
            app.activity.onBackPressed();
            app.waitUntil(() -> !app.activity.carFinderChanged, 5000);
            // With Off chosen, the saved car finder status is 1.
            assertEquals(1, SettingsManager.getInstance(app.activity).getCarFinderStatus());
            // The second back leaves the car finder, so the next tap builds it anew.
            app.activity.onBackPressed();

            // The camera is lost, as the app's own keep-alive reports it
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app.activity)
                    .sendBroadcast(new Intent("com.dorrabex.lamborghinieye.ACTION_DISCONNECT"));
            app.waitUntil(() -> !app.activity.isConnected(), 5000);
            View again = app.tap(R.id.carFinderLayout, CarFinderFragment.class).getView();
            // Off is shown from the saved mode but disabled, because the camera is not connected.
            assertTrue(((RadioButton) again.findViewById(R.id.rdbOff)).isChecked());
            assertFalse(again.findViewById(R.id.rdbOff).isEnabled());
        }
    }

    @Test
    public void theModeSavedOnTheCameraIsShownAgain() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            grantLocation(app);
            View root = app.tap(R.id.carFinderLayout, CarFinderFragment.class).getView();
            SettingsSteps.later(1000);
            root.findViewById(R.id.rdbOff).performClick();
            app.activity.onBackPressed();
            app.waitUntil(() -> !app.activity.carFinderChanged, 5000);
            // The dialog that follows saving is waited for, then closed with back before the
            // screen is opened again.
            app.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing(), 5000);
            app.activity.onBackPressed();

            View again = app.tap(R.id.carFinderLayout, CarFinderFragment.class).getView();
            SettingsSteps.later(1000);
            assertTrue(((RadioButton) again.findViewById(R.id.rdbOff)).isChecked());
        }
    }

    @Test
    public void withoutAnAddressFromTheGeocoderTheAddressIsTheCoordinates() {
        // When the geocoder returns no address, the result is the latitude and longitude joined by
        // ", ", written as "45.4642, 9.19" with no padding zeros.
        assertEquals("45.4642, 9.19", new AddressResolver(RuntimeEnvironment.getApplication()).resolveAddress(45.4642, 9.19));
    }
}
