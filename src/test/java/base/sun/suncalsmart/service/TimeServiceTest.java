/*
 * Tests TimeService's countdown by calling its lifecycle methods by hand and stepping the main
 * looper one task at a time. It checks the notification, the location_update4 broadcast to
 * MainActivity, and whether the service stops itself. A pass that runs before onStartCommand must
 * send nothing, and a restart with a null intent must stop the service.
 */
package base.sun.suncalsmart.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import base.sun.suncalsmart.MainActivity;
import base.sun.suncalsmart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimeServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the countdown as MainActivity does and runs its first pass. onCreate and
     * onStartCommand are called directly, as the controller's create() idles the looper: the pass
     * posts itself again with no delay, so the looper is stepped one task at a time.
     */
    private ServiceController<TimeService> countdown(String erytTime) {
        Intent intent = new Intent(app, TimeService.class).putExtra("czyUruchomic", true).putExtra("erytTime", erytTime);
        ServiceController<TimeService> controller = Robolectric.buildService(TimeService.class, intent);
        controller.get().onCreate();
        // flags 0 marks a normal start rather than a redelivery; the start id is 1.
        controller.get().onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).runOneTask();
        return controller;
    }

    private String notificationText() {
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notificationManager).getNotification(0);
        // Notification 0 carries the minutes-left text.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void broadcastsMinutesLeftToMainAndNotifies() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServiceController<TimeService> controller = countdown("30");
        // For erytTime 30 the text is notification_koniec, then 30, then notification_minut,
        // separated by spaces.
        assertEquals(app.getString(R.string.notification_koniec) + " 30 " + app.getString(R.string.notification_minut), notificationText());
        // With time left, the service has not stopped itself.
        assertNull(shadowOf(app).getNextStoppedService());
        controller.destroy();
        // The main screen shows the same 30 minutes as the notification.
        assertEquals("30 " + app.getString(R.string.main_menu_minut), ((TextView) main.findViewById(R.id.czas_opalania)).getText().toString());
    }

    @Test
    public void stopsItselfAtZero() {
        ServiceController<TimeService> controller = countdown("0");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // With erytTime 0, the first broadcast is location_update4 with message 0, and the service
        // stops itself in that same pass.
        assertEquals("location_update4", sent.get(0).getAction());
        assertEquals(0, sent.get(0).getIntExtra("message", -1));
        assertEquals(TimeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
    }

    @Test
    public void passBeforeTheStartIntentWaitsForIt() {
        Intent intent = new Intent(app, TimeService.class).putExtra("czyUruchomic", true).putExtra("erytTime", "0");
        ServiceController<TimeService> controller = Robolectric.buildService(TimeService.class, intent);
        controller.get().onCreate();
        // This pass runs before onStartCommand has supplied a time, so it must broadcast nothing.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        controller.get().onStartCommand(intent, 0, 1);
        // The next pass, after the start intent, sends the 0.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(0, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("message", -1));
        controller.destroy();
    }

    @Test
    public void restartWithoutIntentStops() {
        ServiceController<TimeService> controller = Robolectric.buildService(TimeService.class);
        controller.get().onCreate();
        // Android delivers a null intent when it restarts a sticky service. With no time to count
        // down, the service must stop itself.
        controller.get().onStartCommand(null, 0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }
}
