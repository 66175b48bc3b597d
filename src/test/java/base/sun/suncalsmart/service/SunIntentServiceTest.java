/*
 * Runs SunIntentService synchronously against a local UV index server, with a simulated GPS fix
 * and stored answers, and reads back the location_update3 broadcasts it sends. Each run repeats
 * one value many times: either minutes from CalSolar or an error code. The server port is picked
 * once per class and passed through the uv.server property. One test points that property at a
 * closed port and restores it. expected() recomputes CalSolar for the current clock so the
 * clock-dependent result can still be compared.
 */
package base.sun.suncalsmart.service;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.TextView;

import base.sun.suncalsmart.MainActivity;
import base.sun.suncalsmart.R;

import base.sun.suncalsmart.calceryt.CalSolar;
import base.sun.suncalsmart.quest.Pogoda;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import stubs.UvIndexServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SunIntentServiceTest {

    /**
     * Used both for the fix and for the server's noon UV lookup.
     */
    private static final double LAT = 52.23, LON = 21.01;
    private static HttpServer uvServer;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startUvServer() throws Exception {
        uvServer = UvIndexServer.start(0);
        // Set before any service run, since every run reads the server from this property.
        System.setProperty("uv.server", "http://127.0.0.1:" + uvServer.getAddress().getPort());
    }

    @AfterClass
    public static void stopUvServer() {
        uvServer.stop(0);
    }

    @Before
    public void giveFix() {
        // Only fine location is granted. Enabling GPS and simulating a fix give GPSTracker a last
        // known location in every test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LON);
        shadowOf(locationManager).simulateLocation(fix);
        // Sky 4 and skin type 2 (clear sky, type III).
        app.getSharedPreferences(SunIntentService.MyPREFERENCES, 0).edit().putInt("pogoda", 4).putInt("typ", 2).commit();
    }

    /** Runs the service as Pogoda starts it; returns its location_update3 broadcasts' messages. */
    private List<Integer> run() {
        return run(new Intent(app, SunIntentService.class));
    }

    private List<Integer> run(Intent start) {
        // handleIntent runs the service's work on this thread, so every broadcast has been sent by
        // the time it returns.
        Robolectric.buildIntentService(SunIntentService.class, start).handleIntent();
        List<Integer> messages = new ArrayList<>();
        // The list holds every broadcast sent in the test, so other actions are filtered out; -1
        // marks a missing extra.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("location_update3".equals(intent.getAction())) {
                messages.add(intent.getIntExtra("message", -1));
            }
        }
        return messages;
    }

    private static void assertAll(int code, List<Integer> messages) {
        // Needs at least 101 messages, all equal to code. nCopies builds the list of identical
        // values so the two lists compare whole.
        assertTrue(messages.size() >= 101);
        assertEquals(Collections.nCopies(messages.size(), code), messages);
    }

    /** CalSolar's result for this place now, with the stand-in's UV index, as the service sends it. */
    private static int expected() {
        // The date comes from the default time zone, but hour and minute come from GMT. Skin 2 and
        // sky 4 match giveFix, and the latitude is truncated for the server's table: 52.23 becomes
        // 52.
        Calendar now = Calendar.getInstance(), gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        int result = CalSolar.start(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                gmt.get(Calendar.HOUR_OF_DAY), gmt.get(Calendar.MINUTE),
                LON, LAT, UvIndexServer.noonUvIndex((int) LAT, LocalDate.now()), 2, 4);
        // A zero time, as at night, is mapped to 9202, the same code a stored risk gives.
        return result == 0 ? 9202 : result;
    }

    @Test
    public void pogodasStartShowsCalSolarsTimeOnMain() {
        Pogoda pogoda = Robolectric.buildActivity(Pogoda.class).setup().get();
        pogoda.findViewById(R.id.id_next).performClick();
        // Main is started from the intent Pogoda launched, so its receiver is registered before
        // the service runs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(pogoda).getNextStartedActivity()).setup().get();

        // Computed before and after the run, so the test still passes if the minute changes during
        // the run.
        int before = expected();
        List<Integer> messages = run(shadowOf(pogoda).getNextStartedService());
        assertEquals(101, messages.size());
        int message = messages.get(0);
        assertAll(message, messages);
        assertTrue(message + " not in " + before + ", " + expected(), Arrays.asList(before, expected()).contains(message));

        // Delivers the queued broadcasts to MainActivity's receiver.
        ShadowLooper.idleMainLooper();
        String shown = ((TextView) main.findViewById(R.id.czas_opalania)).getText().toString();
        // 9202 shows the no-conditions text; any other value shows as minutes.
        assertEquals(message == 9202 ? main.getString(R.string.main_menu_brak_warunkow) : message + " " + main.getString(R.string.main_menu_minut), shown);
    }

    @Test
    public void noFixSends9901() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, GPSTracker finds no fix.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertAll(9901, run());
    }

    @Test
    public void noNetworkSends9203() {
        // With no active network the result is 9203, the same code an unreachable server gives.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertAll(9203, run());
    }

    @Test
    public void serverDownSends9203() throws Exception {
        String server = System.getProperty("uv.server");
        // Binding and then closing a socket yields a port with nothing listening, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("uv.server", "http://127.0.0.1:" + closed.getLocalPort());
        try {
            assertAll(9203, run());
        } finally {
            // Restored in finally so the later tests in the class still reach the running server.
            System.setProperty("uv.server", server);
        }
    }

    @Test
    public void riskSends9202() {
        app.getSharedPreferences(SunIntentService.MyPREFERENCES, 0).edit().putInt("risik", 1).commit();
        assertAll(9202, run());
    }
}
