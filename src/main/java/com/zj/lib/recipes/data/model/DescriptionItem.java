package com.zj.lib.recipes.data.model;

/**
 * One line of a meal (HTML allowed), as the plan data gives it.
 */
public class DescriptionItem {
    private String text;

    public String getText() {
        return text;
    }
}
