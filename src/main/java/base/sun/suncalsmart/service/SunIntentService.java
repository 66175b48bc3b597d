/*
 * Computes an erythemal dose for the current position and sends it as a broadcast. onHandleIntent
 * reads the skin type and cloud setting from preferences, takes a position from GPSTracker,
 * fetches a UV index as JSON through downloadUrl, readIt and getJSONUV, and passes date, GMT time,
 * position, UV index and settings to CalSolar.start. Failures replace the result with numeric
 * codes: 9901 without a position, 9203 without a network or response, and 9202 for some CalSolar
 * results or when the risik preference is 1. Every outcome is sent 101 times on the action
 * location_update3 under the extra message.
 */
package base.sun.suncalsmart.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import base.sun.suncalsmart.R;
import base.sun.suncalsmart.calceryt.CalSolar;
import base.sun.suncalsmart.gps.GPSTracker;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SunIntentService obliczenia Ekspozycji
 */
public class SunIntentService extends IntentService {


    /**
     * typ and cloud are reloaded from MyPrefs2 on every intent and passed to CalSolar.start
     * unchanged; each is 0 when its key was never saved.
     */
    int typ,cloud;
    public static final String MyPREFERENCES = "MyPrefs2";

    GPSTracker gps;
    String uvResponse;
    double uvIndex;


    /**
     * Position in degrees; these fields keep their values between intents handled by the same
     * instance and start at 0.
     */
    double lon, lat;


    public SunIntentService() {
        super("SunIntentService");
    }
    /**
     * Result sent in the final broadcast: either CalSolar's dose or one of the codes 9202 and
     * 9203.
     */
    int erytDose;
    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        // The preference keys are the texts of string resources, so changing those texts changes
        // which saved values are read.
        typ = sharedPref.getInt(getString(R.string.typ), 0);
        cloud = sharedPref.getInt(getString(R.string.pogoda),0);




        // One intent object serves every broadcast; each putExtra overwrites message before
        // sending.
        Intent i = new Intent("location_update3");



        gps = new GPSTracker(this);
        // check if GPS enabled
        if (gps.canGetLocation()) {

            lon = gps.getLongitude();
            lat = gps.getLatitude();
        } else {
            // The loop runs for x = 0 to 100 inclusive, so 101 identical broadcasts of 9901 go
            // out.
            for (int x=0; x<=100; ++x) {
                i.putExtra("message", 9901);
                sendBroadcast(i);
            }
        }
        // A longitude of exactly 0 counts as no position; without a fix lon keeps its earlier
        // value, which is 0 on a new instance, so 9901 is sent again.
        if (lon==0){
            for (int x=0; x<=100; ++x) {
                i.putExtra("message", 9901);
                sendBroadcast(i);
            }
        }else {



            // Casting truncates toward zero, so 52.9 becomes 52 and -0.7 becomes 0; the request
            // uses whole degrees only. The system property uv.server sets the server's address.
            String urlUV = System.getProperty("uv.server", "https://api.openweathermap.org") + "/data/2.5/uvi?lat=" + (int) lat + "&lon=" + (int) lon + "&appid=YOUR_OPENWEATHERMAP_API_KEY";
            Log.d("TESTURL",urlUV);

            //sprawdzenie czy "INTERNET"
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                // fetch data
                try {
                    // If this throws, uvResponse is null and the result below is 9203.
                    uvResponse = downloadUrl(urlUV);
                } catch (IOException e) {
                    e.printStackTrace();
                    uvResponse = null;
                }
                try {
                    // A JSONException leaves uvIndex at its earlier value, 0 on a new instance.
                    uvIndex = getJSONUV(uvResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // optDouble gives NaN when value is missing or not numeric, so such a reply falls
                // back to a UV index of 5.
                if (Double.isNaN(uvIndex)){
                    uvIndex = 5;
                }

                //updating time&date of calculations

                Calendar calendar = Calendar.getInstance();
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1; //+1 bo styczen to 0

                DateFormat dateFormat = new SimpleDateFormat("HH");
                DateFormat dateFormat2 = new SimpleDateFormat("mm");

                // Both are read in GMT, so zones with a half-hour offset give the right minute.
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                dateFormat2.setTimeZone(TimeZone.getTimeZone("GMT"));
                // Formatting with HH and mm then parsing gives ranges 0–23 and 0–59; 14:05 GMT
                // gives hour 14 and minut 5.
                int hour = Integer.parseInt(dateFormat.format(System.currentTimeMillis()));
                int minut = Integer.parseInt(dateFormat2.format(System.currentTimeMillis()));

                Log.d("uvIndex", String.valueOf(cloud));
                erytDose = CalSolar.start(year, month, day, hour, minut, lon, lat, uvIndex, typ, cloud);

                Log.d("ERYT", String.valueOf(erytDose));

                // A CalSolar result of 999 or 0 is replaced by code 9202.
                if (erytDose==999||erytDose==0){
                    erytDose = 9202;
                }
                // The request failed, as without a network.
                if (uvResponse == null) {
                    erytDose = 9203;
                }


            } else {

                erytDose = 9203;
            }
            /**CHECK IF allert**/
            sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // A risik preference of 1 overrides every earlier result, including 9203, with 9202.
            int risik = sharedPref.getInt("risik",0);
            if (risik == 1) {
                erytDose = 9202;
            }


        // As with 9901, x runs from 0 to 100, so 101 copies of the result are broadcast.
        for (int x=0; x<=100; ++x) {
            i.putExtra("message", erytDose);//new message
            sendBroadcast(i);
        }
        }
    }
    private String downloadUrl(String myurl) throws IOException {
        InputStream is = null;

        // Only the first 2000 characters of the reply are kept.
        int len = 2000;

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // A stalled read fails after 10 s and a connection attempt after 15 s, each with an
            // IOException that onHandleIntent catches.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            // The status code is read but not checked; for an error status getInputStream throws
            // IOException, which onHandleIntent treats as a failed request.
            conn.getResponseCode();

            is = conn.getInputStream();

            // Convert the InputStream into a string
            return readIt(is, len);

            // Makes sure that the InputStream is closed after the app is
            // finished using it.
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }
    /**
     * Returns the number under the key value: {"value":7.2} gives 7.2, while malformed text throws
     * JSONException to the caller.
     */
    private double getJSONUV(String result) throws JSONException {


        JSONObject json;
        double myvalue=0;
        try {
            json = new JSONObject(result);
            myvalue = json.optDouble("value");


        }catch (NullPointerException e) {
            Log.d("BRAK NETA", "");

        }

        return myvalue;
    }

    public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        Reader reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[len];
        // read may return a part of the body, so it is called until len chars or the end.
        int n = 0, r;
        while (n < len && (r = reader.read(buffer, n, len - n)) != -1) {
            n += r;
        }
        // The whole buffer becomes the string, so it is always len chars long; positions not
        // filled stay as char 0.
        return new String(buffer);
    }
}
