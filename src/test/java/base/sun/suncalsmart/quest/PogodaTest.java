/*
 * Checks that the weather step, opened with newCal true, ends the previous run before starting a
 * new one. A pending wake alarm and a posted notification are set up first. After the fifth row
 * and Start, both must be gone, TimeService stopped and SunIntentService started. The choice must
 * be stored, ktory_raz set to 1 and MainActivity opened.
 */
package base.sun.suncalsmart.quest;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import base.sun.suncalsmart.MainActivity;
import base.sun.suncalsmart.R;
import base.sun.suncalsmart.alarm.WakeReciever;
import base.sun.suncalsmart.service.SunIntentService;
import base.sun.suncalsmart.service.TimeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PogodaTest {

    @Test
    public void startWithNewCalEndsTheOldRunThenStartsTheCalculation() {
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Built from an equal PendingIntent, with action WAKE_INTENT and request code 0. Only an
        // equal PendingIntent can cancel an alarm, so the empty-alarms assert shows the step
        // cancels this one.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000,
                PendingIntent.getBroadcast(app, 0, new Intent(WakeReciever.WAKE_INTENT), 0));
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, new Notification());

        Pogoda pogoda = Robolectric.buildActivity(Pogoda.class, new Intent(app, Pogoda.class).putExtra("newCal", true)).setup().get();
        RecyclerView list = (RecyclerView) pogoda.findViewById(R.id.recycler_view);
        assertEquals(5, list.getChildCount());
        // Position 4, the last of five rows, is stored as pogoda 4.
        list.findViewHolderForLayoutPosition(4).itemView.performClick();
        Button start = (Button) pogoda.findViewById(R.id.id_next);
        assertEquals("Start", start.getText().toString());
        start.performClick();

        SharedPreferences prefs = pogoda.getSharedPreferences(Pogoda.MyPREFERENCES, 0);
        assertEquals(4, prefs.getInt("pogoda", -1));
        assertEquals(1, prefs.getInt("ktory_raz", 0));
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        assertEquals(0, shadowOf(notificationManager).size());
        assertEquals(TimeService.class.getName(), shadowOf(pogoda).getNextStoppedService().getComponent().getClassName());
        assertEquals(SunIntentService.class.getName(), shadowOf(pogoda).getNextStartedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(pogoda).getNextStartedActivity().getComponent().getClassName());
    }
}
