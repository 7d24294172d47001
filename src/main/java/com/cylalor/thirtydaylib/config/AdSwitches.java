package com.cylalor.thirtydaylib.config;

/**
 * Which ad sources the cross-promotion SDK's native placements may use.
 */
public class AdSwitches {
    public static boolean primaryAdEnabled = true;
    public static boolean secondaryAdEnabled = true;
    public static boolean tertiaryAdEnabled = true;
    public static boolean extraAdEnabled = true;
    public static boolean recipeAdEnabled = true;
    public static boolean appAdEnabled = true;
}
