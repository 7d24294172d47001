/*
 * Draws a horizontal BMI gauge: five coloured bands across the full width, their edge values
 * beneath, and a dark mark with the value above it once a positive BMI is set. The setters store a
 * value or colour and invalidate, so onDraw picks it up on the next pass. Every horizontal
 * position comes from x, which maps BMI linearly onto the view's width.
 */
package loseweight.weightloss.absworkout.resultpage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * BMI gauge: a bar from 15 to 40 in bands (underweight, normal, overweight, obese, severely
 * obese) with a mark at the value.
 */
public class BMIView extends View {
    private static final float MIN = 15f;
    private static final float MAX = 40f;
    /**
     * Six edges bound five bands, one per entry of COLORS; onDraw reads BANDS[i + 1], so BANDS
     * must keep one entry more than COLORS.
     */
    private static final float[] BANDS = {15f, 18.5f, 25f, 30f, 35f, 40f};
    private static final int[] COLORS = {0xff4fc3f7, 0xff66bb6a, 0xffffca28, 0xffff7043, 0xffe53935};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double bmiValue;
    private int backgroundColor = Color.WHITE;
    private int unitTextColor = Color.DKGRAY;

    public BMIView(Context context) {
        super(context);
        setMinimumHeight((int) (56 * context.getResources().getDisplayMetrics().density));
    }

    public void setBMIValue(double bmiValue) {
        this.bmiValue = bmiValue;
        invalidate();
    }

    public double getBMIValue() {
        return bmiValue;
    }

    public void setViewBackGroundColor(String color) {
        backgroundColor = Color.parseColor(color);
        invalidate();
    }

    public void setUnitTextColor(String color) {
        unitTextColor = Color.parseColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always the suggested minimum, the 56dp set in the constructor, whatever the
        // parent's height spec asks.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getSuggestedMinimumHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        float density = getResources().getDisplayMetrics().density;
        float width = getWidth();
        float barTop = 20 * density;
        float barBottom = barTop + 10 * density;
        for (int i = 0; i < COLORS.length; i++) {
            paint.setColor(COLORS[i]);
            canvas.drawRect(x(BANDS[i], width), barTop, x(BANDS[i + 1], width), barBottom, paint);
        }
        paint.setTextSize(11 * density);
        paint.setColor(unitTextColor);
        for (float band : BANDS) {
            canvas.drawText(String.valueOf(band), x(band, width), barBottom + 14 * density, paint);
        }
        // Zero or a negative value means no BMI yet, so no mark or number is drawn.
        if (bmiValue > 0) {
            // Clamping keeps the mark on the bar: a BMI of 45 is drawn at the right edge, though
            // the label above still reads 45.0.
            float mark = x((float) Math.max(MIN, Math.min(MAX, bmiValue)), width);
            paint.setColor(Color.DKGRAY);
            canvas.drawRect(mark - 1.5f * density, barTop - 8 * density, mark + 1.5f * density, barBottom, paint);
            canvas.drawText(String.format("%.1f", bmiValue), mark, barTop - 10 * density, paint);
        }
    }

    private float x(float value, float width) {
        // 15 maps to 0 and 40 to the full width; 27.5 lands at half the width.
        return (value - MIN) / (MAX - MIN) * width;
    }
}
