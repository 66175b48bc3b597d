/*
 * Launches MainActivity under Robolectric and records what it renders, as a runnable check rather
 * than an assertion: nothing is asserted, so it fails only when something throws. The environment
 * is built first and the activity last, because the activity reads the server property, the
 * permission and the location fix as it starts.
 */
package base.sun.suncalsmart;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.UvIndexServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its host: starts the UV index stand-in and points the app at
 * it, grants the location permission, gives Robolectric's LocationManager a fix (-Dlat, -Dlon,
 * Warsaw by default), opens MainActivity, prints what its screen shows and writes
 * target/screenshot.png. Run only when named: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port. The app finds the server through the uv.server
        // property, so the property is set before anything else.
        System.setProperty("uv.server", "http://127.0.0.1:" + UvIndexServer.start(0).getAddress().getPort());
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the fix, because GPSTracker catches SecurityException and then has no
        // location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPSTracker reads a provider's last fix only while that provider is enabled, and it tries
        // GPS first, so enabling GPS alone is enough.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(System.getProperty("lat", "52.23")));
        fix.setLongitude(Double.parseDouble(System.getProperty("lon", "21.01")));
        // The simulated fix becomes the provider's last known location, which getLastKnownLocation
        // then returns.
        shadowOf(locationManager).simulateLocation(fix);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        print(screen);
        // setup() has already laid out the decor view, so its width and height are the full
        // window. PNG is lossless, so the quality of 100 has no effect on it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    /**
     * Walks the view tree depth first and prints each shown TextView's text in brackets. Buttons
     * are TextViews, so their labels print too. Hidden TextViews are skipped, and other non-group
     * views print nothing.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("[" + ((TextView) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
