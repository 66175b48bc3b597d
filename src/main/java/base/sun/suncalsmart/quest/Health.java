/*
 * Shows a two-column grid of four health options, stores the tapped index in the shared "MyPrefs2"
 * preferences and then routes the user onward. onCreate fills the static image and text lists that
 * the adapter renders, and onListItemClick highlights the choice, saves it and sets selectedIndex.
 * onNextValue and onMenu branch on selectedIndex. Index 0 stores a risk flag of 0 and moves on;
 * any other index asks for confirmation first and, on YES, stores a risk flag of 1 and opens
 * MainActivity. Because selectedIndex starts at 0, pressing either button before tapping an option
 * takes the index-0 path.
 */
package base.sun.suncalsmart.quest;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.sun.suncalsmart.MainActivity;
import base.sun.suncalsmart.adapter.RVAdapter;

import java.util.ArrayList;

/**
 * Registered with the adapter as its click listener, so taps arrive here as grid positions.
 */
public class Health extends AppCompatActivity implements RVAdapter.ListItemClickListener  {


    ImageView image;

    /**
     * images and words are parallel lists: position i in one describes position i in the other,
     * and the adapter's reported index points into both.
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
    /**
     * Pogoda and Typ use the same file name, so all three steps read and write one preferences
     * store.
     */
    public static final String MyPREFERENCES = "MyPrefs2" ;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(base.sun.suncalsmart.R.layout.activity_view);
        getSupportActionBar().hide();

        // The lists are static, so without clearing, a recreated activity would append a second
        // set and the grid would show eight items instead of four.
        images.clear();
        words.clear();
        images.add(base.sun.suncalsmart.R.drawable.opalanie_1);
        images.add(base.sun.suncalsmart.R.drawable.opalanie_2);
        images.add(base.sun.suncalsmart.R.drawable.opalanie_3);
        images.add(base.sun.suncalsmart.R.drawable.opalanie_4);

        words.add(getString(base.sun.suncalsmart.R.string.zdrowie_1));
        words.add(getString(base.sun.suncalsmart.R.string.zdrowie_2));
        words.add(getString(base.sun.suncalsmart.R.string.zdrowie_3));
        words.add(getString(base.sun.suncalsmart.R.string.zdrowie_4));

        textView = (TextView) findViewById(base.sun.suncalsmart.R.id.menu);
        textView.setText(getString(base.sun.suncalsmart.R.string.naglowek));



        image = (ImageView) findViewById(base.sun.suncalsmart.R.id.image);

        recyclerView = (RecyclerView) findViewById(base.sun.suncalsmart.R.id.recycler_view);
        mRVAdapter = new RVAdapter(mContext, words,images,this);

        // Two columns, so the four options fill two rows.
        recyclerViewLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);


        recyclerView.setAdapter(mRVAdapter);

    }



    @Override
    public void onListItemClick(int clickedItemIndex) {

        // Restores full opacity on every row that currently has a holder, so that only the new
        // choice ends up dimmed.
        for ( int ii = 0; ii < images.size(); ii++ )
        {
            // Rows scrolled out of view have no holder.
            RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForLayoutPosition(ii);
            if (holder != null) holder.itemView.setAlpha(1);
        }

        SharedPreferences sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The key comes from a string resource. onNextValue and onMenu also write a literal
        // "zdrowie" key, which is a separate entry unless that resource holds the same text.
        editor.putInt(getString(base.sun.suncalsmart.R.string.zdrowie), clickedItemIndex);
        // commit writes synchronously, so the value is on disk before the details text changes.
        editor.commit();

        textViewDetails = (TextView) findViewById(base.sun.suncalsmart.R.id.details);
        // clickedItemIndex must lie within 0..3, the size of words; otherwise get throws.
        textViewDetails.setText(words.get(clickedItemIndex));

        selectedIndex=clickedItemIndex;
        // Runs after the reset loop, so the chosen row is the only one left at 0.4 opacity.
        this.recyclerView.findViewHolderForLayoutPosition(clickedItemIndex).itemView.setAlpha(0.4f);
    }




    /**
     * Index 0 continues to Typ; any other index ends the questionnaire after a confirmation
     * dialog.
     */
    public void onNextValue(View view) {


        Log.d("ZDROWIE", String.valueOf(selectedIndex));


        if(selectedIndex==0) {
            Intent appIntent = new Intent(this, Typ.class);
            startActivity(appIntent);

            SharedPreferences sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            // risik 0 records the index-0 answer. The literal "zdrowie" key also stores
            // selectedIndex, which is always 0 in this branch.
            editor.putInt("risik", 0);
            editor.putInt("zdrowie", selectedIndex);
            editor.commit();
        }
        else {
            // The dialog has only a positive button, so dismissing it writes nothing and leaves
            // the user on this screen.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(getString(base.sun.suncalsmart.R.string.dialog_unikaj_opalania));
            alertDialogBuilder.setPositiveButton("YES",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                            Toast.makeText(Health.this, getString(base.sun.suncalsmart.R.string.dialog_unikaj_opalania), Toast.LENGTH_LONG).show();
                            SharedPreferences sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();

                            // risik 1 marks a non-zero answer. Unlike the index-0 branch, no
                            // "zdrowie" value is written here.
                            editor.putInt("risik",1);
                            editor.commit();

                            Intent appIntent = new Intent(Health.this, MainActivity.class);
                            startActivity(appIntent);
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        }


    }

    /**
     * Same branching as onNextValue, except that index 0 leads back to MainActivity instead of
     * Typ.
     */
    public void onMenu(View view) {


        Log.d("ZDROWIE", String.valueOf(selectedIndex));

        if(selectedIndex==0) {

            Intent appIntent = new Intent(this, MainActivity.class);
            startActivity(appIntent);

            SharedPreferences sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putInt("risik", 0);
            editor.putInt("zdrowie", selectedIndex);
            editor.commit();
        }
        else {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(getString(base.sun.suncalsmart.R.string.dialog_unikaj_opalania));
            alertDialogBuilder.setPositiveButton("YES",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                            Toast.makeText(Health.this, getString(base.sun.suncalsmart.R.string.dialog_unikaj_opalania), Toast.LENGTH_LONG).show();
                            SharedPreferences sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();

                            editor.putInt("risik",1);
                            editor.commit();

                            Intent appIntent = new Intent(Health.this, MainActivity.class);
                            startActivity(appIntent);
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        }
    }

}
