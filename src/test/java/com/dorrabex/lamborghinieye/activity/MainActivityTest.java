package com.dorrabex.lamborghinieye.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.activity.info.Info1Activity;

import app.home.HomeFragment;
import app.settings2.SettingsManager;
import app.settings2.WifiConnector;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void theLauncherShowsTheOnboardingOnFirstRunAndThenTheHomeTiles() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsManager settings = SettingsManager.getInstance(context);
        settings.setCountryOfUse("");
        // The camera, which nothing answers for here, is looked for on this machine.
        settings.setWifiIp("127.0.0.1");
        WifiConnector.getInstance(context).setDefaultIp("127.0.0.1");
        WifiConnector.getInstance(context).setIpOverride(true);

        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent onboarding = shadowOf(first).getNextStartedActivity();
        assertEquals(Info1Activity.class.getName(), onboarding.getComponent().getClassName());
        assertTrue(first.isFinishing());

        // What the onboarding screens save: the agreements and the country of use
        settings.setDisableInfo1(true);
        settings.setCountryOfUse("de");
        settings.setDisableInfo2(true);
        settings.setDisableInfo3(true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getFragmentStack().getTopFragment() instanceof HomeFragment);
        for (int tile : new int[]{R.id.liveLayout, R.id.galleryLayout, R.id.carFinderLayout, R.id.settingLayout}) {
            assertTrue(main.findViewById(tile).isShown());
        }
    }
}
