/*
 * Counts down the minutes from an erytTime value given at start and reports them. onCreate records
 * the start time and posts updateTimerThread, which on each pass reads czyUruchomic and erytTime
 * from the stored intent, subtracts the whole minutes since creation, broadcasts the remainder on
 * location_update4 and posts a notification at each new minute. onStartCommand must store the
 * intent before counting begins; passes repeat while czyUruchomic is true, and the service stops
 * itself when the remainder reaches 0.
 */
package base.sun.suncalsmart.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import base.sun.suncalsmart.MainActivity;
import base.sun.suncalsmart.R;

/**
 * TimeService - obliczenia pozostalego czasu i wysylanie notyfikacji
 */

public class TimeService extends Service {

    /**
     * Created while the service is constructed on the main thread, so updateTimerThread runs on
     * the main looper.
     */
    private Handler customHandler = new Handler();
    int wynik =0;

    Intent intentExtra;
    Boolean changeWeather;
    public static final String MyPREFERENCES = "MyPrefs" ;
    /**
     * Set once in onCreate; later start commands change wynik but not this, so the countdown is
     * always measured from the service's creation.
     */
    long startTime;

    String fileName = "test";
    boolean czyUruchomic = false;

         @Nullable
@Override
public IBinder onBind(Intent intent) {
            intentExtra = intent;

        // Unboxing needs the extra to hold a Boolean; if it is absent, the cast throws
        // NullPointerException.
        czyUruchomic = (boolean) intent.getExtras().get("czyUruchomic");
        String wynik2 = intentExtra.getExtras().getString("erytTime");
        Log.d("WYNIK2",wynik2);

        // Returning null offers no binding; the intent is only stored.
        return null;
}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after the process was killed brings no intent, and the countdown's start is
        // lost with the process, so the service stops.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        intentExtra = intent;
        czyUruchomic = (boolean) intent.getExtras().get("czyUruchomic");


        // String.valueOf followed by parseInt accepts erytTime as an Integer or a numeric String,
        // so "45" gives 45.
        wynik = Integer.parseInt(String.valueOf(intent.getExtras().get("erytTime")));

        return START_STICKY;
    }

    /**Uruchamiamy watek**/
    @Override
    public void onCreate() {
        startTime = System.currentTimeMillis();
        customHandler.postDelayed(updateTimerThread,0);
    }

    /**
     * Next whole minute at which a notification is due; it starts at 0, so the first pass notifies
     * at once.
     */
    int nextMinute = 0;


    private Runnable updateTimerThread = new Runnable() {

        public void run() {

            // Until onStartCommand has stored the start intent, the pass only waits for it.
            if (intentExtra == null) {
                customHandler.postDelayed(this, 0);
                return;
            }
            // Extras are read on every pass, so the values of a newer start intent take effect on
            // the next pass.
            czyUruchomic = (boolean) intentExtra.getExtras().get("czyUruchomic");
            wynik = Integer.parseInt(String.valueOf(intentExtra.getExtras().get("erytTime")));

            /**Obliczenie czasu**/
            long currentTime = System.currentTimeMillis();
            // Integer division floors: with wynik 30 and 125 s gone, secondsPassed is 125,
            // minutesPassed 2 and minutesLeft 28.
            int secondsPassed = (int) ((currentTime - startTime) / 1000);
            int minutesPassed = secondsPassed / 60;
            int minutesLeft = wynik - minutesPassed;

            // One notification per elapsed minute, starting at minute 0.
            if (minutesPassed == nextMinute) {
                createNotification(minutesLeft);
                nextMinute++;

            }

            Intent i = new Intent("location_update4");
            i.putExtra("message", minutesLeft);
            // This broadcast goes out on every pass, not once a minute.
            sendBroadcast(i);

            // Only an exact 0 stops the service; stopService ends it, and onDestroy then removes
            // any pending pass.
            if (minutesLeft == 0){
                Intent i2 = new Intent(getApplicationContext(), TimeService.class);
                i2.putExtra("czyUruchomic",false);

                stopService(i2);
            }

            // With czyUruchomic false no further pass is posted, and nothing else posts one while
            // the service lives.
            if (czyUruchomic){
                customHandler.postDelayed(this, 0);
            }
        }
    };

    /**shortNotyfication**/
    public void createNotification(int wynik){
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("newCal", true);

        // The request code comes from the clock truncated to int, so each notification gets its
        // own PendingIntent.
        PendingIntent pIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, 0);

        Notification notification = new NotificationCompat.Builder(this)
                .setTicker("new notification")
                .setContentTitle("Smart1")
                .setContentText(getString(R.string.notification_koniec) + " " + wynik  + " " + getString(R.string.notification_minut))
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentIntent(pIntent)
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Every call uses id 0, so each minute's notification replaces the previous one.
        notificationManager.notify(0,notification);



    }

    public void onDestroy(){
        super.onDestroy();
        // Removes any queued pass so the runnable stops along with the service.
        customHandler.removeCallbacks(updateTimerThread);
    }
}
