/*
 * A single Robolectric test: AdConfig.loadBannerAds reads the "AD_B" list from the remote config
 * and must build an AdCardList holding one card per recognised entry, in the listed order.
 */
package unnamed;

import android.app.Activity;

import com.cylalor.thirtydaylib.utils.AdConfig;
import com.obrobex.admob.AdmobConfig;
import com.obrobex.zjad.SelfAdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CardAdParserTest {

    @Test
    public void remoteOrderPicksAndOrdersThePlacementsCards() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Of the three entries, the test expects two cards: "s" gives the SelfAdConfig native
        // banner first, "x" gives none, and "a-n-h" gives the AdmobConfig native banner tagged
        // "h".
        AdConfigStore.getPrefs(activity).edit().putString("config", "{\"AD_B\":[\"s\",\"x\",\"a-n-h\"]}").commit();
        AdCardList cards = AdConfig.loadBannerAds(activity, new AdCardList());
        assertEquals(2, cards.size());
        assertEquals(SelfAdConfig.NATIVE_BANNER, cards.get(0).getClassName());
        assertEquals(AdmobConfig.NATIVE_BANNER, cards.get(1).getClassName());
        assertEquals("h", cards.get(1).getTag());
    }
}
