package com.cylalor.sevendays.recipe.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylalor.sevendays.recipe.R;
import com.cylalor.sevendays.recipe.base.BaseActivity;
import com.cylalor.sevendays.recipe.view.LinearLayoutForListView;
import com.cylalor.sevendays.recipe.view.ScrollHLView;

import java.io.File;

import org.json.JSONObject;

import unnamed.BindingAdapter;
import unnamed.MealUtils;
import unnamed.UiUtils;
import unnamed.ViewHolder;

public class RecipeDetailsActivity extends BaseActivity implements View.OnClickListener {

    private AppBarLayout appBarLayout;
    private ImageView mealImage;
    private TextView mealName;
    private ImageView backButton;
    private TextView servingsText;
    private TextView timeText;
    private TextView caloriesText;
    private LinearLayoutForListView ingredientsList;
    private LinearLayoutForListView directionsList;
    private RelativeLayout backTopLayout;
    private ScrollHLView scrollView;
    private RelativeLayout shoppingListLayout;

    private TextView proteinText;
    private TextView fatText;
    private TextView carbText;
    private TextView shoppingListCountText;
    private LinearLayout titleContent;
    private JSONObject shoppingListJson;
    public MealUtils.Recipe meal;

    // 用于延迟刷新UI的Handler
    private static Handler uiHandler = new Handler();
    private int selectedIngredientCount;

    @Override
    public String getPageName() {
        return "食谱详情页面";
    }


    @Override
    public int getLayoutId() {
        return R.layout.srecipe_activity_mealdetails;
    }

    @Override
    public void initViews() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        mealImage = (ImageView) findViewById(R.id.meal_image);
        mealName = (TextView) findViewById(R.id.meal_name);
        backButton = (ImageView) findViewById(R.id.back_iv);
        servingsText = (TextView) findViewById(R.id.severs_tv);
        timeText = (TextView) findViewById(R.id.time_tv);
        caloriesText = (TextView) findViewById(R.id.kacl_tv);
        ingredientsList = (LinearLayoutForListView) findViewById(R.id.ingredients_list);
        directionsList = (LinearLayoutForListView) findViewById(R.id.directions_list);
        backTopLayout = (RelativeLayout) findViewById(R.id.back_top_rl);
        scrollView = (ScrollHLView) findViewById(R.id.scroll);
        proteinText = (TextView) findViewById(R.id.n_protenin_tv);
        carbText = (TextView) findViewById(R.id.n_carb_tv);
        fatText = (TextView) findViewById(R.id.n_fat_tv);
        shoppingListCountText = (TextView) findViewById(R.id.shoppinglist_num_tv);
        shoppingListLayout = (RelativeLayout) findViewById(R.id.shoppinglist_rl);
        this.titleContent = (LinearLayout) findViewById(R.id.title_content_ll);
    }

    @Override
    public void initData() {

        // Without a recipe the page closes immediately. Everything below dereferences meal without
        // checking it first.
        meal = (MealUtils.Recipe) getIntent().getSerializableExtra("meal_data");

        if (meal == null) {
            exitPage();
            return;
        }
        // This must be loaded before the badge and the ingredient list are set up, because both
        // read shoppingListJson.
        shoppingListJson = MealUtils.loadShopData(this);
        // 初始化购物清单角标
        updateShoppingListBadge();

        // 设置食谱名称
        mealName.setText(meal.name);

        if (meal.cookTime <= 1) {
            servingsText.setText(meal.cookTime + " " + getString(R.string.sever));

        } else {
            servingsText.setText(meal.cookTime + " " + getString(R.string.severs));

        }
        timeText.setText(meal.servings + " " + getString(R.string.mins));
        caloriesText.setText(meal.imageUrl + " " + getString(R.string.cal));
        proteinText.setText(meal.category + " g");
        fatText.setText(meal.description + " g");
        carbText.setText(meal.videoUrl + " g");

        scrollView.setOnScrollHLChangedListener(new ScrollHLView.OnScrollHLChangedListener() {
            @Override
            public void onScrollHLChanged(int x, int y, int oldX, int oldY) {
                // getChildAt returns null when the view has no children. The catch keeps that, and
                // any other failure, from escaping the scroll callback.
                try {
                    View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                    // Zero means the bottom of the last child lines up with the bottom of the
                    // viewport. For example, a bottom of 2000, a height of 800 and a scrollY of
                    // 1200 give 0. The tap is sent only when the user's finger is not on the view.
                    int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));// 滚动到最底部
                    if (diff == 0 && !scrollView.isTouching()) {
                        MealUtils.simulateTap(scrollView, 1.0F, 1.0F);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout layout, int offset) {
                try {
                    float verticalOffset = (float) offset;
                    float range = (float) layout.getTotalScrollRange();
                    // Collapse fraction: an offset of -150 with a range of 300 gives 0.5. The
                    // toolbar then shows at 0.5 alpha and the image at 0.5.
                    float alpha = Math.abs(verticalOffset) / range;
                    toolbar.setAlpha(alpha);
                    mealImage.setAlpha(1 - alpha);
                    // The title fades twice as fast as the toolbar appears. At 0.5 collapsed it
                    // reaches 0, and past that point the value goes negative, so it is clamped.
                    float value = 1 - alpha * 2;
                    float titleAlpha = value < 0 ? 0 : value;
                    titleContent.setAlpha(titleAlpha);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        // 设置点击事件
        backButton.setOnClickListener(this);
        backTopLayout.setOnClickListener(this);
        shoppingListLayout.setOnClickListener(this);

        // 设置食材列表
        setupIngredientsList();

        // 设置烹饪方法列表
        setupDirectionsList();

        // 加载食谱图片
        loadMealImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次页面可见时刷新数据
        try {
            // The shopping list is reloaded on every resume, so changes made on the shopping list
            // page show up in the badge and the item states here.
            shoppingListJson = MealUtils.loadShopData(this);
            updateShoppingListBadge();
            refreshIngredientStates();
            if (ingredientsList != null) {
                ingredientsList.refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新购物清单角标
     */
    private void updateShoppingListBadge() {
        // With no shopping data, the badge keeps whatever visibility the layout gives it.
        if (shoppingListJson != null) {
            int count = MealUtils.countChecked(shoppingListJson);
            if (count > 0) {
                shoppingListCountText.setText("" + count);
                shoppingListCountText.setVisibility(View.VISIBLE);
            } else {
                shoppingListCountText.setVisibility(View.GONE);
            }
        }
    }

    private void loadMealImage() {

        new Thread() {
            @Override
            public void run() {
                super.run();
                // When there is no config or no image directory, no load is attempted and the
                // image view keeps its layout default.
                if (config == null || TextUtils.isEmpty(config.imagePath)) {
                    return;
                }
                // The asset bitmap is read off the main thread. The result is handed back through
                // runOnUiThread, because views may only be touched on the UI thread.
                final Bitmap bitmap = UiUtils.loadAssetBitmap(RecipeDetailsActivity.this, config.imagePath + File.separator + meal.difficulty);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mealImage == null) return;
                            // A failed load returns null and leaves the current image in place.
                            if (bitmap == null) return;
                            mealImage.setImageBitmap(bitmap);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 刷新每个食材条目的选中状态及选中数量
     */
    private void refreshIngredientStates() {
        if (meal == null || meal.ingredients == null) return;
        // The count is rebuilt from scratch against the current shopping list JSON. Checked flags
        // therefore follow whatever is stored, not earlier clicks on this page.
        selectedIngredientCount = 0;
        for (int i = 0; i < meal.ingredients.size(); i++) {
            MealUtils.Fraction ingredient = meal.ingredients.get(i);
            ingredient.checked = MealUtils.hasCheckedEntry(meal.name, ingredient.unit, ingredient.name, ingredient.remark, shoppingListJson);
            if (ingredient.checked) {
                selectedIngredientCount++;
            }
        }
    }

    private void setupIngredientsList() {
        // 初始化时刷新一次选中状态
        refreshIngredientStates();

        BindingAdapter<MealUtils.Fraction> adapter = new BindingAdapter<MealUtils.Fraction>(this, meal.ingredients, R.layout.srecipe_item_meal_ingredients) {

            @Override
            public void bindView(final ViewHolder holder, final MealUtils.Fraction ingredient, int position) {
                if (meal == null || meal.ingredients == null || ingredient == null) return;
                // Only the first row shows the add-all control. The else branch hides it on every
                // other row.
                if (position == 0) {
                    final LinearLayout add_all_ll = (LinearLayout) holder.findView(R.id.add_all_ll);
                    add_all_ll.setVisibility(View.VISIBLE);
                    final ImageView all_iv = (ImageView) holder.findView(R.id.all_iv);
                    final TextView all_tv = (TextView) holder.findView(R.id.all_tv);
                    // 使用selectedIngredientCount判断是否所有食材都已被选中
                    if (selectedIngredientCount >= meal.ingredients.size()) {
                        all_iv.setImageResource(R.drawable.srecipe_remove);
                        all_tv.setText(R.string.remove_all_from_shopping_list);
                    } else {
                        all_iv.setImageResource(R.drawable.srecipe_add_all);
                        all_tv.setText(R.string.add_all_to_shopping_list);
                    }
                    add_all_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The add-all row acts as a toggle. When every item is selected it
                            // removes all of them; otherwise it saves every item, including ones
                            // already checked. The count is then set directly rather than stepped.
                            if (selectedIngredientCount >= meal.ingredients.size()) {
                                for (int i = 0; i < meal.ingredients.size(); i++) {
                                    MealUtils.Fraction fraction = meal.ingredients.get(i);
                                    MealUtils.removeEntry(meal.name, fraction.unit, fraction.name, fraction.remark, shoppingListJson);
                                    fraction.checked = false;
                                }
                                selectedIngredientCount = 0;
                            } else {
                                for (int i = 0; i < meal.ingredients.size(); i++) {
                                    MealUtils.Fraction fraction = meal.ingredients.get(i);
                                    MealUtils.saveFraction(meal.name, fraction.unit, fraction.name, fraction.remark, fraction, shoppingListJson);
                                    fraction.checked = true;
                                }
                                selectedIngredientCount = meal.ingredients.size();
                            }
                            // 更新购物清单角标
                            updateShoppingListBadge();
                            // 延迟刷新列表
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ingredientsList.refresh();
                                }
                            }, 300);

                            if (meal != null && config != null && config.category != null) {
                                config.category.onDataReadyWithImages(RecipeDetailsActivity.this, "recipe_Details", "addAll:" + meal.name);
                            }

                            // Writes the bulk change to storage once, after all items have been
                            // updated in memory.
                            MealUtils.saveShopData(RecipeDetailsActivity.this,shoppingListJson);
                        }
                    });

                } else {
                    LinearLayout add_all_ll = (LinearLayout) holder.findView(R.id.add_all_ll);
                    add_all_ll.setVisibility(View.GONE);
                }

                ((TextView) holder.findView(R.id.content)).setText(MealUtils.formatFraction(ingredient.numerator, ingredient.denominator, false) + ingredient.name);

                ImageView click_iv = (ImageView) holder.findView(R.id.click_iv);
                if (ingredient.checked) {
                    click_iv.setImageResource(R.drawable.srecipe_remove_all);
                } else {
                    click_iv.setImageResource(R.drawable.srecipe_add);
                }
                holder.findView(R.id.item_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag and the count change together, so selectedIngredientCount stays
                        // equal to the number of checked items.
                        if (ingredient.checked) {
                            ingredient.checked = false;
                            MealUtils.removeEntry(meal.name, ingredient.unit, ingredient.name, ingredient.remark, shoppingListJson);
                            selectedIngredientCount--;
                        } else {
                            ingredient.checked = true;
                            MealUtils.saveFraction(meal.name, ingredient.unit, ingredient.name, ingredient.remark, ingredient, shoppingListJson);
                            selectedIngredientCount++;
                        }
                        // 更新购物清单角标
                        updateShoppingListBadge();
                        // 延迟刷新列表
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ingredientsList != null) {
                                    ingredientsList.refresh();
                                }
                            }
                        }, 300);

                        if (meal != null && config != null && config.category != null) {
                            config.category.onDataReadyWithImages(RecipeDetailsActivity.this, "recipe_Details", "add:" + meal.name);
                        }

                        // The JSON is changed in memory above and only persisted here, after the
                        // badge has already been updated from it.
                        MealUtils.saveShopData(RecipeDetailsActivity.this,shoppingListJson);
                    }

                });


            }
        };
        ingredientsList.setAdapter(adapter);
    }

    private void setupDirectionsList() {
        BindingAdapter<String> adapter = new BindingAdapter<String>(this, meal.steps, R.layout.srecipe_item_meal_directions) {
            @Override
            public void bindView(ViewHolder holder, String direction, int position) {
                if (TextUtils.isEmpty(direction)) return;
                // Rows at positions 0, 2, 4 and so on get the gray background and the rest get
                // white. A recipe with a single step is always white.
                if ((position + 1) % 2 == 1 && meal.steps.size() != 1) {
                    RelativeLayout item_bg = (RelativeLayout) holder.findView(R.id.item_bg);
                    item_bg.setBackgroundResource(R.color.srecipe_gray_d8);
                } else {
                    RelativeLayout item_bg = (RelativeLayout) holder.findView(R.id.item_bg);
                    item_bg.setBackgroundResource(R.color.srecipe_white);
                }
                ((TextView) holder.findView(R.id.num_tv)).setText((position + 1) + "");
                ((TextView) holder.findView(R.id.content)).setText(direction);
            }

        };
        directionsList.setAdapter(adapter);
    }


    @Override
    public void initListeners() {
        // 初始化工具栏
        if (meal != null) {
            getSupportActionBar().setTitle(meal.name);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (appBarLayout != null) {
            appBarLayout.setBackgroundColor(getResources().getColor(R.color.srecipe_colorprimary));
        }

        UiUtils.setTransparentStatusBar(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // After closing, the home item still falls through to the superclass handler.
                exitPage();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_iv) {
            exitPage();
        } else if (id == R.id.back_top_rl) {
            if (config != null && config.category != null) {
                config.category.onDataReadyWithImages(RecipeDetailsActivity.this, "recipe_Details", "back_to_top");
            }
            // The app bar is expanded first. fling(0) then stops any fling in progress before the
            // smooth scroll back to the top.
            appBarLayout.setExpanded(true);
            scrollView.fling(0);
            scrollView.smoothScrollTo(0, 0);
        } else if (id == R.id.shoppinglist_rl) {
            if (config != null && config.category != null) {
                config.category.onDataReadyWithImages(RecipeDetailsActivity.this, "recipe_Details", "to_shoppinglist");
            }
            setConfig(config);
            Intent intent = new Intent(this, RecipeShoppingListActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.srecipe_slide_in_right, R.anim.srecipe_slide_out_left);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through exitPage so the same exit animation plays. Returning true
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitPage() {
        finish();
        // This runs right after finish so the reverse slide applies to this page's exit.
        overridePendingTransition(R.anim.srecipe_slide_in_left, R.anim.srecipe_slide_out_right);
    }
}
