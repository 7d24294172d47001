/*
 * Opens the units screen, taps each unit row and picks the second entry of the list dialog that
 * appears. It then checks the unit code PrefsHelper returns and the label shown on screen.
 */
package loseweight.weightloss.absworkout.activity;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import loseweight.weightloss.absworkout.R;
import unnamed.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Units: the picked weight and height units are saved where the weight screens read them. */
@RunWith(RobolectricTestRunner.class)
public class UnitActivityTest {

    private void pick(UnitActivity activity, int row, int which) {
        activity.findViewById(row).performClick();
        // Idling lets the row's click listener show the dialog before it is fetched; which is
        // passed as both position and id.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    @Test
    public void pickedUnitsAreSaved() {
        UnitActivity activity = Robolectric.buildActivity(UnitActivity.class).setup().get();
        pick(activity, R.id.ly_weight_unit, 1);
        assertEquals(1, PrefsHelper.getWeightUnit(activity));
        assertEquals("kg", ((TextView) activity.findViewById(R.id.tv_weight_unit)).getText().toString());
        pick(activity, R.id.ly_height_unit, 1);
        // Height option 1 is stored as code 3 while weight option 1 is stored as 1, so list
        // positions and stored codes differ for height.
        assertEquals(3, PrefsHelper.getHeightUnit(activity));
        assertEquals("in", ((TextView) activity.findViewById(R.id.tv_height_unit)).getText().toString());
    }
}
