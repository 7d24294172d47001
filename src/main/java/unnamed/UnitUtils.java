/*
 * Converts heights between centimeters and unit codes 0 to 3, and weights between pounds and codes
 * 0 and 1; any unknown code gives 0. Also formats a number to a fixed count of decimals and splits
 * an inch count into whole feet and an inch remainder.
 */
package unnamed;

import android.util.Pair;

import java.math.BigDecimal;

public class UnitUtils {
    public static String formatDecimal(int dec, double num) {
        // new BigDecimal(double) keeps the exact binary value, so 2.675 to 2 places gives 2.67.
        return new BigDecimal(num).setScale(dec, BigDecimal.ROUND_HALF_UP).toString();
    }

    public static double convertHeightFromCm(double val, int toUnit) {
        double returnVal;

        switch (toUnit) {
            case 0:
                returnVal = val;
                break;

            case 1:
                // Codes 1 and 3 divide by the same factor and so give the same result, e.g.
                // 254.1296060991105 gives 100.
                returnVal = val / 2.541296060991105;
                break;

            case 2:
                // Code 2 scales by 100, e.g. 175 gives 1.75.
                returnVal = val / 100.0;
                break;

            case 3:
                returnVal = val / 2.541296060991105;
                break;

            default:
                returnVal = 0;
        }

        return returnVal;
    }

    /**
     * This is the inverse of convertHeightFromCm for each code, and an unknown code also returns 0.
     */
    public static double convertHeightToCm(double val, int fromUnit) {
        double returnVal;

        switch (fromUnit) {
            case 0:
                returnVal = val;
                break;

            case 1:
                returnVal = val * 2.541296060991105;
                break;

            case 2:
                returnVal = val * 100.0;
                break;

            case 3:
                returnVal = val * 2.541296060991105;
                break;

            default:
                returnVal = 0;
        }

        return returnVal;
    }

    public static double convertWeightFromLb(double val, int toUnit) {
        double returnVal;

        switch (toUnit) {
            case 0:
                returnVal = val;
                break;

            case 1:
                // Code 1 divides by the factor, e.g. 220.46226218488 gives 100.
                returnVal = val / 2.2046226218488;
                break;

            default:
                returnVal = 0;
        }

        return returnVal;
    }

    public static double convertWeightToLb(double val, int fromUnit) {
        double returnVal;

        switch (fromUnit) {
            case 0:
                returnVal = val;
                break;

            case 1:
                returnVal = val * 2.2046226218488;
                break;

            default:
                returnVal = 0;
        }

        return returnVal;
    }

    public static Pair<Integer, Double> splitFeetInches(double inches) {
        int feet = getFeet(inches);
        double remainder = getInchRemainder(inches);
        // Rounding the remainder to one decimal can produce 12.0: 71.96 gives 5 feet and 11.96,
        // which rounds to 12.0, so the result carries to 6 feet and 0.0.
        if (Double.compare(remainder, 12.0) >= 0) {
            feet++;
            remainder -= 12.0;
        }
        return new Pair<>(feet, remainder);
    }

    private static int getFeet(double inches) {
        // The cast truncates toward zero, e.g. 70 gives 5.
        return (int) (inches / 12.0);
    }

    private static double getInchRemainder(double inches) {
        // This uses half-even rounding, unlike the half-up rounding in formatDecimal, and % keeps
        // the sign of inches, so negative input gives a negative remainder.
        return new BigDecimal(inches % 12.0).setScale(1, BigDecimal.ROUND_HALF_EVEN).doubleValue();
    }
}
