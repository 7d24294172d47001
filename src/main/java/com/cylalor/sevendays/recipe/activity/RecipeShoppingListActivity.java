/*
 * Shows a shopping list held as a nested JSON object. Its top-level keys are group names, and each
 * group holds ingredient keys whose entries carry a numerator, a denominator and an optional check
 * flag. initData wires the listeners and calls loadShoppingData, which parses the data on a worker
 * thread and swaps the finished lists in on the UI thread. ShoppingAdapter then builds one row per
 * group, summing the entries of each ingredient into a checked line and an unchecked line. Tapping
 * a line writes the check flag back into the shared dataJson, saves it and rebinds 300 ms later.
 * checkedStates holds each group's collapse state; it is loaded with the data and saved on pause,
 * on toggle and on clear-all.
 */
package com.cylalor.sevendays.recipe.activity;

import android.content.Context;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zj.lib.guidetips.ExercisesUtils;
import com.cylalor.sevendays.recipe.R;
import com.cylalor.sevendays.recipe.base.BaseActivity;
import com.cylalor.sevendays.recipe.view.ScrollHLView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MealFragment;
import unnamed.MealUtils;
import unnamed.UiUtils;

/**
 * Registers itself as the click listener for the back icon, the back-to-top area and the two add
 * buttons, and onClick tells them apart by view id.
 */
public class RecipeShoppingListActivity extends BaseActivity implements View.OnClickListener {

    private AppBarLayout appBarLayout;
    private ImageView mealImage;
    private TextView mealName;
    private ImageView backIv;
    private RecyclerView recyclerView;
    private RelativeLayout backTopRl;
    /**
     * A ScrollHLView rather than a plain scroll view, because its change listener and isTouching
     * are used to detect a resting bottom position.
     */
    private ScrollHLView scrollView;
    /**
     * Shown in place of scrollView whenever there is nothing to list; showEmptyView and
     * loadShoppingData switch the two views' visibility in opposite directions.
     */
    private RelativeLayout emptyRl;
    private TextView addSevenDayTv;
    private TextView addTodayTv;

    @Override
    public String getPageName() {
        return "食谱购买车页面";
    }

    @Override
    public int getLayoutId() {
        return R.layout.srecipe_activity_meal_shoppinglist;
    }

    @Override
    public void initViews() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        mealImage = (ImageView) findViewById(R.id.meal_image);
        mealName = (TextView) findViewById(R.id.meal_name);
        backIv = (ImageView) findViewById(R.id.back_iv);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        backTopRl = (RelativeLayout) findViewById(R.id.back_top_rl);
        scrollView = (ScrollHLView) findViewById(R.id.scroll);
        emptyRl = (RelativeLayout) findViewById(R.id.empty_rl);
        addSevenDayTv = (TextView) findViewById(R.id.add_seven_day_tv);
        addTodayTv = (TextView) findViewById(R.id.add_today_tv);
    }

    @Override
    public void initData() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                try {
                    // progress runs from 0 with the bar fully expanded to 1 when fully collapsed,
                    // because verticalOffset goes from 0 down to -totalRange.
                    int totalRange = appBarLayout.getTotalScrollRange();
                    float progress = Math.abs((float) verticalOffset / totalRange);
                    toolbar.setAlpha(progress);
                    mealImage.setAlpha(1 - progress);
                    // The name fades twice as fast as the image and is clamped at 0. For example,
                    // with totalRange 200 and offset -100, progress is 0.5, so the toolbar alpha
                    // is 0.5, the image alpha 0.5 and the name alpha 1 - 1 = 0. At offset -150 the
                    // name value would be -0.5 and is clamped to 0.
                    float nameAlpha = 1 - progress * 2;
                    nameAlpha = nameAlpha < 0 ? 0 : nameAlpha;
                    mealName.setAlpha(nameAlpha);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        backIv.setOnClickListener(this);
        backTopRl.setOnClickListener(this);
        addSevenDayTv.setOnClickListener(this);
        addTodayTv.setOnClickListener(this);

        scrollView.setOnScrollHLChangedListener(new ScrollHLView.OnScrollHLChangedListener() {
            @Override
            public void onScrollHLChanged(int l, int t, int oldl, int oldt) {
                try {
                    // The view is at the bottom when the last child's bottom edge equals the
                    // visible bottom, which is height plus scrollY. With a child bottom of 2000, a
                    // height of 800 and scrollY 1200 the difference is 0. With no child,
                    // getChildAt returns null and the resulting exception is caught below.
                    View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                    if (view.getBottom() - (scrollView.getHeight() + scrollView
                            .getScrollY()) == 0) {
                        // The tap is only simulated when no finger is on the view, so it never
                        // interferes with a drag the user is still making.
                        if (!scrollView.isTouching()) {
                            // 模拟点击一次屏幕的左上角
                            MealUtils.simulateTap(scrollView, 1f, 1f);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With nested scrolling off, the list does not take part in nested scrolling, and the
        // enclosing scroll view carries the motion together with the app bar.
        recyclerView.setNestedScrollingEnabled(false);
        loadShoppingData();
    }

    /**
     * Resets the screen to its content state, then reads the shop JSON and the collapse map off
     * the UI thread. Sorted group names, their ingredient lists and a name-to-index map are built
     * locally and published on the UI thread together with a new adapter. A null JSON or a JSON
     * without groups ends in the empty view instead.
     */
    private void loadShoppingData() {
        emptyRl.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);

        // The lists are emptied on the calling thread before the loader starts, and the loader
        // then builds new lists that replace them on the UI thread.
        ingredientLists.clear();
        dayNames.clear();
        // adapter is null until the first successful load, so the first call skips the notify.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                // A null result means there is no stored list, and the empty view is shown on the
                // UI thread.
                final JSONObject loadedJson = MealUtils.loadShopData(RecipeShoppingListActivity.this);
                final List<List<String>> newIngredientLists = new ArrayList<>();
                final List<String> newDayNames = new ArrayList<>();
                // This map is needed because newDayNames is sorted below while newIngredientLists
                // keeps insertion order. If keys arrive as "B", "A", the lists are [B-list,
                // A-list] and the map is {B:0, A:1}. After sorting, dayNames is [A, B], so row 0
                // ("A") finds its ingredients at index 1.
                final Map<String, Integer> newDayIndexes = new HashMap<>();
                if (loadedJson == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showEmptyView();
                        }
                    });
                    return;
                }

                // The collapse map is loaded before the adapter is created, so the first bind
                // already sees the collapse states saved last time.
                checkedStates = MealUtils.loadArrowMap(RecipeShoppingListActivity
                        .this);
                // Counts ingredient keys across all groups for the analytics event. Two groups
                // with 3 and 2 ingredients give "have_item:5".
                int havItems = 0;

                JSONObject jsonObject;
                List<String> getLists;
                // The try wraps the whole loop, so a group whose value is not a JSON object stops
                // parsing there. Groups parsed before it are kept.
                try {
                    Iterator<String> it = loadedJson.keys();
                    while (it.hasNext()) {
                        String getKey = it.next();
                        jsonObject = loadedJson.getJSONObject(getKey);
                        getLists = new ArrayList<>();

                        // 食材列表
                        Iterator<String> hehe = jsonObject.keys();
                        while (hehe.hasNext()) {
                            getLists.add(hehe.next());
                            havItems++;
                        }
                        if (getLists.size() > 0) {
                            // Each group's ingredients are ordered by NameComparator, the same
                            // order in which bindItemHolder lays out their lines.
                            Collections.sort(getLists, new NameComparator());
                        }

                        newIngredientLists.add(getLists);
                        newDayNames.add(getKey);
                        newDayIndexes.put(getKey, newDayNames.size() - 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This is reached both for an empty JSON object and when the first group failed to
                // parse.
                if (newIngredientLists.size() <= 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showEmptyView();
                        }
                    });
                    return;
                }

                // Only the group names are sorted here; rows locate their ingredients through
                // newDayIndexes.
                Collections.sort(newDayNames, new NameComparator());

                // 统计购物车数据
                if (config != null && config.category != null) {
                    config.category.onDataReadyWithImages(RecipeShoppingListActivity.this, "recipe_shoppingList",
                            "have_item:" + havItems);
                }

                // All four fields are replaced together on the UI thread, so the adapter never
                // reads names from one load against lists from another.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dataJson = loadedJson;
                        ingredientLists = newIngredientLists;
                        dayNames = newDayNames;
                        dayIndexes = newDayIndexes;
                        adapter = new ShoppingAdapter(RecipeShoppingListActivity.this);
                        recyclerView.setAdapter(adapter);
                    }
                });
            }
        }.start();
    }

    /**
     * Scrolls back to the top before hiding the list. The null checks let it run even if the views
     * were not found.
     */
    private void showEmptyView() {
        scrollToTop();
        if (emptyRl != null) {
            emptyRl.setVisibility(View.VISIBLE);
        }
        if (scrollView != null) {
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the action bar title and up arrow, colours the app bar and makes the status bar
     * transparent through UiUtils.
     */
    @Override
    public void initListeners() {
        getSupportActionBar().setTitle(getString(R.string.shopping_list));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (appBarLayout != null) {
            appBarLayout.setBackgroundColor(getResources().getColor(R.color
                    .srecipe_colorprimary));
        }

        UiUtils.setTransparentStatusBar(RecipeShoppingListActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 加载menu文件到布局
        getMenuInflater().inflate(R.menu.srecipe_menu_shoppinglist, menu);
        return true;
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that initializes
     * the class. It only runs the delayed adapter refresh posted from a line's click.
     */
    private static Handler mHandler = new Handler();

    @Override
    protected void onPause() {
        // Saving here keeps collapse changes, including defaults added during binding, when the
        // page is left.
        super.onPause();
        MealUtils.saveArrowMap(RecipeShoppingListActivity.this, checkedStates);
    }

    /**
     * The up arrow leaves with the slide animation. Clear-all shows the empty view and empties
     * dayNames so the adapter reports zero rows. It then reports the event, clears the stored shop
     * data, and empties and saves the collapse map.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            exitPage();
        } else if (id == R.id.menu_clear_all) {
            showEmptyView();
            if (dayNames != null && adapter != null) {
                dayNames.clear();
                adapter.notifyDataSetChanged();
            }
            if (config != null && config.category != null) {
                config.category.onDataReadyWithImages(RecipeShoppingListActivity.this,
                        "recipe_shoppingList", "clear_all");
            }
            MealUtils.clearShopData(this);

            checkedStates.clear();
            MealUtils.saveArrowMap(RecipeShoppingListActivity.this, checkedStates);
        }
        return super.onOptionsItemSelected(item);
    }

    // 按字符逐位比较，较短的前缀排在前面
    class NameComparator implements Comparator {
        /**
         * Delegates to compareChars starting at index 0.
         */
        public int compareNames(String word1, String word2) {
            char[] chars1 = word1.toCharArray();
            char[] chars2 = word2.toCharArray();
            int ncomp = compareChars(chars1, chars2, 0);
            return ncomp;
        }

        /**
         * Compares recursively one index at a time by raw char value, so 'Z' (90) sorts before 'a'
         * (97). For "ab" against "abc", indexes 0 and 1 match; at index 2 the first array is
         * exhausted, so it returns -1. For "ab" against "b", 'a' < 'b' returns -1 at once.
         * Recursion depth grows with the length of the shared prefix.
         */
        private int compareChars(char[] chars1, char[] chars2, int i) {
            if (chars1.length <= i)
                return -1;
            else if (chars2.length <= i)
                return 1;
            else if (chars1[i] > chars2[i])
                return 1;
            else if (chars1[i] < chars2[i])
                return -1;
            else
                return compareChars(chars1, chars2, ++i);
        }

        /**
         * Raw Comparator, so both arguments are cast to String; every list it sorts here holds
         * JSON keys, which are strings.
         */
        public int compare(Object o1, Object o2) {
            return compareNames((String) o1, (String) o2);
        }
    }

    // 食材列表
    private List<List<String>> ingredientLists = new ArrayList<>();
    // 字母列表
    private List<String> dayNames = new ArrayList<>();
    // 字母映射到界面的坐标
    private Map<String, Integer> dayIndexes = new HashMap<>();

    // 一周食谱商品数据
    private JSONObject dataJson;

    /**
     * Rebuilt on every successful load and read by the delayed refresh posted from a line's click.
     */
    private ShoppingAdapter adapter;

    /**
     * Maps a group name to true when the group is collapsed. bindItemHolder adds a false entry
     * when every line of a group is checked and removes the entry as soon as one line is
     * unchecked.
     */
    private Map<String, Boolean> checkedStates = new HashMap<>();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the page closes through exitPage with its slide animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitPage() {
        finish();
        // Called right after finish so the given enter and exit animations replace the default
        // transition.
        overridePendingTransition(R.anim.srecipe_slide_in_left, R.anim.srecipe_slide_out_right);
    }

    /**
     * One row per entry in dayNames. The rows are not fixed views: each bind inflates one line per
     * checked or unchecked ingredient total into the row's content layout.
     */
    class ShoppingAdapter extends RecyclerView.Adapter {

        private Context context;
        private int checkedColor;
        private int uncheckedColor;

        public ShoppingAdapter(Context context) {
            this.context = context;
            // The two text colours are resolved once per adapter and reused for every line.
            checkedColor = getResources().getColor(R.color.srecipe_black_38);
            uncheckedColor = getResources().getColor(R.color
                    .srecipe_index_title_black);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // Follows dayNames, so clearing that list and notifying empties the screen.
            return dayNames.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemHolder viewHolder = (ItemHolder) holder;
            bindItemHolder(viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
            ItemHolder itemHolder = new ItemHolder(LayoutInflater.from(parent
                    .getContext()).inflate(R.layout.srecipe_item_meal_shopping, parent,
                    false));
            return itemHolder;
        }

        /**
         * Rebuilds the row for one group from scratch. For each ingredient it sums the checked and
         * the unchecked entries separately, inflates up to two lines and gives each line a click
         * listener that writes the check flag back into dataJson. It then applies the collapse
         * state from checkedStates.
         */
        public void bindItemHolder(final ItemHolder holder, int position) {
            // dataJson stays null until the first load publishes it, and rows bound before then
            // stay blank.
            if (dataJson == null) {
                return;
            }
            if (position >= dayNames.size()) {
                return;
            }
            final String dayName = dayNames.get(position);
            holder.nameView.setText(dayName);

            // 先清空
            holder.contentLayout.removeAllViews();

            // 以下是填写商品名称的地方
            if (!dayIndexes.containsKey(dayName) || dayIndexes.get(dayName) < 0) {
                return;
            }

            try {
                List<String> ingredients = ingredientLists.get
                        (dayIndexes.get(dayName));
                final JSONObject jsonObject = dataJson.getJSONObject(dayName);
                // One counter per row, shared by all the row's lines and their click listeners, so
                // a tap can tell whether the whole group is now checked.
                final DayCounter counter = new DayCounter();
                for (int i = 0; i < ingredients.size(); i++) {
                    final String ingredient = ingredients.get(i);

                    // Placeholder ingredients have their numerator and denominator forced to 0
                    // instead of reading the entry fields.
                    boolean isPlaceholder = MealUtils.isPlaceholder(ingredient);

                    JSONObject ingredientObject = jsonObject.getJSONObject
                            (ingredient);

                    final List<JSONObject> checkedList = new ArrayList<>();
                    final List<JSONObject> notCheckedList = new ArrayList<>();

                    MealUtils.Fraction checkedFraction = null;
                    MealUtils.Fraction notcheckedFraction = null;

                    // Every entry under an ingredient falls into one of two sides, so an
                    // ingredient shows at most two lines. For example, entries 1/2 (checked), 1/4
                    // and 1/4 (both unchecked) give a checked line for 1/2 and an unchecked line
                    // combining the two quarters through MealUtils.addFractions. Each side's list
                    // keeps the entries it summed.
                    Iterator<String> it = ingredientObject.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        JSONObject object = ingredientObject.getJSONObject(key);

                        MealUtils.Fraction fraction = new MealUtils.Fraction();
                        // 读取食材数量的分子和分母
                        fraction.numerator = isPlaceholder ? 0 : object.getInt
                                ("molecular");
                        fraction.denominator = isPlaceholder ? 0 : object.getInt
                                ("denominator");

                        // 每一行全部叠加
                        if (object.has("check") && object.getBoolean("check")) {
                            checkedList.add(object);
                            // The first fraction on a side is taken as is, and later ones are
                            // added to it.
                            if (checkedFraction == null) {
                                checkedFraction = fraction;
                            } else {
                                checkedFraction = MealUtils.addFractions
                                        (checkedFraction, fraction);
                            }
                        } else {
                            notCheckedList.add(object);
                            if (notcheckedFraction == null) {
                                notcheckedFraction = fraction;
                            } else {
                                notcheckedFraction = MealUtils
                                        .addFractions
                                                (notcheckedFraction,
                                                fraction);
                            }
                        }
                    }

                    // 每一行先显示选中再显示没选的
                    for (int flag = 0; flag < 2; flag++) {
                        // Side 0 is the checked total and side 1 the unchecked total. The index is
                        // copied into a final so the click listener knows which entry list to
                        // update.
                        final int sideIndex = flag;

                        MealUtils.Fraction fraction = null;
                        if (flag == 0) {
                            fraction = checkedFraction;
                        } else {
                            fraction = notcheckedFraction;
                        }
                        // A side with no entries gets no line.
                        if (fraction == null) {
                            continue;
                        }

                        // 布局
                        View itemView = LayoutInflater.from
                                (RecipeShoppingListActivity.this)
                                .inflate(R.layout.srecipe_item_meal_shopping_item, holder
                                        .contentLayout, false);

                        // 填写商品名称的地方
                        final CheckBox checkBox = (CheckBox) itemView
                                .findViewById(R.id.checkbox);
                        final TextView nameText = (TextView) itemView.findViewById
                                (R.id.name);

                        // Only checked lines raise counter.checked, while every line raises
                        // counter.total.
                        if (flag == 0) {
                            counter.checked++;
                            checkBox.setChecked(true);
                            nameText.setTextColor(checkedColor);
                        } else {
                            checkBox.setChecked(false);
                            nameText.setTextColor(uncheckedColor);
                        }
                        counter.total++;

                        // 正在填写商品名称的地方
                        nameText.setText(MealUtils.formatFraction(fraction.numerator, fraction.denominator, false)
                                + MealUtils.formatCountText(ingredient, fraction.numerator, fraction.denominator));

                        // A tap flips the line, adjusts the shared counter and shows the group
                        // arrow once every line is checked. It then writes the new flag into every
                        // entry this line summed and saves the whole dataJson. The adapter refresh
                        // 300 ms later regroups the entries, so a newly checked quarter merges
                        // into the ingredient's existing checked line.
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean check = !checkBox.isChecked();
                                checkBox.setChecked(check);

                                if (check) {
                                    counter.checked++;
                                    checkBox.setChecked(true);
                                    nameText.setTextColor(checkedColor);
                                } else {
                                    counter.checked--;
                                    checkBox.setChecked(false);
                                    nameText.setTextColor(uncheckedColor);
                                }

                                if (counter.isAllChecked()) {
                                    holder.goneIcon.setVisibility(View.VISIBLE);
                                } else {
                                    holder.goneIcon.setVisibility(View.GONE);
                                }

                                List<JSONObject> jsonObjects = null;
                                if (sideIndex == 0) {
                                    jsonObjects = checkedList;
                                } else {
                                    jsonObjects = notCheckedList;
                                }
                                // Both objects must exist before the flags are written and saved;
                                // dataJson is the object that gets saved.
                                if (jsonObject != null && dataJson != null) {
                                    for (JSONObject object : jsonObjects) {
                                        try {
                                            object.put("check", check);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    MealUtils.saveShopData
                                            (RecipeShoppingListActivity.this, dataJson);
                                }

                                // The delay lets the tapped check box show its new state before
                                // the row is rebuilt.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                }, 300);
                            }
                        });

                        holder.contentLayout.addView(itemView);
                    }
                }

                // isAllChecked is also true for a group with no lines, since 0 >= 0. A fully
                // checked group gets the arrow and defaults to expanded (false) the first time.
                // Otherwise its collapse entry is removed and the content is always shown.
                if (counter.isAllChecked()) {
                    holder.goneIcon.setVisibility(View.VISIBLE);
                    if (!checkedStates.containsKey(dayName)) {
                        checkedStates.put(dayName, false);
                    }
                    if (checkedStates.get(dayName)) {
                        holder.contentLayout.setVisibility(View.GONE);
                        rotateArrow(holder.goneIcon, true);
                    } else {
                        holder.contentLayout.setVisibility(View.VISIBLE);
                        rotateArrow(holder.goneIcon, false);
                    }
                } else {
                    checkedStates.remove(dayName);
                    holder.goneIcon.setVisibility(View.GONE);
                    holder.contentLayout.setVisibility(View.VISIBLE);
                }

                // Toggles the group between collapsed and expanded, rotates the arrow to match and
                // saves the map at once.
                holder.goneIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!checkedStates.containsKey(dayName)) {
                            checkedStates.put(dayName, false);
                        }
                        if (checkedStates.get(dayName)) {
                            holder.contentLayout.setVisibility(View.VISIBLE);
                            rotateArrow(holder.goneIcon, false);
                            checkedStates.put(dayName, false);
                        } else {
                            holder.contentLayout.setVisibility(View.GONE);
                            rotateArrow(holder.goneIcon, true);
                            checkedStates.put(dayName, true);
                        }

                        // 保存折叠状态
                        MealUtils.saveArrowMap(RecipeShoppingListActivity.this, checkedStates);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The arrow size is measured once and then reused for every row's arrow. A value of -1
         * means no arrow has been laid out yet.
         */
        private int itemHeight = -1;
        private int itemWidth = -1;

        /**
         * Rotates the arrow 180 degrees about its centre when collapsed and back to 0 when
         * expanded. Before the first measurement the work is posted so that the width and height
         * are known; for a 48x48 arrow the pivot is (24, 24).
         */
        private void rotateArrow(final ImageView arrow, final boolean flag) {
            if (arrow == null) {
                return;
            }
            if (itemHeight == -1 || itemWidth == -1) {
                arrow.post(new Runnable() {
                    @Override
                    public void run() {
                        itemWidth = arrow.getWidth();
                        itemHeight = arrow.getHeight();
                        arrow.setPivotX(itemWidth / 2);
                        arrow.setPivotY(itemHeight / 2);
                        arrow.setRotation(flag ? 180 : 0);
                    }
                });
                return;
            }
            arrow.setPivotX(itemWidth / 2);
            arrow.setPivotY(itemHeight / 2);
            arrow.setRotation(flag ? 180 : 0);
        }
    }

    /**
     * Holds the group name, the container that receives the inflated lines and the collapse arrow
     * of one row.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private LinearLayout contentLayout;
        private ImageView goneIcon;

        public ItemHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.content);
            goneIcon = (ImageView) itemView.findViewById(R.id.gone_iv);
        }
    }

    /**
     * Tallies one row's lines. isAllChecked uses >=, so a row with no lines counts as fully
     * checked.
     */
    class DayCounter {
        int total = 0;
        int checked = 0;

        public boolean isAllChecked() {
            return checked >= total;
        }
    }

    @Override
    public void onClick(View v) {
        // Both add buttons report an analytics event first and run the rebuild inside a try so
        // that an error is printed rather than thrown from the click.
        int id = v.getId();
        if (id == R.id.back_iv) {
            exitPage();
        } else if (id == R.id.back_top_rl) {
            if (config != null && config.category != null) {
                config.category.onDataReadyWithImages(RecipeShoppingListActivity.this,
                        "recipe_shoppingList",
                        "back_to_top");
            }

            scrollToTop();
        } else if (id == R.id.add_seven_day_tv) {
            if (config != null && config.category != null) {
                config.category.onDataReadyWithImages(RecipeShoppingListActivity.this,
                        "recipe_shoppingList",
                        "add_seven_day");
            }

            try {
                addMealsToList(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.add_today_tv) {
            if (config != null && config.category != null) {
                config.category.onDataReadyWithImages(RecipeShoppingListActivity.this,
                        "recipe_shoppingList", "add_today");
            }

            try {
                addMealsToList(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expands the app bar, calls fling(0) on the scroll view, then smooth-scrolls it back to the
     * origin.
     */
    private void scrollToTop() {
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true);
        }
        if (scrollView != null) {
            scrollView.fling(0);
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Builds a new shopping JSON from scratch, not from dataJson. It reads the asset JSON named by
     * config.name, takes either every recipe or only today's recipes, and passes each ingredient
     * fraction to MealUtils.saveFraction, which fills myListsJSONObject. The result is saved with
     * saveShopDataSync, and the list is reloaded on the UI thread.
     */
    private void addMealsToList(final boolean allWeek) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                JSONObject myListsJSONObject = new JSONObject();

                // Without a configured asset name the thread ends silently and nothing changes.
                if (BaseActivity.config == null || TextUtils.isEmpty(BaseActivity.config.name)) {
                    return;
                }
                String dataStr = ExercisesUtils.getAllJson(getAssets(),
                        BaseActivity.config.name);
                try {
                    JSONObject jsonObject = new JSONObject(dataStr);
                    // Both arrays are required: "lists" holds the per-day recipe titles and
                    // "sevenMealDishBeans" holds the recipes themselves.
                    if (jsonObject.has("sevenMealDishBeans") == false ||
                            jsonObject.has("lists") == false) {
                        return;
                    }

                    List<List<String>> lists = MealFragment.parseLists(jsonObject.getJSONArray
                            ("lists"));
                    if (lists == null) {
                        return;
                    }
                    Map<String, MealUtils.Recipe> recipeMap = MealFragment.parseMeals(jsonObject
                            .getJSONArray("sevenMealDishBeans"));

                    if (allWeek) {
                        // 添加一周的食谱
                        for (Map.Entry<String, MealUtils.Recipe> entry : recipeMap.entrySet()) {
                            MealUtils.Recipe recipe = entry.getValue();
                            // With allWeek set, every parsed recipe contributes all its
                            // ingredients, regardless of which day lists it.
                            for (MealUtils.Fraction fraction : recipe.ingredients) {
                                MealUtils.saveFraction(recipe.name, fraction.unit, fraction.name, fraction
                                        .remark, fraction, myListsJSONObject);
                            }
                        }
                    } else {
                        // 只添加当天的食谱
                        List<String> todayMeals = lists.get(MealUtils.getTodayCounter
                                (RecipeShoppingListActivity.this) - 1);
                        for (String title : todayMeals) {
                            // Titles without a matching parsed recipe are skipped.
                            if (recipeMap.containsKey(title)) {
                                MealUtils.Recipe recipe = recipeMap.get(title);
                                for (MealUtils.Fraction fraction : recipe.ingredients) {
                                    MealUtils.saveFraction(recipe.name, fraction.unit, fraction.name,
                                            fraction.remark, fraction, myListsJSONObject);
                                }
                            }
                        }
                    }

                    // 保存食谱购买车
                    MealUtils.saveShopDataSync(RecipeShoppingListActivity.this,
                            myListsJSONObject);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadShoppingData();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
