/*
 * Main screen of a tanning-time helper: it reads survey answers stored in shared preferences to
 * show health, skin-type and weather icons, and listens for two location broadcasts whose integer
 * "message" is either a status code or a number of minutes. Minute values from "location_update3"
 * drive a wake alarm and restart TimeService, while "location_update4" only refreshes the text.
 * The "run_service" flag written by setSharedPref is read back by onCreate and onStartService to
 * decide whether the service needs stopping or the weather screen gets "newCal". A stored "risik"
 * of 1 overrides every path and shows the avoid-tanning message instead.
 */
package base.sun.suncalsmart;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.sun.suncalsmart.alarm.WakeReciever;
import base.sun.suncalsmart.quest.Health;
import base.sun.suncalsmart.quest.Pogoda;
import base.sun.suncalsmart.quest.Typ;
import base.sun.suncalsmart.service.TimeService;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity {
    BroadcastReceiver broadcastReceiver, broadcastReceiver2;
    TextView textView;
    /**
     * Counts broadcasts received on "location_update3"; the alarm and service restart only happen
     * when it equals exactly 100, after which it is reset and then incremented to 1.
     */
    int alarmCount = 0;
    /**
     * Set to true by the first receiver's minute branch, when it only relabels the button; it
     * makes the next button press stop everything instead of opening the weather screen.
     */
    Boolean workService = false;
    /**
     * Name of the preferences file that holds every survey answer and the "run_service" flag; all
     * reads and writes here use it with MODE_PRIVATE.
     */
    public static final String MyPREFERENCES = "MyPrefs2" ;
    SharedPreferences sharedPref;
    /**
     * Replaced on each newAlarm call; it is acquired with a timeout, so it lets itself go after
     * the computed number of minutes.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);

        // Request code 1 is the value that onRequestPermissionsResult switches on.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.INTERNET
                },
                1);

        textView = (TextView)findViewById(R.id.czas_opalania);
        //Pobieranie k_raz z SharedPreferences

        sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Zero means the survey has never been saved, which sends the user to the Health screen
        // below.
        int ktoryRaz = sharedPref.getInt("ktory_raz", 0);

        int risik = sharedPref.getInt("risik", 0);
        Log.d("ZROBIONA ANKIETA",String.valueOf(risik));
        //Jeżeli przy stronie zdrowia zaznaczono że ktoś ma raka skóry, nie uruchamia opalania
        if(risik==1){
            // sprawdzenie czy serwis jest aktywny
            Boolean runService = sharedPref.getBoolean("run_service", false);
            // Only a service previously marked running is stopped, so a user flagged at risk does
            // not keep receiving tanning-time updates.
            if (runService) {
                Intent i = new Intent(getApplicationContext(), TimeService.class);
                i.putExtra("czyUruchomic", false);
                stopService(i);
            }
            // Sets the same text 101 times; the end state is one avoid-tanning message.
            for (int ij = 0; ij <= 100; ij++) {
                textView.setText(getString(R.string.dialog_unikaj_opalania));
            }
        }

        // On a first run the Health activity is started on top, while the rest of this method
        // still fills in the icons from the defaults.
        if (ktoryRaz==0) {
            // Building an Intent
            Intent appIntent = new Intent(this, Health.class);
            // starting app
            startActivity(appIntent);
        }
        else {
            Log.d("Ankieta Zrobiona","");
        }
        //Wybór stanu zdrowia
        int zdrowie = sharedPref.getInt("zdrowie", 0);
        ImageView zdrowieImage = (ImageView)findViewById(R.id.health_type);
        // Values 0 to 3 map to the four health images; any other value leaves the layout's default
        // image in place.
        switch (zdrowie) {
            case 0:
                zdrowieImage.setImageResource(R.drawable.opalanie_1);
                break;
            case 1:
                zdrowieImage.setImageResource(R.drawable.opalanie_2);
                break;
            case 2:
                zdrowieImage.setImageResource(R.drawable.opalanie_3);
                break;
            case 3:
                zdrowieImage.setImageResource(R.drawable.opalanie_4);
                break;
        }
        //Wybór typu skóry
        int typ = sharedPref.getInt("typ", 0);
        ImageView typImage = (ImageView)findViewById(R.id.skin_type);
        // Values 0 to 5 pick skin type images 1 to 6, so stored index n shows typ_(n+1).
        switch (typ) {
            case 0:
                //1
                typImage.setImageResource(R.drawable.typ_1);
                break;
            case 1:
                //2
                typImage.setImageResource(R.drawable.typ_2);
                break;
            case 2:
                //3
                typImage.setImageResource(R.drawable.typ_3);
                break;
            case 3:
                //4
                typImage.setImageResource(R.drawable.typ_4);
                break;
            case 4:
                //5
                typImage.setImageResource(R.drawable.typ_5);
                break;
            case 5:
                //6
                typImage.setImageResource(R.drawable.typ_6);
                break;
        }

        // The preference key is read from a string resource, unlike the literal keys used for
        // health and skin type.
        int pogoda = sharedPref.getInt(getString(R.string.pogoda), 0);
        ImageView pogodaImage = (ImageView)findViewById(R.id.weather_type);
        // Weather values 0 to 4 map to pogoda_1 through pogoda_5; other values keep the layout
        // default.
        switch (pogoda) {
            case 0:
                //1
                pogodaImage.setImageResource(R.drawable.pogoda_1);
                break;
            case 1:
                //2
                pogodaImage.setImageResource(R.drawable.pogoda_2);
                break;
            case 2:
                //3
                pogodaImage.setImageResource(R.drawable.pogoda_3);
                break;
            case 3:
                //4
                pogodaImage.setImageResource(R.drawable.pogoda_4);
                break;
            case 4:
                //5
                pogodaImage.setImageResource(R.drawable.pogoda_5);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each receiver is built once and reused across later resumes, since the reference is kept
        // in the field.
        if (broadcastReceiver == null){
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // A missing "message" extra reads as 0, which falls into the default branch
                    // and is shown as 0 minutes.
                    String wynik = String.valueOf(intent.getExtras().getInt("message"));

                    int newWynik = Integer.parseInt(wynik);
                    Intent i = new Intent(getApplicationContext(), TimeService.class);

                    int risik = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).getInt("risik", 0);
                    if(risik==1){
                        // The at-risk flag is read again on each broadcast, so a survey change
                        // takes effect without restarting the activity.
                        newWynik = 9200;
                    }

                    //wyświetlanie kom raportów broadcasta
                    switch (newWynik) {
                        // Every status code below shows its message and records the service as not
                        // running, so the next start from the menu is treated as fresh.
                        case 9200: //Ankieta - Miał raka - nie opalaj się
                            textView.setText(getString(R.string.dialog_unikaj_opalania));
                            setSharedPref(false);
                            break;
                        case 9201: //Brak lokalizacji GPS w telefonie
                            textView.setText(getString(R.string.main_menu_sprawdz_gps));
                            setSharedPref(false);
                            break;
                        case 9202: //Brak warunków do opalania
                            textView.setText(getString(R.string.main_menu_brak_warunkow));
                            setSharedPref(false);
                            break;
                        case 9203: //Błąd sieci
                            textView.setText(getString(R.string.net_check));
                            setSharedPref(false);
                            break;
                        case 9901: //Brak uprawnień do lokalizacji
                            textView.setText(getString(R.string.main_menu_brak_gps));
                            setSharedPref(false);

                            break;
                        default:
                            // Any value that is not a status code is treated as minutes, so 25 is
                            // shown as "25" plus the minutes string.
                            textView.setText(wynik + " " + getString(R.string.main_menu_minut));

                            // On the scheduling pass the minutes string is passed on both to
                            // newAlarm and to the service as "erytTime", with "czyUruchomic" true
                            // so TimeService knows to run.
                            if (alarmCount == 100){
                                newAlarm(wynik);
                                i.putExtra("czyUruchomic", true);
                                Log.d("ALARM USTAWIONY", wynik);
                                i.putExtra("erytTime", wynik);
                                startService(i);
                                setSharedPref(true);
                                alarmCount = 0;
                            }else{
                                ((Button)findViewById(R.id.button)).setText("Stop");
                                workService = true;
                            }
                            break;
                    }
                    // Incremented after every code, status codes included, so status broadcasts
                    // also move the counter toward 100.
                    alarmCount++;

                }
            };

        }
        // rejestracja nasłuchiwania broadcasta
        registerReceiver(broadcastReceiver, new IntentFilter("location_update3"));

        if(broadcastReceiver2  == null) {
            broadcastReceiver2 = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unlike the first receiver this one neither schedules anything nor changes
                    // the running flag; it only updates the displayed minutes.
                    String wynik = String.valueOf(intent.getExtras().getInt("message"));
                    int  risik = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).getInt("risik", 0);
                    if(risik==1){
                        textView.setText(getString(R.string.dialog_unikaj_opalania));
                    }else {
                        textView.setText(wynik + " " + getString(R.string.main_menu_minut));
                    }
                }
            };
        }
        // Both receivers are registered here and unregistered only in onDestroy or, for the
        // second, in onStartService.
        registerReceiver(broadcastReceiver2, new IntentFilter("location_update4"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only request code 1, the one sent from onCreate, is matched; other codes fall
            // through with nothing done.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0]  == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
        }
    }

    public void onStartAnkieta(View view) {
        Intent appIntent = new Intent(this, Health.class);
        startActivity(appIntent);
    }

    /**
     * Acts as a toggle keyed on workService: true means stop the second receiver, alarm, service
     * and all notifications; false means open the weather screen.
     */
    public void onStartService(View view) {
        //Uruchamiane kliknięciem przycisku start pogoda
        if(workService){
            if(broadcastReceiver2!=null) {
                // The field is nulled after unregistering so onDestroy does not unregister the
                // same receiver again, and the next onResume builds a new one.
                unregisterReceiver(broadcastReceiver2);
                broadcastReceiver2 = null;
            }
            // Cancelling first removes the pending wake broadcast before the service is told to
            // stop.
            cancelAlarm();
            Intent i = new Intent(this, TimeService.class);
            i.putExtra("czyUruchomic", false);
            stopService(i);
            textView.setText(getString(R.string.stop_opalania));
            ((Button)findViewById(R.id.button)).setText("Start");
            workService = false;

            NotificationManager notificationManager =
                    (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels every notification this app has posted, not only the ones from TimeService.
            notificationManager.cancelAll();
            textView.setText(getString(R.string.stop_opalania));

        }else {
            sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            Boolean runService = sharedPref.getBoolean("run_service", false);
            Intent appIntent = new Intent(this, Pogoda.class);
            if(runService){
                // "newCal" tells the weather screen that a calculation is already running.
                appIntent.putExtra("newCal", true);
            }
            int risikSun = sharedPref.getInt("risik", 0);
            // The weather screen opens only when "risik" is 0; any other stored value shows a
            // toast instead.
            if(risikSun==0) {
                startActivity(appIntent);
            }else{
                Toast.makeText(getApplicationContext(), getString(R.string.dialog_unikaj_opalania), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Computes the wake time as the current hour plus the given minutes in fractional hours, then
     * splits it back into hour and minute and schedules an RTC_WAKEUP broadcast to WakeReciever.
     * Example at 14:20 with "30": hour1 is about 14.833, ihour1 becomes 15, imin1 is (int)(-10 +
     * 0.5) = -9, and the lenient Calendar rolls 15:-9 back to 14:51. Seconds and milliseconds keep
     * their current values.
     */
    public void newAlarm(String wynik){

        // A non-numeric string throws NumberFormatException here; the receiver only passes values
        // built from an int.
        int time = Integer.parseInt(wynik);
        Calendar calSet = Calendar.getInstance();
        int hours = calSet.get(Calendar.HOUR_OF_DAY);
        int minu = calSet.get(Calendar.MINUTE);
        double hourNow = hours + minu/60.0;
        double hour1 = hourNow + time/60.0;
        int ihour1 = getIntValue(hour1) + 1;
        int imin1 = getIntValue((hour1 - ihour1)*60.0 + 0.5);
        calSet.set(Calendar.HOUR_OF_DAY, ihour1);
        calSet.set(Calendar.MINUTE, imin1);

        //Budzenie telefonu
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // FULL WAKE LOCK, held until the alarm, time minutes from now
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        // Timeout in milliseconds equals the same number of minutes, e.g. 30 gives 1,800,000 ms.
        wakeLock.acquire(time * 60 * 1000L);

        Intent i = new Intent(android.content.Intent.ACTION_VIEW);
        // Optional : set a custom action
        i.setAction(WakeReciever.WAKE_INTENT);
        // Request code 0 and this action are the same values cancelAlarm uses, so its
        // PendingIntent matches this one and cancels it.
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, i, 0);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // AlarmManager.set replaces an earlier alarm with a matching PendingIntent, so repeated
        // calls keep a single pending wake.
        am.set(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(), pIntent);
    }
    public static int getIntValue(double hour0){
        // Casting truncates toward zero, so 14.83 gives 14 and -9.5 gives -9.
        return (int)hour0;
    }

    public void setSharedPref(Boolean runService){
        //Zapisanie do SharedPreferences
        SharedPreferences sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("run_service", runService);
        // commit writes synchronously, so a later read in onStartService or onCreate already sees
        // the new flag.
        editor.commit();
    }

    public void cancelAlarm() {
        Intent i = new Intent(android.content.Intent.ACTION_VIEW);
        // Optional : set a custom action
        i.setAction(WakeReciever.WAKE_INTENT);
        // Matching uses the action and request code rather than the Context, so getBaseContext
        // here still finds the alarm made with this activity.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 0, i, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public void onHealth(View view) {
        Intent in = new Intent(this, Health.class);
        startActivity(in);
    }

    public void onSkinType(View view) {
        // Same risk gate as onWeather: the skin type screen opens only when "risik" is 0.
        sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        Intent appIntent = new Intent(this, Typ.class);
        int risikSun = sharedPref.getInt("risik", 0);
        if(risikSun==0){
            startActivity(appIntent);
        }else{
            Toast.makeText(getApplicationContext(), getString(R.string.dialog_unikaj_opalania), Toast.LENGTH_LONG).show();
        }
    }

    public void onWeather(View view) {
        sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        Intent appIntent = new Intent(this, Pogoda.class);
        int risikSun = sharedPref.getInt("risik", 0);
        if(risikSun==0){
            startActivity(appIntent);
        }else{
            Toast.makeText(getApplicationContext(), getString(R.string.dialog_unikaj_opalania), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        // Either receiver may be null if onResume never ran or onStartService already released the
        // second one.
        if(broadcastReceiver2  != null) {
            unregisterReceiver(broadcastReceiver2);
        }
    }
}
