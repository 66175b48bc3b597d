/*
 * Drives MainActivity through Robolectric by writing its SharedPreferences directly and sending it
 * location_update3 broadcasts. It then checks the screen text, the images picked from stored
 * answers, and the system services the activity uses: alarms, the countdown service, the wake
 * lock, vibration and notifications. Each test builds a fresh activity with setup(), which runs
 * the full create, start and resume cycle. The broadcast helper idles the main looper so the
 * receivers have run before any view is read.
 */
package base.sun.suncalsmart;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.TextView;

import base.sun.suncalsmart.quest.Health;
import base.sun.suncalsmart.quest.Pogoda;
import base.sun.suncalsmart.quest.Typ;
import base.sun.suncalsmart.service.TimeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the file MainActivity reads. commit() writes it synchronously, so an edit here is
     * seen by the next start() or the next broadcast.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(MainActivity.MyPREFERENCES, 0);

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Sends the same result the given number of times, then idles the main looper once so every
     * queued delivery runs before the asserts. The count matters: 100 results schedule nothing,
     * and the 101st starts the alarm and the countdown.
     */
    private void broadcastResult(int message, int times) {
        for (int i = 0; i < times; i++) {
            app.sendBroadcast(new Intent("location_update3").putExtra("message", message));
        }
        ShadowLooper.idleMainLooper();
    }

    /** The next activity that the screen opened, passing over the location permission request. */
    private String nextStarted(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Drops intents with no component, so only explicit activity launches are compared;
        // returns null once none remain.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunAsksLocationOpensHealthAndShowsStoredChoices() {
        MainActivity first = start();
        // With ktory_raz unset, the first start asks for fine location and then opens Health.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(first).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(Health.class.getName(), nextStarted(first));

        // ktory_raz 1 marks the questionnaire as done. zdrowie 1, typ 5 and pogoda 4 are indices;
        // the asserts below show they pick opalanie_2, typ_6 and pogoda_5, so the drawable suffix
        // is the index plus one. risik 1 replaces any time with the avoid text.
        prefs.edit().putInt("ktory_raz", 1).putInt("zdrowie", 1).putInt("typ", 5).putInt("pogoda", 4).putInt("risik", 1).commit();
        MainActivity later = start();
        assertNull(nextStarted(later));
        assertEquals(R.drawable.opalanie_2, shadowOf(((ImageView) later.findViewById(R.id.health_type)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.typ_6, shadowOf(((ImageView) later.findViewById(R.id.skin_type)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.pogoda_5, shadowOf(((ImageView) later.findViewById(R.id.weather_type)).getDrawable()).getCreatedFromResId());
        assertEquals(later.getString(R.string.dialog_unikaj_opalania), text(later, R.id.czas_opalania));
    }

    @Test
    public void resultShowsMinutesAndAtThe101stSetsAlarmAndStartsCountdown() {
        MainActivity activity = start();
        // One hundred results already show the minutes and switch the button to Stop, but no alarm
        // is scheduled yet.
        broadcastResult(44, 100);
        assertEquals("44 " + activity.getString(R.string.main_menu_minut), text(activity, R.id.czas_opalania));
        assertEquals("Stop", text(activity, R.id.button));
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());

        // The 101st identical result schedules one alarm and starts TimeService with the minutes
        // as a string extra and czyUruchomic true. It also stores run_service.
        broadcastResult(44, 1);
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        Intent countdown = shadowOf(app).getNextStartedService();
        assertEquals(TimeService.class.getName(), countdown.getComponent().getClassName());
        assertEquals("44", countdown.getStringExtra("erytTime"));
        assertTrue(countdown.getBooleanExtra("czyUruchomic", false));
        assertTrue(prefs.getBoolean("run_service", false));

        // The wake lock is held after the 101st result and released by 45 simulated minutes, just
        // past the 44 minutes reported.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        ShadowLooper.idleMainLooper(45, TimeUnit.MINUTES);
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void codesShowTheirMessages() {
        MainActivity activity = start();
        // The two arrays are matched by index, so they must keep the same length and order. Each
        // code must replace the time with its message and put the button back to Start.
        int[] codes = {9201, 9202, 9203, 9901};
        int[] texts = {R.string.main_menu_sprawdz_gps, R.string.main_menu_brak_warunkow, R.string.net_check, R.string.main_menu_brak_gps};
        for (int i = 0; i < codes.length; i++) {
            broadcastResult(codes[i], 1);
            assertEquals(activity.getString(texts[i]), text(activity, R.id.czas_opalania));
            assertEquals("Start", text(activity, R.id.button));
        }
        // With risik set, even a normal result of 44 minutes shows the avoid text.
        prefs.edit().putInt("risik", 1).commit();
        broadcastResult(44, 1);
        assertEquals(activity.getString(R.string.dialog_unikaj_opalania), text(activity, R.id.czas_opalania));
    }

    @Test
    public void alarmWakesWithEndOfSunbathingNotification() {
        start();
        // 101 results are the fewest that schedule the alarm.
        broadcastResult(44, 101);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // fireAlarm delivers the alarm's PendingIntent. Idling then lets the receiver vibrate the
        // device and post notification 0.
        shadowOf(alarmManager).fireAlarm(alarm);
        ShadowLooper.idleMainLooper();

        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notificationManager).getNotification(0);
        assertEquals("End sunbathing", notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void stopCancelsAlarmCountdownAndNotifications() {
        MainActivity activity = start();
        // 102 results get past the 101-result threshold, so the alarm and the countdown are
        // running when Stop is pressed.
        broadcastResult(44, 102);
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted so that the size-0 assert shows Stop cancels notifications.
        notificationManager.notify(0, new Notification());

        activity.findViewById(R.id.button).performClick();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        assertEquals(TimeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, shadowOf(notificationManager).size());
        assertEquals(activity.getString(R.string.stop_opalania), text(activity, R.id.czas_opalania));
        assertEquals("Start", text(activity, R.id.button));
    }

    @Test
    public void shortcutsOpenTheirStepsUnlessAtRisk() {
        prefs.edit().putInt("ktory_raz", 1).commit();
        MainActivity activity = start();
        // views and steps are parallel arrays: the start button leads to Pogoda and ankieta leads
        // to Health. With no risk stored, each tap opens its step.
        int[] views = {R.id.health_type, R.id.skin_type, R.id.weather_type, R.id.button, R.id.ankieta};
        Class<?>[] steps = {Health.class, Typ.class, Pogoda.class, Pogoda.class, Health.class};
        for (int i = 0; i < views.length; i++) {
            activity.findViewById(views[i]).performClick();
            assertEquals(steps[i].getName(), nextStarted(activity));
        }

        // With risik set, the skin, weather and start taps open nothing and show the avoid text as
        // a toast instead.
        prefs.edit().putInt("risik", 1).commit();
        for (int id : new int[]{R.id.skin_type, R.id.weather_type, R.id.button}) {
            // Reset on each pass so the latest toast belongs to this tap.
            ShadowToast.reset();
            activity.findViewById(id).performClick();
            assertNull(nextStarted(activity));
            assertEquals(activity.getString(R.string.dialog_unikaj_opalania), ShadowToast.getTextOfLatestToast());
        }
    }
}
