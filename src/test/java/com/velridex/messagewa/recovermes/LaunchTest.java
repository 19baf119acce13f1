/*
 * Checks the app's launch path under Robolectric. The splash activity shows its welcome text and
 * schedules an alarm about five seconds ahead, aimed at the alarm receiver. After three seconds of
 * main-looper time it starts the main screen and finishes. The alarm's saved intent, handed to the
 * receiver class the manifest resolves, must open notification-listener settings in a new task. A
 * second test shows the receiver opens nothing once the app's listener component is in the secure
 * setting.
 */
package com.velridex.messagewa.recovermes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.velridex.messagewa.recovermes.ReceiverClass.ChatWAAlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Shared by both tests as the context for secure settings, the alarm manager shadow and the
     * started-activity queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashSchedulesTheAlarmAndOpensTheMainScreenAfterThreeSeconds() throws Exception {
        // No listener is enabled (the library caches the last list it read, so say it).
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        // The before and after readings bracket activity setup, so the trigger check tolerates
        // clock drift: before=1000 and after=1020 accept any trigger from 6000 to 6020.
        long before = System.currentTimeMillis();
        ChatWAAccess_enable splash = Robolectric.buildActivity(ChatWAAccess_enable.class).setup().get();
        long after = System.currentTimeMillis();

        assertTrue(findText(splash, R.string.welcome_text).isShown());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 5000 && alarm.getTriggerAtMs() <= after + 5000);
        assertEquals(ChatWAAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // 2900 ms starts nothing, and 100 ms more does, so the splash delay lies in (2900, 3000]
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ChatWAMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The alarm, delivered to the receiver that the manifest declares, asks for notification access.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Resolving through the package manager proves the receiver is declared in the manifest;
        // get(0) throws if no receiver matches the intent.
        ActivityInfo declared = app.getPackageManager().queryBroadcastReceivers(fired, 0).get(0).activityInfo;
        ((BroadcastReceiver) Class.forName(declared.name).getDeclaredConstructor().newInstance()).onReceive(app, fired);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());
        // A receiver's context is not an activity, so starting settings from it needs the new-task
        // flag.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void receiverOpensNothingOnceAccessIsGranted() {
        // Listing the flattened listener component in this setting marks notification access as
        // granted.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, ChatWANotificationListener.class).flattenToString());
        // An empty intent leaves the receiver's choice resting only on the setting.
        new ChatWAAlarmReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Returns the first view whose text equals the string resource; get(0) throws if no view shows
     * it.
     */
    private static View findText(ChatWAAccess_enable splash, int stringId) {
        ArrayList<View> found = new ArrayList<>();
        splash.getWindow().getDecorView().findViewsWithText(found, splash.getString(stringId), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
