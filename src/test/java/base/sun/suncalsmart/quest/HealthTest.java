/*
 * Checks the health step. Picking a row dims it, shows its details and stores its index as
 * zdrowie. After the first row, next goes on to Typ with risik 0. After any other row, next shows
 * a warning dialog, and its positive button stores risik 1 and returns to MainActivity.
 */
package base.sun.suncalsmart.quest;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import base.sun.suncalsmart.MainActivity;
import base.sun.suncalsmart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HealthTest {

    /**
     * Builds a fresh Health, checks that all four rows are laid out, and taps the row at the given
     * position.
     */
    private Health chose(int position) {
        Health health = Robolectric.buildActivity(Health.class).setup().get();
        RecyclerView list = (RecyclerView) health.findViewById(R.id.recycler_view);
        assertEquals(4, list.getChildCount());
        // findViewHolderForLayoutPosition finds only laid-out rows, so the position must be on
        // screen.
        list.findViewHolderForLayoutPosition(position).itemView.performClick();
        return health;
    }

    private SharedPreferences prefs(Health health) {
        return health.getSharedPreferences(Health.MyPREFERENCES, 0);
    }

    @Test
    public void firstChoiceGoesOnToTypWithoutRisk() {
        Health health = chose(0);
        // Alpha 0.4 is how the chosen row is marked.
        assertEquals(0.4f, ((RecyclerView) health.findViewById(R.id.recycler_view)).getChildAt(0).getAlpha(), 0.001);
        assertEquals(health.getString(R.string.zdrowie_1), ((TextView) health.findViewById(R.id.details)).getText().toString());
        health.findViewById(R.id.id_next).performClick();
        assertEquals(Typ.class.getName(), shadowOf(health).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, prefs(health).getInt("risik", -1));

        health.findViewById(R.id.id_menu).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(health).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherChoiceWarnsAndYesStoresRiskAndGoesBackToMain() {
        Health health = chose(2);
        assertEquals(2, prefs(health).getInt("zdrowie", -1));
        health.findViewById(R.id.id_next).performClick();
        // No activity starts until the dialog is answered.
        assertNull(shadowOf(health).getNextStartedActivity());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the button's click run before the preferences and the next
        // activity are read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, prefs(health).getInt("risik", 0));
        assertEquals(MainActivity.class.getName(), shadowOf(health).getNextStartedActivity().getComponent().getClassName());
    }
}
