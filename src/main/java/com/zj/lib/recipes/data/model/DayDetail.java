package com.zj.lib.recipes.data.model;

import java.util.List;

/**
 * One meal of a plan day: its type code (早 breakfast, 甜 snack, 午 lunch, 晚 dinner) and its lines.
 */
public class DayDetail {
    private String type;
    private List<DescriptionItem> descriptions;

    public String getType() {
        return type;
    }

    public List<DescriptionItem> getDescriptions() {
        return descriptions;
    }
}
