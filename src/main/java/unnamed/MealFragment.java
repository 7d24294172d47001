/*
 * Shows a seven-day meal plan: a row of day numbers, a list of one day's recipes with images, and
 * a shopping-list count, with a locked layout whenever config.recipeDetail.canShow is false.
 * initData loads the JSON asset named by config on a background thread into mealLists (recipe
 * names per day) and mealMap (name to Recipe), then builds the adapter on the UI thread; the day
 * row is built after layout. Picking a day loads its recipes and bitmaps on a worker thread, then
 * refills the shared meals and bitmaps lists on the UI thread, where the adapter reads them by row
 * position. onResume rechecks the lock state and refreshes the day counter and the shopping-list
 * count.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.widget.Space;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zj.lib.guidetips.ExercisesUtils;
import com.cylalor.sevendays.recipe.R;
import com.cylalor.sevendays.recipe.activity.RecipeDetailsActivity;
import com.cylalor.sevendays.recipe.activity.RecipeShoppingListActivity;
import com.cylalor.sevendays.recipe.base.BaseActivity;
import loseweight.weightloss.absworkout.base.BaseFragment;
import com.cylalor.sevendays.recipe.view.LinearLayoutForListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MealUtils.Recipe;

public class MealFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout todayLayout;
    private RelativeLayout todayBg;
    private RelativeLayout todayParent;
    private CardView goPremiumCard;
    private LinearLayoutForListView listView;
    private LinearLayout introLayout;
    private LinearLayout lockIntroLayout;
    private RelativeLayout lockTitleLayout;
    private RelativeLayout titleLayout;
    private RelativeLayout shoppingListLayout;
    private RelativeLayout titleShoppingListLayout;
    private TextView todayText;
    private TextView shoppingListNum;
    /**
     * Optional; when null, the lock state stays false and no meal data is loaded.
     */
    private RecipeItem config;
    /**
     * Once true it stays true; onResume rechecks only while it is false.
     */
    private boolean isVip = false;
    private List<Recipe> meals;
    /**
     * Index i holds the recipe names for day i + 1, which are looked up as keys of mealMap.
     */
    private List<List<String>> mealLists;
    private Map<String, Recipe> mealMap;
    /**
     * Kept in row order alongside meals; the adapter reads entry n for row n.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    private BindingAdapter<Recipe> mealAdapter;
    /**
     * One-based day number from 1 to 7; its day view is dayViews at today - 1.
     */
    private int today = 1;
    private List<TextView> dayViews = new ArrayList<>();
    private int selectedColor;
    private int unselectedColor;
    /**
     * Set only once a day's meals have loaded; the shopping list opens only while it is true.
     */
    private boolean dataLoaded = false;
    /**
     * Keeps the first resume, which follows initData, from reselecting the day initData already
     * picked.
     */
    private boolean firstLoad = true;

    /**
     * Must be called before initData, which reads config to decide the lock state and which asset
     * to load.
     */
    public void setConfig(RecipeItem config) {
        this.config = config;
    }

    @Override
    public int getLayoutId() {
        return R.layout.srecipe_fragment_meal;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isAdded()) {
            return;
        }

        // While locked, each resume asks canShow again, so a changed answer is shown on return.
        if (!isVip) {
            if (config != null && config.recipeDetail != null) {
                isVip = config.recipeDetail.canShow(getActivity());
            }
            updateVisibility();
        }
        if (isVip) {
            try {
                final Activity activity = getActivity();
                // The day counter and the checked shopping count are read off the UI thread and
                // then applied on it.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        final int counter = MealUtils.updateTodayCounter(activity, false);
                        final int count = MealUtils.countChecked(MealUtils.loadShopData(activity));
                        if (isAdded()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The fragment can be detached between posting and running, so
                                    // it is checked again.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    // Later resumes move the selection when the counter has
                                    // changed; for example today 3 and counter 4 selects index 3
                                    // and moves the marker.
                                    if (today != counter && !firstLoad) {
                                        today = counter;
                                        selectDay(today - 1);
                                        updateTodayIndicator();
                                    }
                                    firstLoad = false;
                                    if (shoppingListNum != null) {
                                        // A count of zero or less hides the badge.
                                        if (count > 0) {
                                            shoppingListNum.setText("" + count);
                                            shoppingListNum.setVisibility(View.VISIBLE);
                                        } else {
                                            shoppingListNum.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the pixel memory of the current day's images as the fragment is destroyed.
        recycleBitmaps();

        BaseActivity.clearConfig();
    }

    /**
     * initData and updateVisibility use these fields without null checks, so these lookups must
     * run first.
     */
    @Override
    public void initViews() {
        todayLayout = (LinearLayout) findView(R.id.today_ll);
        todayBg = (RelativeLayout) findView(R.id.today_bg);
        todayParent = (RelativeLayout) findView(R.id.today_parent_rl);
        goPremiumCard = (CardView) findView(R.id.go_premium);
        listView = (LinearLayoutForListView) findView(R.id.listview);
        introLayout = (LinearLayout) findView(R.id.instroduction_ll);
        lockIntroLayout = (LinearLayout) findView(R.id.lock_instroduction_ll);
        lockTitleLayout = (RelativeLayout) findView(R.id.lock_title_rl);
        titleLayout = (RelativeLayout) findView(R.id.title_rl);
        shoppingListLayout = (RelativeLayout) findView(R.id.shoppinglist_rl);
        titleShoppingListLayout = (RelativeLayout) findView(R.id.title_shoppinglist_rl);
        shoppingListNum = (TextView) findView(R.id.shoppinglist_num_tv);
        todayText = (TextView) findView(R.id.today_tv);
    }

    @Override
    public void initData() {
        if (!isAdded()) {
            return;
        }
        // Cleared so the shopping list stays closed until this load finishes.
        dataLoaded = false;
        if (config != null && config.recipeDetail != null) {
            isVip = config.recipeDetail.canShow(getActivity());
        }

        if (isVip) {
            // config.selected is passed as the second argument of updateTodayCounter; onResume
            // always passes false there.
            boolean isDebug = false;
            if (config != null) {
                isDebug = config.selected;
            }
            today = MealUtils.updateTodayCounter(getActivity(), isDebug);

            if (config != null && config.category != null) {
                config.category.onDataReadyWithImages(getActivity(), "recipe_todayMeal", "" + today);
            }
        }
        updateVisibility();
        todayBg.setOnClickListener(this);
        shoppingListLayout.setOnClickListener(this);
        titleShoppingListLayout.setOnClickListener(this);
        goPremiumCard.setOnClickListener(this);
        selectedColor = getResources().getColor(R.color.srecipe_white);
        unselectedColor = getResources().getColor(R.color.srecipe_gray_be);
        // Posted so the row is built after layout, when todayLayout.getWidth returns its real
        // width rather than zero.
        todayLayout.post(new Runnable() {
            @Override
            public void run() {
                addDayViews();
            }
        });
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Lower priority keeps JSON parsing and bitmap decoding from competing with the UI
                // thread.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    loadMealJson();
                    // today - 1 turns the one-based day into the list index.
                    meals = getMealsForDay(today - 1);
                    // If loading throws or yields no data, meals stays null, no adapter is set and
                    // dataLoaded stays false.
                    if (meals != null && isAdded()) {
                        dataLoaded = true;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setupAdapter();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Switches between the unlocked layout (intro and title) and the locked one (lock intro and
     * title, premium card, today background and shopping-list row).
     */
    private void updateVisibility() {
        if (isVip) {
            introLayout.setVisibility(View.VISIBLE);
            lockIntroLayout.setVisibility(View.GONE);
            lockTitleLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            goPremiumCard.setVisibility(View.GONE);
            todayBg.setVisibility(View.GONE);
            shoppingListLayout.setVisibility(View.GONE);
        } else {
            introLayout.setVisibility(View.GONE);
            lockIntroLayout.setVisibility(View.VISIBLE);
            lockTitleLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
            goPremiumCard.setVisibility(View.VISIBLE);
            todayBg.setVisibility(View.VISIBLE);
            shoppingListLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The list is emptied after recycling, so a row bound before new images arrive gets no image
     * set, because bindView catches the index error.
     */
    private void recycleBitmaps() {
        try {
            if (bitmaps != null) {
                for (int i = 0; i < bitmaps.size(); i++) {
                    Bitmap bmp = bitmaps.get(i);
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
                bitmaps.clear();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void addDayViews() {
        if (!isAdded() || todayLayout == null) {
            return;
        }
        // The width is split into 20 units: seven circles of two units and six gaps of one. A 1000
        // px row gives a unit of 50, so 100 px circles and 50 px gaps. Integer division drops any
        // remainder, so a 1010 px row leaves 10 px unused.
        int margingRes = todayLayout.getWidth() / 20;
        final Typeface tf = FontManager.getInstance().getCondensedTypeface();
        // i runs from 1 to 7 as the shown text; index is the zero-based value passed to selectDay.
        for (int i = 1; i < 8; i++) {
            final int index = i - 1;
            TextView item = new TextView(getActivity());
            item.setGravity(Gravity.CENTER);
            if (today == i) {
                item.setTextColor(selectedColor);
                item.setBackgroundResource(R.drawable.srecipe_tody_number_bg);
            } else {
                item.setTextColor(unselectedColor);
                item.setBackgroundResource(R.drawable.srecipe_tody_number_noselect_bg);
            }
            item.setTextSize(20.0f);
            item.setTypeface(tf);
            item.setText("" + i);
            item.setLayoutParams(new ViewGroup.LayoutParams(margingRes * 2,
                    margingRes * 2));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Locked users can tap the numbers, but nothing changes.
                    if (isVip && isAdded()) {
                        selectDay(index);
                    }
                }
            });

            // A view's place in dayViews equals its index, so selectDay(i) recolours the i-th
            // circle.
            dayViews.add(item);
            todayLayout.addView(item);
            if (i != 7) {
                Space space = new Space(getActivity());
                space.setLayoutParams(new ViewGroup.LayoutParams(margingRes,
                        margingRes));
                todayLayout.addView(space);
            }

        }

        // Posted again so the new day views have screen positions before the marker is placed over
        // today's.
        todayParent.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                updateTodayIndicator();
            }
        });
    }

    /**
     * index is zero-based. Only the highlight and the list change; today and the marker above it
     * stay where they were.
     */
    private void selectDay(int index) {
        for (int i = 0; i < dayViews.size(); i++) {
            TextView item = dayViews.get(i);
            if (item != null) {
                if (index == i) {
                    item.setTextColor(selectedColor);
                    item.setBackgroundResource(R.drawable.srecipe_tody_number_bg);
                } else {
                    item.setTextColor(unselectedColor);
                    item.setBackgroundResource(R.drawable.srecipe_tody_number_noselect_bg);
                }
            }
        }
        if (config != null && config.category != null) {
            config.category.onDataReadyWithImages(getActivity(), "recipe_List", "todayClick:" + index);
        }
        final int dayIndex = index;
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Day threads run one at a time so each day's images and meals are posted
                    // together and in order.
                    synchronized (MealFragment.this) {
                        final List<Recipe> meals = getMealsForDay(dayIndex);
                        // Nothing is posted until initData has created the list the adapter holds.
                        if (MealFragment.this.meals != null && isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (MealFragment.this.meals == null || listView == null) {
                                        return;
                                    }
                                    // Refilled in place on the UI thread so the adapter, which
                                    // holds this same list, sees the new day.
                                    MealFragment.this.meals.clear();
                                    for (Recipe recipe : meals) {
                                        MealFragment.this.meals.add(recipe);
                                    }
                                    listView.refresh();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Stretches todayBg to the parent's height and centres todayText over today's day view, with a
     * 14 dp top margin. With the view at screen x 300, 100 px wide, and the text 60 px wide, the
     * left margin is 300 + 50 - 30 = 320.
     */
    private void updateTodayIndicator() {
        if (todayBg == null || todayParent == null || todayText == null) {
            return;
        }
        ViewGroup.LayoutParams parentParams = todayBg.getLayoutParams();
        parentParams.height = todayParent.getHeight();
        todayBg.setLayoutParams(parentParams);
        // If there are no day views yet, or today is out of range, this throws and is caught,
        // leaving the text where it was.
        try {
            TextView textView = dayViews.get(today - 1);
            int[] location = new int[2];
            textView.getLocationOnScreen(location);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) todayText.getLayoutParams();
            int leftMargin = location[0] + (textView.getWidth() / 2) - (todayText.getWidth() / 2);
            params.setMargins(leftMargin, UiUtils.dpToPx(getActivity(), 14), 0, 0);
            todayText.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Label strings are read once here. The adapter is given the meals list itself, so in-place
     * refills appear after listView.refresh.
     */
    private void setupAdapter() {
        if (!isAdded()) {
            return;
        }
        final String breakfast = getString(R.string.breakfast);
        final String lunch = getString(R.string.lunch);
        final String dinner = getString(R.string.dinner);
        final String cal = getString(R.string.cal);
        final String mins = getString(R.string.mins);
        mealAdapter = new BindingAdapter<Recipe>(getActivity(), meals, R.layout.srecipe_item_mealcard) {
            @Override
            public void bindView(ViewHolder holder, Recipe item, int position) {
                if (!isAdded()) {
                    return;
                }
                if (item != null) {
                    String type = breakfast;
                    // Row 0 is breakfast, 1 is lunch and 2 is dinner; any later row falls back to
                    // the breakfast label. The content line joins servings, the minutes label,
                    // imageUrl and the calorie label, as parseMeals filled those fields.
                    switch (position) {
                        case 0:
                            type = breakfast;
                            break;
                        case 1:
                            type = lunch;
                            break;
                        case 2:
                            type = dinner;
                            break;
                    }
                    ((TextView) holder.findView(R.id.name)).setText(item.name);
                    ((TextView) holder.findView(R.id.meal_type)).setText(type);
                    ((TextView) holder.findView(R.id.content)).setText(item.servings + " " + mins + ".  " + item.imageUrl + " " + cal);
                    // bitmaps holds one entry per row, null where the image did not load.
                    try {
                        if (bitmaps != null) {
                            Bitmap bmp = bitmaps.get(position);
                            if (bmp != null && !bmp.isRecycled()) {
                                ((ImageView) holder.findView(R.id.meal_iamge)).setImageBitmap(bmp);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        listView.setAdapter(mealAdapter);
        // Locked taps call goPremium. Unlocked taps hand config to the details activity through
        // its static setter and pass the Recipe as the "meal_data" extra.
        listView.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int position) {
                if (!isAdded()) {
                    return;
                }
                if (!isVip) {
                    goPremium();
                } else {
                    // Ignores a click on a row index the current day no longer has.
                    if (meals == null || position >= meals.size()) {
                        return;
                    }
                    Recipe recipe = meals.get(position);
                    if (recipe != null) {
                        if(config != null && config.category != null) {
                            config.category.onDataReadyWithImages(getActivity(), "recipe_Click", recipe.name);
                        }
                        RecipeDetailsActivity.setConfig(config);

                        Intent recipeDetailIntent = new Intent(getActivity(), RecipeDetailsActivity.class);
                        recipeDetailIntent.putExtra("meal_data", recipe);
                        startActivity(recipeDetailIntent);
                        getActivity().overridePendingTransition(R.anim.srecipe_slide_in_right, R.anim.srecipe_slide_out_left);
                    }
                }
            }
        });
    }

    /**
     * Reports the event and asks recipeDetail to show its page; only the slide transition is
     * applied here, and no activity is started.
     */
    private void goPremium() {
        if (!isAdded()) {
            return;
        }
        if(config != null && config.category != null) {
            config.category.onDataReadyWithImages(getActivity(), "recipe_List", "go_premium");
        }
        if (config != null && config.recipeDetail != null) {
            config.recipeDetail.onPageShow(getActivity());
        }
        getActivity().overridePendingTransition(R.anim.srecipe_slide_in_right, R.anim.srecipe_slide_out_left);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The premium card and the today background both lead to goPremium.
        if (id == R.id.go_premium || id == R.id.today_bg) {
            goPremium();
        } else if (id == R.id.shoppinglist_rl || id == R.id.title_shoppinglist_rl) {
            if (!isAdded()) {
                return;
            }
            if (isVip) {
                // An unlocked tap before the data has loaded opens nothing.
                if (dataLoaded) {
                    if (config != null && config.category != null) {
                        config.category.onDataReadyWithImages(getActivity(), "recipe_List", "go_shoppinglist");
                    }
                    RecipeShoppingListActivity.setConfig(config);
                    Intent shoppingListIntent = new Intent(getActivity(), RecipeShoppingListActivity.class);
                    startActivity(shoppingListIntent);
                }
            } else {
                goPremium();
            }
            // Applied after every shopping-list click that passes isAdded, whichever branch ran.
            getActivity().overridePendingTransition(R.anim.srecipe_slide_in_right, R.anim.srecipe_slide_out_left);
        }
    }

    /**
     * Runs on the loading thread. Both keys must exist, and dishes are parsed only when the day
     * lists parsed; otherwise mealMap keeps its previous value.
     */
    private void loadMealJson() {
        if (config != null) {
            String json = ExercisesUtils.getAllJson(getActivity().getAssets(), config.name);
            try {
                JSONObject jsonObject = new JSONObject(json);
                final String Key1 = "sevenMealDishBeans";
                final String Key2 = "lists";
                if (jsonObject.has(Key1) && jsonObject.has(Key2)) {
                    JSONArray listArray = jsonObject.getJSONArray(Key2);
                    mealLists = parseLists(listArray);
                    if (mealLists != null) {
                        JSONArray mealArray = jsonObject.getJSONArray(Key1);
                        mealMap = parseMeals(mealArray);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * dayIndex is zero-based and must be below the number of day lists. Names with no dish in
     * mealMap are skipped, so the result can be shorter than the day's list. Returns null while
     * either structure is missing or empty.
     */
    private List<Recipe> getMealsForDay(int dayIndex) {
        if (mealMap == null || mealMap.size() == 0 || mealLists == null || mealLists.size() == 0) {
            return null;
        }
        List<Recipe> recipeList = new ArrayList<>();
        List<String> list = mealLists.get(dayIndex);
        for (int k = 0; k < list.size(); k++) {
            String id = list.get(k);
            if (mealMap.containsKey(id)) {
                Recipe recipe = mealMap.get(id);
                recipeList.add(recipe);
            }
        }
        if (config != null) {
            // Images are decoded on the calling thread, which is a worker thread in both callers.
            final List<Bitmap> loaded = new ArrayList<>();
            for (int k = 0; k < recipeList.size(); k++) {
                Recipe recipe = recipeList.get(k);
                // Image file name is the dish's "image" number under imagePath; a null result
                // keeps its row's place.
                Bitmap bmp = UiUtils.loadAssetBitmap(getActivity(), config.imagePath + "/" + recipe.difficulty);
                loaded.add(bmp);
            }
            if (isAdded()) {
                // Swapped on the UI thread, where rows are bound; the previous day's images are
                // freed and the rows rebound in the same step.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recycleBitmaps();
                        bitmaps.addAll(loaded);
                        if (mealAdapter != null && listView != null) {
                            listView.refresh();
                        }
                    }
                });
            }
        }
        // Returned before the posted swap runs, so rows may bind against the previous day's
        // bitmaps until the refresh inside that swap.
        return recipeList;
    }


    /**
     * Builds one inner list per day, and optString turns non-string entries into text. Any element
     * that is not an array makes the whole result null.
     */
    public static List<List<String>> parseLists(JSONArray jsonArray) {
        List<List<String>> lists = null;
        try {
            lists = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray dayArray = jsonArray.getJSONArray(i);
                List<String> subList = new ArrayList<>();
                for (int j = 0; j < dayArray.length(); j++) {
                    subList.add(dayArray.optString(j));
                }
                lists.add(subList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            lists = null;
        }


        return lists;
    }

    /**
     * Maps dish name to Recipe, and a later dish with the same name replaces the earlier one.
     * Dishes with a negative "image" value are left out; a missing "image" reads as 0 and is kept.
     * A JSON error anywhere makes the whole result null.
     */
    public static Map<String, Recipe> parseMeals(JSONArray mealArray) {
        Map<String, MealUtils.Recipe> mealMap = null;
        try {
            mealMap = new HashMap<>();
            for (int i = 0; i < mealArray.length(); i++) {
                JSONObject dish = mealArray.getJSONObject(i);
                if (dish != null) {
                    MealUtils.Recipe recipe = new MealUtils.Recipe();
                    recipe.name = dish.optString("name");
                    // The nutrient strings go through MealUtils.trimTrailingZeros and are stored
                    // in imageUrl, videoUrl, description and category.
                    recipe.imageUrl = MealUtils.trimTrailingZeros(dish.optString("calories"));
                    recipe.videoUrl = MealUtils.trimTrailingZeros(dish.optString("carb"));
                    recipe.description = MealUtils.trimTrailingZeros(dish.optString("fat"));
                    recipe.category = MealUtils.trimTrailingZeros(dish.optString("protrin"));
                    recipe.cookTime = dish.optInt("serving");
                    // Integer division: a "time" of 1500 gives 25, and anything under 60 gives 0.
                    recipe.servings = dish.optInt("time") / 60;
                    recipe.difficulty = dish.optInt("image");
                    if (recipe.difficulty >= 0) {
                        JSONArray steps = dish.optJSONArray("directions");
                        for (int j = 0; j < steps.length(); j++) {
                            recipe.steps.add(steps.optString(j).trim());
                        }
                        JSONArray fractionArray = dish.optJSONArray("ingredients");
                        for (int j = 0; j < fractionArray.length(); j++) {
                            JSONObject fractionObj = fractionArray.optJSONObject(j);
                            if (fractionObj != null) {
                                MealUtils.Fraction fraction = new MealUtils.Fraction();
                                // JSON key lookups are case-sensitive, so "molecular" and
                                // "Denominator" must match the asset exactly.
                                fraction.numerator = fractionObj.optInt("molecular");
                                fraction.denominator = fractionObj.optInt("Denominator");
                                fraction.name = fractionObj.optString("ingredients").trim();
                                fraction.unit = fractionObj.optString("clazz");
                                fraction.remark = fractionObj.optString("shoppinglist").trim();
                                recipe.ingredients.add(fraction);
                            }
                        }
                        mealMap.put(recipe.name, recipe);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mealMap = null;
        }


        return mealMap;
    }
}
