/*
 * Draws a countdown dial of fixed pixel size: a faint track arc with two end dots, a progress arc
 * and knob that follow elapsed time, and an optional number in the middle. setSpeed fixes degrees
 * per millisecond and setCountdownSeconds moves the start time back. Each onDraw paints with the
 * current angle and then recomputes it for the next frame. Nothing here calls invalidate, so
 * redraws must be triggered from outside.
 */
package com.cylalor.thirtydaylib.views.CountDownView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.cylalor.thirtydaylib.utils.ThirtyDayUtils;
import com.cylalor.thirtydaylib.utils.TypefaceManager;

/**
 * 倒计时圆环
 */
public class CountDownProgressView extends CountDownBaseView {

    private Paint paint = null;
    private String countText = "";

    private boolean showText = true;
    private int direction = 0;

    /**
     * Time origin: the angle is the milliseconds since it, times degreesPerMs, negated.
     */
    private long startTime;
    private float degreesPerMs;
    /**
     * Stays negative while running and grows in magnitude; it keeps its last value once running is
     * false.
     */
    private float angle;

    private float padding;
    private float inset;
    private float density;
    private int size;

    private Context context;
    private int progressColor;

    private CountSource countListener;

    public CountDownProgressView(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets paint, size, density and context, which onDraw and onMeasure rely
     * on; inset is the dot and knob orbit's distance from the edge.
     */
    public CountDownProgressView(Context context, int size, int progressColor) {
        this(context);
        this.context = context;
        this.size = size;
        density = context.getResources().getDisplayMetrics().density;
        inset = 5.0f * density;
        padding = 4.0f * density;
        this.progressColor = progressColor;
        paint = new Paint();
        paint.setColor(this.progressColor);
        paint.setAntiAlias(true);
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    @Override
    public void setProgressDirection(int level) {
        this.direction = level;
    }

    @Override
    public void setCountChangeListener(CountSource countListener) {
        this.countListener = countListener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDial(canvas);

    }


    private void drawDial(Canvas canvas) {
        // The track starts 4 degrees clockwise of the top and sweeps 352 degrees, ending 4 degrees
        // before it, so an 8-degree gap straddles the top.
        float angle1 = -86;

        paint.setStrokeWidth(2 * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#4Dffffff"));
        canvas.drawArc(
                new RectF(padding * 1.2f, padding * 1.2f, size - padding * 1.2f, size - padding * 1.2f),
                angle1, 356 - 4, false, paint);

        // -4 degrees in radians
        double startAngle = -0.06981317007977318;
        paint.setStyle(Paint.Style.FILL);
        // Dots use x = centre + r·sin and y = centre − r·cos, so these angles run clockwise from
        // the top; -4 degrees puts this dot just left of the top, at the track's end.
        canvas.drawCircle((float) (size / 2 + (size / 2 - inset) * Math.sin(startAngle)),
                (float) (size / 2 - (size / 2 - inset) * Math.cos(startAngle)), 1 * density, paint);

        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.STROKE);
        // Starts 4 degrees past the top with sweep -(angle + 9); with speed 30 s and 10 s elapsed,
        // angle is -120 and the arc covers 111 degrees clockwise.
        canvas.drawArc(new RectF(
                        padding * 1.2f,
                        padding * 1.2f,
                        size - padding * 1.2f,
                        size - padding * 1.2f),
                274, -(angle + 9), false, paint);

        // 364 degrees in radians
        startAngle = 6.3529984772593595;
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle((float) (size / 2 + (size / 2 - inset) * Math.sin(startAngle)),
                (float) (size / 2 - (size / 2 - inset) * Math.cos(startAngle)), 1 * density, paint);

        paint.setStrokeWidth(0);
        // The knob sits at 356 − angle clockwise from the top; for angle -120 that is 476, i.e.
        // 116 degrees, the far end of the progress arc.
        startAngle = (356f - angle) * Math.PI / 180.0;
        canvas.drawCircle((float) (size / 2 + (size / 2 - inset) * Math.sin(startAngle)),
                (float) (size / 2 - (size / 2 - inset) * Math.cos(startAngle)), ThirtyDayUtils.dpToPx(context, 5.5f), paint);

        // Without a source, the previous countText is drawn again, empty until a source supplies
        // one.
        if (showText) {
            if (countListener != null) {
                this.countText = String.valueOf(countListener.getCount());
            }
            paint.setColor(Color.parseColor("#ffffff"));
            paint.setTypeface(Typeface.create(TypefaceManager.getInstance().getCondensed(), Typeface.BOLD));
            paint.setTextSize(ThirtyDayUtils.dpToPx(context, 60f));//设置文字大小
            paint.setTextAlign(Paint.Align.CENTER);
            float textWidth = paint.measureText(countText);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting the midpoint of the top and bottom metrics centres the glyphs vertically
            // on the view centre.
            canvas.drawText(countText, size / 2f,
                    size / 2f - (fm.top + fm.bottom) / 2, paint);
            // The smaller quote mark sits against the number's right edge, measured at the full
            // size, with its baseline on the centre line.
            paint.setTextSize(paint.getTextSize() * 0.7f);
            canvas.drawText("\"", (size / 2f + textWidth / 2), size / 2f, paint);
        }
        // Recomputing after painting means each frame shows the angle from the end of the previous
        // draw.
        updateAngle();
    }

    private void updateAngle() {
        if (running) {
            angle = -(System.currentTimeMillis() - startTime) * degreesPerMs;
        }
    }

    @Override
    public void setCountdownSeconds(int seconds) {
        // Backdating the start by seconds counts them as already elapsed; with speed 30 s, seconds
        // 5 gives angle -60 at once. setSpeed must come first or degreesPerMs is still 0.
        startTime = System.currentTimeMillis() - seconds * 1000L;
        updateAngle();
    }

    @Override
    public void setSpeed(int seconds) {
        // One full turn per given seconds: 30 gives 360 / 30000 = 0.012 degrees per ms.
        degreesPerMs = (360f / (seconds * 1000));
    }

}
