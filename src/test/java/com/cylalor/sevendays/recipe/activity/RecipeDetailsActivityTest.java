/*
 * Robolectric test that opens the recipe detail page for one meal from the low-calorie plan asset.
 * It checks the nutrition, time, servings and list lengths on screen, then taps a single
 * ingredient and the add-all control, and after each tap compares the stored shopping data with
 * the on-screen counter.
 */
package com.cylalor.sevendays.recipe.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.cylalor.sevendays.recipe.R;
import com.cylalor.sevendays.recipe.view.LinearLayoutForListView;
import com.zj.lib.guidetips.ExercisesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MealFragment;
import unnamed.MealUtils;

@RunWith(RobolectricTestRunner.class)
public class RecipeDetailsActivityTest {

    /**
     * Reads the plan JSON from the app assets and parses its sevenMealDishBeans array into meals,
     * then picks one by name; a missing asset or key throws here.
     */
    static MealUtils.Recipe recipe(String name) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject plan = new JSONObject(ExercisesUtils.getAllJson(context.getAssets(), "srecipe_config/lowcal/t"));
        return MealFragment.parseMeals(plan.getJSONArray("sevenMealDishBeans")).get(name);
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Issue 9 job 4: nutrition, ingredients, directions; one ingredient, then all, go to the shopping list. */
    @Test
    public void detailShowsTheRecipeAndAddsIngredients() throws Exception {
        // The parsed meal travels to the page as the meal_data intent extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeDetailsActivity.class)
                .putExtra("meal_data", recipe("Berry Oatmeal"));
        // setup drives the page through creation and resume, so the views are filled before the
        // checks.
        RecipeDetailsActivity page = Robolectric.buildActivity(RecipeDetailsActivity.class, intent).setup().get();
        assertEquals("310 kcal", text(page, R.id.kacl_tv));
        assertEquals("10 mins", text(page, R.id.time_tv));
        assertEquals("1 serving", text(page, R.id.severs_tv));
        assertEquals("11 g", text(page, R.id.n_protenin_tv));
        assertEquals("52 g", text(page, R.id.n_carb_tv));
        assertEquals("6 g", text(page, R.id.n_fat_tv));
        LinearLayoutForListView ingredients = (LinearLayoutForListView) page.findViewById(R.id.ingredients_list);
        assertEquals(3, ingredients.getChildCount());
        assertEquals(2, ((LinearLayoutForListView) page.findViewById(R.id.directions_list)).getChildCount());

        // Child 1 is the second ingredient row; clicking its item_ll marks that one ingredient, so
        // the stored checked count and the counter both read 1.
        ingredients.getChildAt(1).findViewById(R.id.item_ll).performClick();
        assertEquals(1, MealUtils.countChecked(MealUtils.loadShopData(page)));
        assertEquals("1", text(page, R.id.shoppinglist_num_tv));

        // The add-all control lives in child 0's view; it checks every ingredient, and the one
        // already checked is not counted twice, so the total is 3 for the 3 rows.
        ingredients.getChildAt(0).findViewById(R.id.add_all_ll).performClick();
        assertEquals(3, MealUtils.countChecked(MealUtils.loadShopData(page)));
        assertEquals("3", text(page, R.id.shoppinglist_num_tv));
    }
}
