/*
 * Final questionnaire step: a three-column grid of five weather options whose tapped index is
 * stored in "MyPrefs2", followed by starting SunIntentService and returning to MainActivity.
 * onListItemClick highlights and saves the choice the same way the other steps do. onNextValue and
 * onMenu read the "newCal" extra that Typ sets; when it is true, they first cancel the wake alarm
 * and stop TimeService. Both then start SunIntentService, open MainActivity and increment the
 * "ktory_raz" counter. Only onNextValue also clears the app's notifications.
 */
package base.sun.suncalsmart.quest;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import base.sun.suncalsmart.MainActivity;
import base.sun.suncalsmart.R;
import base.sun.suncalsmart.adapter.RVAdapter;
import base.sun.suncalsmart.alarm.WakeReciever;
import base.sun.suncalsmart.service.SunIntentService;
import base.sun.suncalsmart.service.TimeService;

import java.util.ArrayList;

public class Pogoda extends AppCompatActivity implements RVAdapter.ListItemClickListener  {
    ImageView image;

    public static ArrayList<Integer> images = new ArrayList<Integer>();
    public static ArrayList<String> words = new ArrayList<String>();
    int selectedIndex=0;
    TextView textView;
    TextView textViewDetails;
    private RecyclerView recyclerView;
    private RVAdapter mRVAdapter;
    RecyclerView.LayoutManager recyclerViewLayoutManager;
    Context mContext;
    /**
     * Read from the launching intent each time a button is pressed, not in onCreate.
     */
    Boolean changeWeather;
    public static final String MyPREFERENCES = "MyPrefs2" ;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(base.sun.suncalsmart.R.layout.activity_view);
        getSupportActionBar().hide();

        images.clear();
        words.clear();
        images.add(base.sun.suncalsmart.R.drawable.pogoda_1);
        images.add(base.sun.suncalsmart.R.drawable.pogoda_2);
        images.add(base.sun.suncalsmart.R.drawable.pogoda_3);
        images.add(base.sun.suncalsmart.R.drawable.pogoda_4);
        images.add(base.sun.suncalsmart.R.drawable.pogoda_5);

        words.add(getString(base.sun.suncalsmart.R.string.pogoda_1));
        words.add(getString(base.sun.suncalsmart.R.string.pogoda_2));
        words.add(getString(base.sun.suncalsmart.R.string.pogoda_3));
        words.add(getString(base.sun.suncalsmart.R.string.pogoda_4));
        words.add(getString(base.sun.suncalsmart.R.string.pogoda_5));

        textView = (TextView) findViewById(base.sun.suncalsmart.R.id.menu);
        textView.setText(getString(base.sun.suncalsmart.R.string.naglowek7));



        recyclerView = (RecyclerView) findViewById(base.sun.suncalsmart.R.id.recycler_view);
        mRVAdapter = new RVAdapter(mContext, words,images,this);


        // Three columns, so the five options fill two rows, with two in the second row.
        recyclerViewLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);

        recyclerView.setAdapter(mRVAdapter);

        // The menu button is hidden and the next button is relabelled, so Start is the visible
        // action on this screen.
        findViewById(R.id.id_menu).setVisibility(View.GONE);
        ((Button)findViewById(R.id.id_next)).setText("Start");
    }

    /**
     * AlarmManager.cancel removes alarms whose PendingIntent matches this one under
     * Intent.filterEquals (action, data, type, class, categories). The action and request code 0
     * must therefore match those of the alarm to be removed.
     */
    public void cancelAlarm(){
            Intent i = new Intent(Intent.ACTION_VIEW);
       // setAction replaces the ACTION_VIEW passed to the constructor, so only
       // WakeReciever.WAKE_INTENT takes part in the match.
       i.setAction(WakeReciever.WAKE_INTENT);
      PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 0, i,0);
        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

    }

    @Override
    public void onListItemClick(int clickedItemIndex) {

        // Restores full opacity on visible rows before the new choice is dimmed.
        for ( int ii = 0; ii < images.size(); ii++ )
        {
            // Rows scrolled out of view have no holder.
            RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForLayoutPosition(ii);
            if (holder != null) holder.itemView.setAlpha(1);
        }

        SharedPreferences sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Stored under the resource-named key that onNextValue and onMenu read back for logging.
        editor.putInt(getString(base.sun.suncalsmart.R.string.pogoda), clickedItemIndex);
        editor.commit();

        textViewDetails = (TextView) findViewById(base.sun.suncalsmart.R.id.details);
        textViewDetails.setText(words.get(clickedItemIndex));

        selectedIndex=clickedItemIndex;
        this.recyclerView.findViewHolderForLayoutPosition(clickedItemIndex).itemView.setAlpha(0.4f);
    }

    public void onNextValue(View view) {


        // True only when Typ forwarded a true "run_service". A missing extra gives false.
        changeWeather = getIntent().getBooleanExtra("newCal", false);
        Log.d("CHANGE", String.valueOf(changeWeather));
        // Only a recalculation request tears down the running reminder: the alarm, TimeService and
        // the app's notifications.
        if (changeWeather){

            cancelAlarm();

            Intent ix = new Intent(this, TimeService.class);
            ix.putExtra("czyUruchomic",false);
            stopService(ix);
            NotificationManager notificationManager =
                    (NotificationManager) getApplicationContext().getSystemService
                            (Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();





        }


        SharedPreferences sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        Log.d("Typ", String.valueOf(sharedPref.getInt(getString(base.sun.suncalsmart.R.string.pogoda),0)));


        Intent service = new Intent(Pogoda.this,
                SunIntentService.class);

        // Started on both paths, whether or not the old alarm was cancelled.
        startService(service);

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService
                        (Context.NOTIFICATION_SERVICE);
        // Runs even when the branch above already cleared notifications, so this method always
        // leaves none showing.
        notificationManager.cancelAll();

        Intent appIntent = new Intent(this, MainActivity.class);
        startActivity(appIntent);



        // Counts passes through this step. With no stored value the count starts from 0, so the
        // first pass stores 1 and the second stores 2.
        int ktoryRaz = sharedPref.getInt("ktory_raz",0);
        ktoryRaz++;
        editor.putInt("ktory_raz",ktoryRaz);

        // This commit covers only the counter; the weather choice was already committed in
        // onListItemClick.
        editor.commit();


    }

    /**
     * Same sequence as onNextValue, without clearing notifications.
     */
    public void onMenu(View view) {
        changeWeather = getIntent().getBooleanExtra("newCal", false);
        Log.d("CHANGE", String.valueOf(changeWeather));
        if (changeWeather){

            cancelAlarm();

            Intent ix = new Intent(this, TimeService.class);
            ix.putExtra("czyUruchomic",false);
            stopService(ix);

        }


        SharedPreferences sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        Log.d("Typ", String.valueOf(sharedPref.getInt(getString(base.sun.suncalsmart.R.string.pogoda),0)));


        Intent service = new Intent(Pogoda.this,
                SunIntentService.class);

        startService(service);


        Intent appIntent = new Intent(this, MainActivity.class);
        startActivity(appIntent);

        int ktoryRaz = sharedPref.getInt("ktory_raz",0);
        ktoryRaz++;
        editor.putInt("ktory_raz",ktoryRaz);

        editor.commit();

    }


}
