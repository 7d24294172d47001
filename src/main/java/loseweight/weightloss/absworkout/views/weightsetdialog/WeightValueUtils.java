package loseweight.weightloss.absworkout.views.weightsetdialog;

import java.math.BigDecimal;

public class WeightValueUtils {
    /** A weight as stored: two decimals. */
    public static double normalize(double weight) {
        return BigDecimal.valueOf(weight).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
