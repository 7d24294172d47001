/*
 * Static numeric helpers: half-up rounding of a double to a fixed-scale string, and weight
 * conversion from pounds to kilograms.
 */
package com.cylalor.thirtydaylib.utils;

import java.math.BigDecimal;

public class NumberUtils {

    public static String formatDecimal(int n, double val) {
        BigDecimal bg = new BigDecimal(val);
        BigDecimal big2 = bg.setScale(n, BigDecimal.ROUND_HALF_UP);
        return big2.toString();
    }

    public static double convertWeight(double weight, int unit) {
        // Units other than 0 and 1 fall through and return 0.
        double newWeight = 0;
        switch (unit) {
            case 0:
                newWeight = weight;
                break;
            case 1:
                newWeight = weight / 2.2046226218488;
                break;
        }
        return newWeight;
    }
}
