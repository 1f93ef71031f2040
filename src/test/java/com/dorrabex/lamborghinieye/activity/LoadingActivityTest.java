/*
 * Tests the wait screen shown during the SD format. The helpers search a view tree, or the latest
 * dialog, for a text, and read the SDK's connection state. The first test goes through settings,
 * system and SD format, then confirms, and expects LoadingActivity to start. Once the camera is
 * done, it expects state 0 and the success dialog. The second test builds the screen directly and
 * starts the format through the API. It records each status broadcast with the state and whether
 * the wait text shows.
 */
package com.dorrabex.lamborghinieye.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.dorrabex.lamborghinieye.AppUnderTest;
import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.fragment.SettingFragment;
import com.dorrabex.lamborghinieye.fragment.SystemFragment;
import com.dorrabex.lamborghinieye.service.CarfinderV2Service;

import app.api.ApiClient;
import app.blackbox.BlackboxManager;
import app.calverel.HttpRequester;

/**
 * The wait screen of the camera's SD format: the camera tells the start (104) and the success (105)
 * of the format on its notification socket, which CarfinderV2Service turns into broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    /**
     * Depth first, stopping at the first match; `contentEquals` compares only the characters, so
     * styled text still matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is searched, and only while it is showing.
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    /**
     * The tests expect 1 before a format, 4 between statuses 104 and 105, and 0 after.
     */
    private static int state() {
        return BlackboxManager.getInstance().getConnectionState();
    }

    @Test
    public void theSdFormatOfTheSystemSettingsWaitsOnTheLoadingScreenUntilTheCameraIsDone() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            // The service must run for the camera's notifications to reach the screen as
            // broadcasts.
            app.runService(CarfinderV2Service.class);
            app.tap(R.id.settingLayout, SettingFragment.class);
            app.tap(R.id.row_setting_system, SystemFragment.class);
            app.tap(R.id.btn_sd_format, SystemFragment.class);
            View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ask_confirm);
            // `checkedPerformClick` fails the test unless the confirm button can be clicked.
            shadowOf(confirm).checkedPerformClick();

            // `getNextStartedActivity` takes the intent off the queue, so the lambda stores the
            // first non-null one in this array for the checks below.
            Intent[] started = new Intent[1];
            AppUnderTest.waitUntil(() -> (started[0] = shadowOf(app.activity).getNextStartedActivity()) != null, 10000);
            assertEquals(LoadingActivity.class.getName(), started[0].getComponent().getClassName());
            // Robolectric does not open started activities by itself, so the screen is built from
            // the same intent.
            ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, started[0]).setup();
            String formatting = loading.get().getString(R.string.sdcard_format_status_fail);
            // Every dialog shown so far is searched, because a later one may be on top by now.
            assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> shows(d.getWindow().getDecorView(), formatting)));

            // State 0 marks the end of the format.
            AppUnderTest.waitUntil(() -> state() == 0, 10000);
            assertTrue(dialogShows(loading.get().getString(R.string.toast_format_success)));
            // Runs the screen through its lifecycle to the end before the app is closed.
            loading.pause().stop().destroy();
        }
    }

    @Test
    public void theFormatStartShowsTheWaitAndItsSuccessEndsIt() throws Exception {
        try (AppUnderTest app = AppUnderTest.start()) {
            app.runService(CarfinderV2Service.class);
            // it opens the camera's notification socket half a second after its start
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The real second lets the service's thread open the socket.
            Thread.sleep(1000);
            // Built with no intent, so the screen waits only on broadcasts.
            ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
            String formatting = loading.get().getString(R.string.sdcard_format_status_fail);
            // Connected, with no format yet.
            assertEquals(1, state());

            // registered after the screen's own receiver, so it sees each status as the screen left it
            List<String> seen = new ArrayList<>();
            LocalBroadcastManager.getInstance(app.activity).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each entry reads status:state:dialog, so "104:4:true" means that after
                    // status 104 the state is 4 and the wait text is showing.
                    seen.add(intent.getIntExtra("status", 0) + ":" + state() + ":" + dialogShows(formatting));
                }
            }, new IntentFilter("com.dorrabex.lamborghinieye.ACTION_SDCARD_FORMAT_STATUS"));
            // Both listeners are empty because the test reads the format's progress from the
            // broadcasts.
            ApiClient.getInstance(app.activity).getApi().formatSdCard(new HttpRequester.ResponseListener() {
                @Override
                public void onSuccess(String result) {
                }

                @Override
                public void onError(String error) {
                }
            });
            // Waits for both statuses, the start and the success.
            AppUnderTest.waitUntil(() -> seen.size() == 2, 10000);
            assertEquals(Arrays.asList("104:4:true", "105:0:false"), seen);
            assertTrue(dialogShows(loading.get().getString(R.string.toast_format_success)));
            loading.pause().stop().destroy();
        }
    }
}
