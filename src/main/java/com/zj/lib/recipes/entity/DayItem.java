package com.zj.lib.recipes.entity;

import android.content.Context;

import com.zj.lib.recipes.data.model.DayDetail;
import com.zj.lib.recipes.prefs.PrefsHelper;

import java.util.List;

/**
 * A plan day as the grid and the day screen show it. Its finished state is stored under its id,
 * the day number, so both screens read the same flag.
 */
public class DayItem {
    private String id;
    private String text;
    private int status;
    private List<DayDetail> meals;

    public DayItem(int day, String text, int status) {
        this.id = String.valueOf(day);
        this.text = text;
        this.status = status;
    }

    public DayItem(String planId, String title, List<DayDetail> meals) {
        this.id = planId;
        this.text = title;
        this.meals = meals;
    }

    private String getKey() {
        return "day_finished_" + id;
    }

    public boolean isFinished(Context context) {
        return PrefsHelper.getFlag(context, getKey(), status == 1);
    }

    /**
     * Flips and stores the finished state; returns the new state.
     */
    public boolean toggleFinished(Context context) {
        boolean finished = !isFinished(context);
        PrefsHelper.setFlag(context, getKey(), finished);
        return finished;
    }

    public String getText() {
        return text;
    }

    public List<DayDetail> getMeals() {
        return meals;
    }
}
