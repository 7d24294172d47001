/*
 * Collects a state listener, a data listener and an enabled flag in a Builder. build checks them
 * and packs them with two fixed relative paths into a RecipeItem, and createRecipe hands that item
 * to a new MealFragment on each call. The constructor is private, so instances come only from
 * Builder.build.
 */
package com.cylalor.sevendays.recipe;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import unnamed.MealFragment;
import unnamed.RecipeItem;
import unnamed.PrefsUtils;

public class SevenDaysRecipeManager {
    private RecipeItem config;

    private SevenDaysRecipeManager(RecipeItem config) {
        this.config = config;
    }

    public static void init(Context context) {
        PrefsUtils.clearPrefs(context);
    }

    public MealFragment createRecipe() {
        MealFragment fragment = new MealFragment();
        fragment.setConfig(config);
        return fragment;
    }

    public interface RecipeDataListener {
        void onDataReady(Context context, String categoryRate);

        void onDataReadyWithImages(Context context, String categoryRate, String rootDir);
    }

    public interface RecipeStateListener {
        boolean canShow(Context context);

        void onPageShow(Activity activity);
    }

    public static class Builder {
        private RecipeStateListener listener;
        private RecipeDataListener dataListener;
        /**
         * On platforms whose separator is "/", this is srecipe_config/lowcal/t.
         */
        private String dataPath = "srecipe_config" + File.separator + "lowcal" + File.separator + "t";
        private String imagePath = "srecipe_config" + File.separator + "lowcal";
        //default is false
        private boolean enabled = false;

        public Builder setStateListener(RecipeStateListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDataListener(RecipeDataListener listener) {
            this.dataListener = listener;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * The two path checks pass as written, since the paths are set only by their initializers.
         * A missing state listener throws NullPointerException, while the data listener may stay
         * null.
         */
        public SevenDaysRecipeManager build() {
            if (TextUtils.isEmpty(dataPath)) {
                throw new NullPointerException("dataPath is null,Need to call setDataPath");
            } else if (TextUtils.isEmpty(imagePath)) {
                throw new NullPointerException("iamgePath is null,Need to call setImagePath");
            } else if (listener == null) {
                throw new NullPointerException("sevenDaysRecipeListener is null,Need to call setManagerListener");
            }

            // Field names differ from the builder's: name holds dataPath, recipeDetail the state
            // listener, category the data listener and selected the enabled flag.
            RecipeItem config = new RecipeItem();
            config.name = dataPath;
            config.imagePath = imagePath;
            config.recipeDetail = listener;
            config.category = dataListener;
            config.selected = enabled;

            return new SevenDaysRecipeManager(config);
        }
    }
}
