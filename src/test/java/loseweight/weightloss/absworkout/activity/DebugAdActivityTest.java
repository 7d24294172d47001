/*
 * Drives the debug ad screen as a user would and checks that the choice reaches the static ad
 * settings that full-screen ad loading reads. It taps the third row of the settings list and then
 * the second entry of the dialog that opens. It then checks the cached JSON list and the one card
 * that loadInterstitialAds builds from it.
 */
package loseweight.weightloss.absworkout.activity;

import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.cylalor.thirtydaylib.utils.AdConfig;
import com.obrobex.fan.FanConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import loseweight.weightloss.absworkout.R;
import unnamed.AdCardList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DebugAdActivityTest {

    @After
    public void tearDown() {
        // Static fields outlive each Robolectric test, so the cache and the enabled flags are
        // reset here; otherwise the choice made below would carry into other tests.
        AdConfig.interstitialJsonCache = "[]";
        Arrays.fill(AdConfig.interstitialTypeEnabled, false);
    }

    @Test
    public void tickingANetworkMakesTheFullScreenAdsUseIt() {
        DebugAdActivity activity = Robolectric.buildActivity(DebugAdActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.setting_list);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);

        assertEquals("[\"f-i-h\",\"f-i-r\"]", AdConfig.interstitialJsonCache);
        AdCardList cards = AdConfig.loadInterstitialAds(activity, new AdCardList());
        assertEquals(1, cards.size());
        assertEquals(FanConfig.INTERSTITIAL, cards.get(0).getClassName());
    }
}
