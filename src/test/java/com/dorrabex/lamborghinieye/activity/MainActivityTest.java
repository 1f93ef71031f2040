/*
 * Robolectric tests that drive the app from a fresh install through its onboarding screens and
 * check both the stored settings and what the camera receives. freshInstall resets the shared
 * SettingsManager instance and the blackbox connection state before each test, so the first launch
 * routes into the onboarding again. next() and tap() carry a run from one screen to the next:
 * next() takes the intent the previous screen started, and tap() spaces taps a second apart. Tests
 * that need a camera open a CameraServer in the camera field, and stopCamera closes it afterwards.
 */
package com.dorrabex.lamborghinieye.activity;

import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.cameraInt;
import static com.dorrabex.lamborghinieye.fragment.SettingsSteps.cameraReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.activity.info.CountryOfUseActivity;
import com.dorrabex.lamborghinieye.activity.info.CountryOfUseActivity2;
import com.dorrabex.lamborghinieye.activity.info.DisclaimerActivity;
import com.dorrabex.lamborghinieye.activity.info.Info1Activity;
import com.dorrabex.lamborghinieye.activity.info.Info2Activity;
import com.dorrabex.lamborghinieye.activity.info.Info3Activity;

import app.blackbox.BlackboxManager;
import app.device.DeviceUtils;
import app.device.PreferencesHelper;
import app.home.HomeFragment;
import app.settings2.SettingsManager;
import camera.CameraServer;

/**
 * The start and the onboarding: each screen is started with the intent the one before it started,
 * and advanced by taps on its own views.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Context context;
    private SettingsManager settings;
    /**
     * Stays null unless a test opens a camera, so stopCamera only closes a server that was
     * actually started.
     */
    private CameraServer camera;

    @Before
    public void freshInstall() {
        context = RuntimeEnvironment.getApplication();
        // SettingsManager is reached through getInstance, so its stored values are shared across
        // tests and must be reset here rather than assumed empty.
        settings = SettingsManager.getInstance(context);
        AppUnderTest.pointAtCamera(context);
        // An empty country plus every disable flag set to false is the state the onboarding
        // checks, so the launcher start in each test runs the whole route again.
        settings.setCountryOfUse("");
        settings.setDisableDisclaimer(false);
        settings.setDisableInfo2(false);
        settings.setDisableInfo3(false);
        settings.setCountryChangeFromSoftware(false);
        // Resets the blackbox manager's connection state so a state left by an earlier test
        // doesn't carry over into this one.
        BlackboxManager.getInstance().setConnectionState(0);
    }

    @After
    public void stopCamera() throws Exception {
        // Only the tests that open a CameraServer assign this field.
        if (camera != null) {
            camera.close();
        }
    }

    /**
     * Fails unless the previous screen started exactly the expected class and is finishing. It
     * then builds the new screen from that same intent, so any extras the previous screen set
     * reach it. If nothing was started, intent is null and the call throws before the assertion.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertTrue(from.isFinishing());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps a view a second after the last tap, as a user does (ClickThrottle drops quicker ones). */
    private static void tap(Activity activity, int viewId) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View view = activity.findViewById(viewId);
        shadowOf(view).checkedPerformClick();
        // Runs the work the click posted, so callers can check the result right after tap returns.
        AppUnderTest.idle();
    }

    /**
     * Finds a country by its localized display name, not by its position in the list. For example,
     * "en_US" is turned into its display name and compared with each row's label. On a match it
     * clicks the row and then the confirm button; if no row matches, it fails.
     */
    private static void pickCountry(Activity activity, String code) {
        RecyclerView list = activity.findViewById(R.id.country_list);
        String name = DeviceUtils.getCountryDisplayName(code);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // A RecyclerView only binds rows near the visible area, so each position is scrolled
            // into view before its holder is looked up.
            list.scrollToPosition(position);
            AppUnderTest.idle();
            // The holder can still be null when the row isn't laid out, so the check skips it
            // rather than throwing.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            TextView label = row == null ? null : row.itemView.findViewById(R.id.country_name);
            if (label != null && name.contentEquals(label.getText())) {
                shadowOf(row.itemView).checkedPerformClick();
                tap(activity, R.id.country_confirm_button);
                return;
            }
        }
        throw new AssertionError("no row for " + code);
    }

    /** A saved choice that no screen reads back, as SettingsManager stored it. */
    private boolean saved(String key) throws ReflectiveOperationException {
        // Reads the private infoPrefs field by reflection, so renaming that field in
        // SettingsManager breaks this helper.
        Field prefs = SettingsManager.class.getDeclaredField("infoPrefs");
        prefs.setAccessible(true);
        return ((PreferencesHelper) prefs.get(settings)).getBoolean(key);
    }

    /** From the launcher through the onboarding for the United States, with audio recording chosen or not. */
    private MainActivity onboardInTheUnitedStates(boolean audio) {
        MainActivity first = Robolectric.buildActivity(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        Info1Activity info1 = next(first, Info1Activity.class);
        // ln_un comes before nav_title_text because the continue button starts disabled until the
        // agreement is given (see the exit test).
        tap(info1, R.id.ln_un);
        tap(info1, R.id.nav_title_text);

        CountryOfUseActivity2 country = next(info1, CountryOfUseActivity2.class);
        pickCountry(country, "en_US");

        DisclaimerActivity disclaimer = next(country, DisclaimerActivity.class);
        tap(disclaimer, R.id.ln_un);
        if (audio) {
            tap(disclaimer, R.id.ln_do);
        }
        tap(disclaimer, R.id.nav_title_text);

        Info2Activity info2 = next(disclaimer, Info2Activity.class);
        tap(info2, R.id.nav_title_text);

        Info3Activity info3 = next(info2, Info3Activity.class);
        tap(info3, R.id.ln_un);
        tap(info3, R.id.nav_title_text);

        return next(info3, MainActivity.class);
    }

    @Test
    public void theOnboardingRunsByTapsFromTheLauncherToTheHomeTilesAndIsSaved() throws Exception {
        camera = new CameraServer(AppUnderTest.CAMERA_IP);
        // The camera's answer to req-set.cgi is set before the onboarding, so the audio choice the
        // app sends on connecting gets a reply.
        cameraReply("req-set.cgi", "?dp_audio_rec=0");
        MainActivity main = onboardInTheUnitedStates(true);
        AppUnderTest.idle();
        assertTrue(main.getFragmentStack().getTopFragment() instanceof HomeFragment);
        // Each of the four home tiles must be actually shown, not just present in the layout.
        for (int tile : new int[]{R.id.liveLayout, R.id.galleryLayout, R.id.carFinderLayout, R.id.settingLayout}) {
            assertTrue(main.findViewById(tile).isShown());
        }

        // DISABLE_INFO1 has no getter on SettingsManager, so it is read from the preferences
        // through saved().
        assertTrue(saved("DISABLE_INFO1"));
        assertEquals("en_US", settings.getCountryOfUse());
        assertTrue(settings.isDisableDisclaimer());
        assertTrue(settings.isAudioEnabled());
        assertTrue(settings.isDisableInfo2());
        // Info3's disable flag stays false even though ln_un was tapped there, while Info2's flag
        // is set with no such tap.
        assertFalse(settings.isDisableInfo3());
        // the audio chosen goes to the camera as it connects
        AppUnderTest.waitUntil(() -> cameraInt("dp_audio_rec") == 1, 10000);

        // the next start reads them back: straight to the home screen
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No intent started means the second start skipped the onboarding entirely.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.getFragmentStack().getTopFragment() instanceof HomeFragment);
    }

    @Test
    public void audioDeclinedTurnsTheCameraMicrophoneOffAtTheNextConnectionOnly() throws Exception {
        camera = new CameraServer(AppUnderTest.CAMERA_IP);
        MainActivity main = onboardInTheUnitedStates(false);
        // Declining audio sends 0 to the camera on the first connection; this waits up to 10
        // seconds for it to arrive.
        AppUnderTest.waitUntil(() -> cameraInt("dp_audio_rec") == 0, 10000);

        // turned on later (in the System settings), it stays on when the app connects again
        cameraReply("req-set.cgi", "?dp_audio_rec=1");
        // sendBroadcastSync delivers the disconnect before connect() is called, so the reconnect
        // really is a new connection.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent("com.dorrabex.lamborghinieye.ACTION_DISCONNECT"));
        main.connect();
        AppUnderTest.waitUntil(main::isConnected, 10000);
        // The pause and idle after connecting give any audio write time to land, so the final
        // check shows that nothing turned it back to 0.
        Thread.sleep(500);
        AppUnderTest.idle();
        assertEquals(1, cameraInt("dp_audio_rec"));
    }

    @Test
    public void aCountryChangeFromSoftwareEndsAtTheCountryAndShowsTheDisclaimerOnlyOnce() throws Exception {
        // A stored country plus the from-software flag stands for a country change started from
        // the app's settings instead of the first run.
        settings.setCountryOfUse("de");
        settings.setCountryChangeFromSoftware(true);

        Info1Activity info1 = Robolectric.buildActivity(Info1Activity.class).setup().get();
        tap(info1, R.id.ln_un);
        tap(info1, R.id.nav_title_text);
        CountryOfUseActivity2 country = next(info1, CountryOfUseActivity2.class);
        pickCountry(country, "en_US");
        // en_US turns the audio off and is stored only once the disclaimer is accepted
        assertEquals("de", settings.getCountryOfUse());
        assertFalse(settings.isAudioEnabled());
        DisclaimerActivity disclaimer = next(country, DisclaimerActivity.class);
        tap(disclaimer, R.id.ln_un);
        tap(disclaimer, R.id.nav_title_text);
        // In this flow, accepting the disclaimer finishes it and starts no next screen, unlike the
        // first run, which goes on to Info2.
        assertTrue(disclaimer.isFinishing());
        assertNull(shadowOf(disclaimer).getNextStartedActivity());
        assertEquals("en_US", settings.getCountryOfUse());
        assertTrue(settings.isCountryChanged());

        CountryOfUseActivity2 other = Robolectric.buildActivity(CountryOfUseActivity2.class).setup().get();
        // China, whose code the Chinese-locale rules (OSM car finder, GPS off) test
        pickCountry(other, "#Hans");
        // Picked directly on the country screen, the code is stored at once and no disclaimer is
        // started.
        assertEquals("#Hans", settings.getCountryOfUse());
        assertNull(shadowOf(other).getNextStartedActivity());

        CountryOfUseActivity2 back = Robolectric.buildActivity(CountryOfUseActivity2.class).setup().get();
        pickCountry(back, "en_US");
        // Returning to en_US does not bring the disclaimer back, since it was already accepted
        // once.
        assertNull(shadowOf(back).getNextStartedActivity());
        assertEquals("en_US", settings.getCountryOfUse());

        // the older grid stores it the same way
        settings.setCountryOfUse("de");
        pickCountry(Robolectric.buildActivity(CountryOfUseActivity.class).setup().get(), "en_US");
        assertEquals("en_US", settings.getCountryOfUse());
    }

    @Test
    public void exitBeforeTheSetupLeavesForTheLauncherAfterTheWait() {
        Info1Activity info1 = Robolectric.buildActivity(Info1Activity.class).setup().get();
        // The continue button is disabled until the agreement is given.
        assertFalse("continue waits for the agreement", info1.findViewById(R.id.nav_title_text).isEnabled());
        tap(info1, R.id.nav_subtitle_text);
        // Exit finishes the screen only after a delay, so this waits up to 5 seconds instead of
        // checking at once.
        AppUnderTest.waitUntil(info1::isFinishing, 5000);
        Intent home = shadowOf(info1).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void parkingOffClosesTheOnboarding() {
        Info1Activity info1 = Robolectric.buildActivity(Info1Activity.class).setup().get();
        // sendBroadcast is asynchronous, so idle() is needed for the receiver to run before the
        // check.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.dorrabex.lamborghinieye.ACTION_PARKING_OFF"));
        AppUnderTest.idle();
        assertTrue(info1.isFinishing());
    }
}
