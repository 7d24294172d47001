/*
 * Robolectric tests of the shopping list page, fed from the low-calorie plan. Adding today's meals
 * or the whole week fills a list grouped by food type. The tests check the group names, row
 * counts, checking and collapsing a group, clearing all, and an ingredient summed over several
 * recipes. open sets the plan config before the activity is built, and settle must follow each
 * action so the page's loader thread and its posted refresh finish before anything is read.
 */
package com.cylalor.sevendays.recipe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cylalor.sevendays.recipe.R;
import com.cylalor.sevendays.recipe.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import unnamed.MealUtils;
import unnamed.RecipeItem;

@RunWith(RobolectricTestRunner.class)
public class RecipeShoppingListActivityTest {

    /**
     * The config is set before buildActivity so it is in place when setup runs.
     */
    private RecipeShoppingListActivity open() {
        RecipeItem config = new RecipeItem();
        config.name = "srecipe_config/lowcal/t";
        BaseActivity.setConfig(config);
        return Robolectric.buildActivity(RecipeShoppingListActivity.class).setup().get();
    }

    /** Waits for the page's loader thread and the posted refresh. */
    private static void settle(RecyclerView list) throws InterruptedException {
        // Fifty rounds of a 20 ms sleep plus a main-looper idle give the loader about a second of
        // real time, and each idle runs whatever the loader has posted by then.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // Measures and lays out the list at 1080 px wide and up to 8000 px tall so the
        // RecyclerView binds views for its groups; getChildAt only sees bound views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 8000);
    }

    /**
     * Reads the name of each laid-out child in order, so the result lists only the groups the
     * layout bound.
     */
    private static List<String> groups(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /**
     * Each row's name text, taken from the group's content container in order.
     */
    private static List<String> rows(View group) {
        ViewGroup content = (ViewGroup) group.findViewById(R.id.content);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            texts.add(((TextView) content.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return texts;
    }

    /** Issue 9 job 5: fill from today, check a whole group, collapse it, clear all. */
    @Test
    public void todayFillsTheListByFoodGroup() throws Exception {
        RecipeShoppingListActivity page = open();
        // Before anything is added, the empty-state view is shown.
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_rl).getVisibility());
        page.findViewById(R.id.add_today_tv).performClick();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        settle(list);
        // day 1: Berry Oatmeal, Chicken Salad, Baked Salmon
        assertEquals("[Dairy, Fruit, Grains, Protein, Vegetables]", groups(list).toString());
        // Index 1 is Fruit in the order asserted just above.
        View fruit = list.getChildAt(1);
        List<String> fruitRows = rows(fruit);
        assertEquals(2, fruitRows.size());

        ViewGroup content = (ViewGroup) fruit.findViewById(R.id.content);
        // Clicking both fruit rows checks the whole group; settle rebinds the list, so the group
        // view is fetched again afterwards.
        content.getChildAt(0).performClick();
        content.getChildAt(1).performClick();
        settle(list);
        fruit = list.getChildAt(1);
        assertTrue(((CheckBox) ((ViewGroup) fruit.findViewById(R.id.content)).getChildAt(0).findViewById(R.id.checkbox)).isChecked());
        // With both rows checked, gone_iv is visible, and clicking it collapses the group's
        // content.
        assertEquals(View.VISIBLE, fruit.findViewById(R.id.gone_iv).getVisibility());
        fruit.findViewById(R.id.gone_iv).performClick();
        assertEquals(View.GONE, fruit.findViewById(R.id.content).getVisibility());

        // The clear-all menu item brings back the empty view, and the stored shop data reads back
        // as a zero-length array.
        shadowOf(page).clickMenuItem(R.id.menu_clear_all);
        settle(list);
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_rl).getVisibility());
        assertEquals(0, MealUtils.loadShopData(page).length());
    }

    /** The whole week sums one ingredient over the recipes that use it. */
    @Test
    public void weekSumsAnIngredientOverItsRecipes() throws Exception {
        RecipeShoppingListActivity page = open();
        // The seven-day control adds the meals of the whole week instead of one day.
        page.findViewById(R.id.add_seven_day_tv).performClick();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        settle(list);
        List<String> names = groups(list);
        // The week adds an Other group that day 1 lacks.
        assertEquals("[Dairy, Fruit, Grains, Other, Protein, Vegetables]", names.toString());
        // whole-grain bread: 2 slices in each of three recipes
        assertTrue(rows(list.getChildAt(names.indexOf("Grains"))).toString(),
                rows(list.getChildAt(names.indexOf("Grains"))).contains("6 slices of whole-grain bread"));
    }
}
