package com.zj.lib.recipes.data.model;

import java.util.List;

/**
 * One day of the 30-day plan (assets recipes/plan.json). status 1 marks a day the plan gives as
 * finished.
 */
public class DayInfo {
    private int day;
    private int status;
    private List<DayDetail> meals;

    public int getDay() {
        return day;
    }

    public int getStatus() {
        return status;
    }

    public List<DayDetail> getMeals() {
        return meals;
    }
}
