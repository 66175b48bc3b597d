/*
 * Checks the skin-type step. A tapped row's index is stored as typ, and next opens Pogoda with
 * newCal carrying the stored run_service flag. Taps must still register in a short landscape
 * window where not all six rows fit.
 */
package base.sun.suncalsmart.quest;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import base.sun.suncalsmart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TypTest {

    @Test
    public void choiceIsStoredAndNextPassesRunServiceAsNewCal() {
        Typ typ = Robolectric.buildActivity(Typ.class).setup().get();
        // Stored before next is pressed, since run_service true must come back as newCal true on
        // the Pogoda intent.
        typ.getSharedPreferences(Typ.MyPREFERENCES, 0).edit().putBoolean("run_service", true).commit();
        RecyclerView list = (RecyclerView) typ.findViewById(R.id.recycler_view);
        assertEquals(6, list.getChildCount());
        // Row 5, the last of six, is stored as typ 5.
        list.findViewHolderForLayoutPosition(5).itemView.performClick();
        assertEquals(5, typ.getSharedPreferences(Typ.MyPREFERENCES, 0).getInt("typ", -1));

        typ.findViewById(R.id.id_next).performClick();
        Intent next = shadowOf(typ).getNextStartedActivity();
        assertEquals(Pogoda.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("newCal", false));
    }

    @Test
    @Config(qualifiers = "w480dp-h240dp-land")
    public void clickWorksWhenSomeRowsAreScrolledOutOfView() {
        Typ typ = Robolectric.buildActivity(Typ.class).setup().get();
        RecyclerView list = (RecyclerView) typ.findViewById(R.id.recycler_view);
        assertTrue(list.getChildCount() < 6);
        // Row 0 is still laid out; its alpha of 0.4 shows the click reached the adapter.
        list.findViewHolderForLayoutPosition(0).itemView.performClick();
        assertEquals(0.4f, list.getChildAt(0).getAlpha(), 0.001);
    }
}
