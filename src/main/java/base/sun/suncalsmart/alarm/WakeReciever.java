/*
 * Reacts to a broadcast by vibrating for two seconds, posting an "End sunbathing" notification
 * with the default notification sound, and briefly turning the screen on. Everything runs in
 * onReceive, using system services taken from the context it is given.
 */
package base.sun.suncalsmart.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import base.sun.suncalsmart.R;

/**
 * Alerts the user that sunbathing time is over: vibrates, posts a notification and wakes the screen.
 */
public class WakeReciever extends BroadcastReceiver{

    public final static String WAKE_INTENT = "base.sun.suncalsmart.WAKE";
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {


        //Alert the user.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(2000);

        // Notification
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri notifSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification n = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_beach_access_white_24px)
                .setContentTitle("End sunbathing")
                .setContentText("")
                .setSound(notifSound)
                .build();
        // Id 0 is fixed, so a later alarm replaces the notification still showing instead of
        // adding a second one.
        nm.notify(0,n);

        //Briefly wake the screen
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "TAG");
        wl.acquire();

        // The lock is released right after it is taken, because ACQUIRE_CAUSES_WAKEUP turns the
        // screen on at acquire time and nothing needs the lock held afterwards.
        wl.release();
    }
}
