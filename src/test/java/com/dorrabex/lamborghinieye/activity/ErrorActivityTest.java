/*
 * Tests the crash path. Each test hands a crash straight to the default uncaught-exception
 * handler. It then checks that the process was killed and that ErrorActivity was started. The
 * first test also presses the error dialog's button and expects an alarm that restarts
 * MainActivity, with the screen finishing. The second does the same crash while the SDK camera is
 * connected.
 */
package com.dorrabex.lamborghinieye.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import com.dorrabex.lamborghinieye.AppUnderTest;

@RunWith(RobolectricTestRunner.class)
public class ErrorActivityTest {
    @Test
    public void aCrashEndsTheProcessOnTheErrorScreenWhoseButtonSchedulesTheRestart() {
        Application context = RuntimeEnvironment.getApplication();
        AppUnderTest.pointAtCamera(context);

        // Calling the handler directly keeps the test thread alive to check what it did.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        // Robolectric only records the kill, so the test goes on running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent error = shadowOf(context).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());

        // The screen is built from the intent the handler started, so it gets the same extras.
        ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the alarm is read.
        AppUnderTest.idle();

        ShadowAlarmManager.ScheduledAlarm restart = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The alarm's PendingIntent must open MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCrashWhileTheSdkCameraIsConnectedEndsTheProcessOnTheErrorScreenToo() throws Exception {
        try (AppUnderTest app = AppUnderTest.startSdk()) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            Intent started;
            // Other activities started by the connected app come first and are skipped; if
            // ErrorActivity never starts, the loop reaches a null intent and the test fails.
            do {
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            } while (!ErrorActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }
}
