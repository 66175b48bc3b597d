/*
 * Middle questionnaire step: a two-column grid of six type options whose tapped index is stored in
 * "MyPrefs2", after which the user continues to Pogoda or returns to MainActivity. onCreate fills
 * the static lists, and onListItemClick highlights and saves the choice. The two button handlers
 * read the stored index and the "run_service" flag, then pass the flag along as "newCal".
 */
package base.sun.suncalsmart.quest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.sun.suncalsmart.MainActivity;
import base.sun.suncalsmart.adapter.RVAdapter;

import java.util.ArrayList;

/**
 * Type step between Health and Pogoda. It stores the chosen index and forwards the "run_service"
 * flag to Pogoda as "newCal".
 */
public class Typ extends AppCompatActivity implements RVAdapter.ListItemClickListener  {


    ImageView image;

    /**
     * Parallel static lists that onCreate clears and refills; indexes reported by the adapter
     * point into both.
     */
    public static ArrayList<Integer> images = new ArrayList<Integer>();
    public static ArrayList<String> words = new ArrayList<String>();
    int selectedIndex=0;
    TextView textView;
    TextView textViewDetails;
    private RecyclerView recyclerView;
    private RVAdapter mRVAdapter;
    RecyclerView.LayoutManager recyclerViewLayoutManager;
    Context mContext;
    public static final String MyPREFERENCES = "MyPrefs2" ;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(base.sun.suncalsmart.R.layout.activity_view);
        getSupportActionBar().hide();

        // Clearing first keeps exactly six entries in each list, even when the activity is created
        // again.
        images.clear();
        words.clear();
        images.add(base.sun.suncalsmart.R.drawable.typ_1);
        images.add(base.sun.suncalsmart.R.drawable.typ_2);
        images.add(base.sun.suncalsmart.R.drawable.typ_3);
        images.add(base.sun.suncalsmart.R.drawable.typ_4);
        images.add(base.sun.suncalsmart.R.drawable.typ_5);
        images.add(base.sun.suncalsmart.R.drawable.typ_6);

        words.add(getString(base.sun.suncalsmart.R.string.typ_1));
        words.add(getString(base.sun.suncalsmart.R.string.typ_2));
        words.add(getString(base.sun.suncalsmart.R.string.typ_3));
        words.add(getString(base.sun.suncalsmart.R.string.typ_4));
        words.add(getString(base.sun.suncalsmart.R.string.typ_5));
        words.add(getString(base.sun.suncalsmart.R.string.typ_6));

        textView = (TextView) findViewById(base.sun.suncalsmart.R.id.menu);
        textView.setText(getString(base.sun.suncalsmart.R.string.naglowek3));



        recyclerView = (RecyclerView) findViewById(base.sun.suncalsmart.R.id.recycler_view);
        mRVAdapter = new RVAdapter(mContext, words,images,this);


        // Two columns, so the six options fill three rows.
        recyclerViewLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);


        recyclerView.setAdapter(mRVAdapter);

    }



    @Override
    public void onListItemClick(int clickedItemIndex) {

        // Resets visible rows to full opacity so that only the new choice stays dimmed.
        for ( int ii = 0; ii < images.size(); ii++ )
        {
            // Rows scrolled out of view have no holder.
            RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForLayoutPosition(ii);
            if (holder != null) holder.itemView.setAlpha(1);
        }

        SharedPreferences sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Saved under the resource key. The button handlers read it back with a default of 0 when
        // nothing has been tapped yet.
        editor.putInt(getString(base.sun.suncalsmart.R.string.typ), clickedItemIndex);
        editor.commit();

        textViewDetails = (TextView) findViewById(base.sun.suncalsmart.R.id.details);
        textViewDetails.setText(words.get(clickedItemIndex));

        selectedIndex=clickedItemIndex;
        // Dims the chosen row to 0.4 after the reset loop.
        this.recyclerView.findViewHolderForLayoutPosition(clickedItemIndex).itemView.setAlpha(0.4f);
    }

    public void onNextValue(View view) {
        Intent appIntent = new Intent(this, Pogoda.class);

        SharedPreferences sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Read here only for logging.
        int skinType = sharedPref.getInt(getString(base.sun.suncalsmart.R.string.typ),0);
        // Pogoda reads this extra with getBooleanExtra
        boolean weatherChange= sharedPref.getBoolean("run_service", false);

        Log.d("Typ", String.valueOf(skinType));
        // A missing "run_service" entry gives false, so Pogoda then skips cancelling the alarm and
        // stopping TimeService.
        appIntent.putExtra("newCal",weatherChange);
        startActivity(appIntent);


    }

    /**
     * Returns to MainActivity instead of Pogoda and carries the flag as its String form, "true" or
     * "false", rather than as a boolean.
     */
    public void onMenu(View view) {
        Intent appIntent = new Intent(this, MainActivity.class);

        SharedPreferences sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        int skinType = sharedPref.getInt(getString(base.sun.suncalsmart.R.string.typ),0);
        String weatherChange= String.valueOf(sharedPref.getBoolean("run_service", false));

        Log.d("Typ", String.valueOf(skinType));
        appIntent.putExtra("newCal",weatherChange);
        startActivity(appIntent);
    }

}
