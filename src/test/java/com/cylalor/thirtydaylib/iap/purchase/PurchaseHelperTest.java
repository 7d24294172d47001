package com.cylalor.thirtydaylib.iap.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cylalor.sevendays.recipe.activity.RecipeDetailsActivity;
import com.cylalor.thirtydaylib.utils.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import loseweight.weightloss.absworkout.LWIndexActivity;
import loseweight.weightloss.absworkout.R;
import loseweight.weightloss.absworkout.activity.MealBuyActivity;
import loseweight.weightloss.absworkout.activity.MealBuyWhiteActivity;
import unnamed.OtherTabFragmentTest;

/**
 * The meal-plan purchase through the billing stand-in: unpaid unless a test makes the store own
 * the subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {

    @After
    public void storeOwnsNothing() {
        BillingHelper.ownedSkus.clear();
    }

    private static <T extends Activity> T buy(Class<T> page, int... clicks) {
        T activity = Robolectric.buildActivity(page).setup().get();
        for (int id : clicks) {
            activity.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Issue 9 job 3: the store answers unpaid, so the page stays and the plan stays locked. */
    @Test
    public void unpaidPurchaseKeepsThePlanLocked() {
        MealBuyActivity page = buy(MealBuyActivity.class, R.id.btn_sub_1_year);
        assertFalse(page.isFinishing());
        assertFalse(unnamed.PurchaseHelper.hasPurchased(page));
    }

    /** A paid yearly subscription closes the page and unlocks the plan: a meal card opens its recipe. */
    @Test
    public void paidYearlyUnlocksThePlan() throws Exception {
        BillingHelper.ownedSkus.add("abs2.recipe.yearly");
        MealBuyActivity page = buy(MealBuyActivity.class, R.id.btn_sub_1_year);
        assertTrue(page.isFinishing());

        LWIndexActivity home = OtherTabFragmentTest.openTab1();
        Fragment meal = OtherTabFragmentTest.page(home);
        assertEquals(View.GONE, meal.getView().findViewById(com.cylalor.sevendays.recipe.R.id.go_premium).getVisibility());
        OtherTabFragmentTest.mealCards(meal).getChildAt(0).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RecipeDetailsActivity.class.getName(), next.getComponent().getClassName());
    }

    /** On the white page, choosing month buys the monthly plan. */
    @Test
    public void whitePageMonthBuysMonthly() {
        BillingHelper.ownedSkus.add("abs2.recipe.monthly");
        MealBuyWhiteActivity page = buy(MealBuyWhiteActivity.class, R.id.month_rl, R.id.start_ll);
        assertTrue(page.isFinishing());
        assertEquals(2, AppPrefs.getInt2(page, "iab_type", 0));
    }
}
