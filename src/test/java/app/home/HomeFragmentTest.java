/*
 * Drives the home screen through AppUnderTest. Each test starts the app against a local camera,
 * taps home views and waits for the fragment that ends up on top. The tests check which screen
 * each tile opens, and that leaving the settings or camera gallery lets the camera record again.
 * They also check how the camera model, the country of use and the location permission choose the
 * live and car-finder screens, and how the country shapes the summary bar.
 */
package app.home;

import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.cameraReport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.fragment.CarFinderFragment;
import com.dorrabex.lamborghinieye.fragment.CarFinderOSMFragment;
import com.dorrabex.lamborghinieye.fragment.GalleryFragment;
import com.dorrabex.lamborghinieye.fragment.GalleryTotalFragment;
import com.dorrabex.lamborghinieye.fragment.ImprintFragment;
import com.dorrabex.lamborghinieye.fragment.LegalFragment;
import com.dorrabex.lamborghinieye.fragment.LiveFragment;
import com.dorrabex.lamborghinieye.fragment.LiveFragmentV2;
import com.dorrabex.lamborghinieye.fragment.SettingFragment;
import com.dorrabex.lamborghinieye.fragment.SoftwareFragment;

import app.settings2.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    @Test
    public void theTilesAndLinksOpenTheirScreens() throws Exception {
        // Granted before starting, so the car-finder tile opens its screen instead of asking for
        // the permission; the third test shows the denied case.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        try (AppUnderTest app = AppUnderTest.start()) {
            // views and screens pair up by index: tapping views[i] must bring screens[i] to the
            // top.
            int[] views = {R.id.liveLayout, R.id.galleryLayout, R.id.carFinderLayout, R.id.settingLayout,
                    R.id.softwareText, R.id.imprintText, R.id.legalText};
            Class<?>[] screens = {LiveFragmentV2.class, GalleryTotalFragment.class, CarFinderFragment.class,
                    SettingFragment.class, SoftwareFragment.class, ImprintFragment.class, LegalFragment.class};
            for (int i = 0; i < views.length; i++) {
                // asSubclass turns the Class<?> array entry into the Fragment type that tap
                // requires.
                app.tap(views[i], screens[i].asSubclass(androidx.fragment.app.Fragment.class));
                app.activity.goToRoot();
                // Waits for home to be on top again before the next tap, so each tap starts from
                // the home screen.
                AppUnderTest.waitUntil(() -> app.top() instanceof HomeFragment, 5000);
            }
        }
    }

    @Test
    public void backHomeFromTheSettingsAndTheCameraGalleryTheCameraRecordsAgain() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            // each screen stops the recording while it is open
            app.tap(R.id.settingLayout, SettingFragment.class);
            // cameraReport reflects the camera's state, so the wait checks the camera itself
            // rather than the app.
            AppUnderTest.waitUntil(() -> cameraReport().contains("recording=false"), 5000);
            // Back from settings must restart recording.
            app.activity.onBackPressed();
            AppUnderTest.waitUntil(() -> cameraReport().contains("recording=true"), 5000);

            app.tap(R.id.galleryLayout, GalleryTotalFragment.class);
            // The gallery overview is one step; the camera gallery it opens is the screen that
            // stops recording.
            app.tap(R.id.btn_gallery_utr, GalleryFragment.class);
            AppUnderTest.waitUntil(() -> cameraReport().contains("recording=false"), 5000);
            app.activity.onBackPressed();
            // Two backs: one from the camera gallery, one from the overview to home.
            app.activity.onBackPressed();
            AppUnderTest.waitUntil(() -> cameraReport().contains("recording=true"), 5000);
        }
    }

    @Test
    public void liveAndTheCarFinderFollowTheModelTheCountryAndThePermission() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(LOCATION);
        // startSdk uses the SDK camera model, for which the live tile opens LiveFragment; the HTTP
        // camera in the first test opens LiveFragmentV2.
        try (AppUnderTest app = AppUnderTest.startSdk()) {
            app.tap(R.id.liveLayout, LiveFragment.class);
            app.activity.goToRoot();

            // With this country, the car finder opens the OSM screen instead of CarFinderFragment.
            SettingsManager.getInstance(context).setCountryOfUse("#Hans");
            app.tap(R.id.carFinderLayout, CarFinderOSMFragment.class);
            app.activity.goToRoot();

            shadowOf(context).denyPermissions(LOCATION);
            // With the permission denied, the tap leaves home on top and the activity asks for the
            // location permission.
            app.tap(R.id.carFinderLayout, HomeFragment.class);
            assertEquals(LOCATION, shadowOf(app.activity).getLastRequestedPermission().requestedPermissions[0]);
        }
    }

    @Test
    public void theSummaryBarFollowsTheCountry() throws Exception {
        try (AppUnderTest app = AppUnderTest.startSdk()) {
            HomeFragment home = (HomeFragment) app.top();
            View bar = app.activity.findViewById(R.id.summaryLayout);
            View events = app.activity.findViewById(R.id.liveButton);
            View parking = app.activity.findViewById(R.id.galleryButton);
            SettingsManager settings = SettingsManager.getInstance(app.activity);

            // With "fr", the bar shows with both buttons.
            settings.setCountryOfUse("fr");
            // Reapplied by hand after each country change; the test does not rely on the fragment
            // noticing the change itself.
            home.applyLayoutForLanguage();
            AppUnderTest.idle();
            assertTrue(bar.isShown() && events.isShown() && parking.isShown());

            // "de" keeps the bar but hides both buttons with GONE.
            settings.setCountryOfUse("de");
            home.applyLayoutForLanguage();
            AppUnderTest.idle();
            assertTrue(bar.isShown());
            assertEquals(View.GONE, events.getVisibility());
            assertEquals(View.GONE, parking.getVisibility());

            settings.setCountryOfUse("es");
            home.applyLayoutForLanguage();
            // Asks for a fresh layout of the whole window before idling, so it is measured again
            // with the bar gone.
            bar.getRootView().requestLayout();
            AppUnderTest.idle();
            // With "es", the whole bar is gone while the tiles stay visible.
            assertEquals(View.GONE, bar.getVisibility());
            assertTrue(app.activity.findViewById(R.id.liveLayout).isShown());
        }
    }
}
