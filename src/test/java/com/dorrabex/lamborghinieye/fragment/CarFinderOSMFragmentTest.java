/*
 * Opens the OpenStreetMap car finder from the home screen and checks three things: the car's
 * reported position becomes the map marker, the front and rear pictures are shown, and a tap on
 * the small map opens the full map with the same marker. The car's position, the country-of-use
 * setting and the location grant are all set before the tap that opens the finder.
 */
package com.dorrabex.lamborghinieye.fragment;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.R;

import app.settings2.SettingsManager;

/**
 * The car finder on OpenStreetMap, which the home screen opens for the country of use "#Hans",
 * against the stand-in camera (model 1094863412). The map is made without its tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class CarFinderOSMFragmentTest {
    /**
     * Returns the position of the first Marker among the map's overlays and skips every other
     * overlay. If the map holds no marker it throws an AssertionError, so a missing marker fails
     * the test instead of yielding null.
     */
    static GeoPoint marker(View screen) {
        for (Overlay overlay : ((MapView) screen.findViewById(R.id.map)).getOverlays()) {
            if (overlay instanceof Marker) {
                return ((Marker) overlay).getPosition();
            }
        }
        throw new AssertionError("no marker");
    }

    @Test
    public void findCarShowsTheCarOnTheMapAndATapOpensTheFullMap() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            app.camera.drive(31.2304, 121.4737, 0);
            SettingsManager.getInstance(app.activity).setCountryOfUse("#Hans");
            CarFinderFragmentTest.grantLocation(app);
            View root = app.tap(R.id.carFinderLayout, CarFinderOSMFragment.class).getView();

            root.findViewById(R.id.btnGetCarFinderInPopup).performClick();
            // Waits up to ten seconds for the map frame to be shown before any marker is read. The
            // expected coordinates are the ones given to drive(), within 1e-6 degrees.
            app.waitUntil(() -> root.findViewById(R.id.frMap).isShown(), 10000);
            assertEquals(31.2304, marker(root).getLatitude(), 1e-6);
            assertEquals(121.4737, marker(root).getLongitude(), 1e-6);
            CarFinderFragmentTest.assertPicture(CarFinderFragmentTest.FRONT_COLOUR, root, R.id.ivFront);
            CarFinderFragmentTest.assertPicture(CarFinderFragmentTest.REAR_COLOUR, root, R.id.ivRear);

            View map = root.findViewById(R.id.map);
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same point, 100 ms apart and sharing one down time, form a
            // single tap rather than a drag.
            map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            map.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 10, 0));
            app.waitUntil(() -> app.top() instanceof FullOSMFragment, 5000);
            // GeoPoint equality compares coordinates, so this passes only if the full map places
            // the car where the small map did.
            assertEquals(marker(root), marker(app.top().getView()));
        }
    }
}
