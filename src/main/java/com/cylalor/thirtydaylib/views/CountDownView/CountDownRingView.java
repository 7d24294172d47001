/*
 * Draws a fixed-size countdown ring: a red arc that starts at the top and grows with elapsed time,
 * and the current count centred inside it. setSpeed sets degrees per millisecond, and
 * setCountdownSeconds backdates the start. Each onDraw paints the stored angle before recomputing
 * it. Redraws must be triggered from outside.
 */
package com.cylalor.thirtydaylib.views.CountDownView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.cylalor.thirtydaylib.R;

/**
 * 倒计时圆环
 */
public class CountDownRingView extends CountDownBaseView {

    private Paint paint = null;
    private String countText = "";
    private int lastCount = Integer.MAX_VALUE;
    private int count = 0;

    private long startTime;
    private float degreesPerMs;
    private float angle;

    private float padding;
    private float inset;
    private float density;
    private int size;

    private Context context;
    /**
     * Holds a color resource id, not a color value; onDraw resolves it through getResources on
     * every draw, so setTextColor expects an id too.
     */
    private int textColor = R.color.td_white;
    private RectF arcRect;
    private int ringColor;

    private CountSource countListener;

    public CountDownRingView(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets up paint, density and the arc bounds; the arc rectangle is built
     * once because size is fixed here.
     */
    public CountDownRingView(Context context, int size) {
        this(context);
        this.context = context;
        this.size = size;
        density = context.getResources().getDisplayMetrics().density;
        inset = 5.0f * density;
        padding = 4.0f * density;
        ringColor = context.getResources().getColor(R.color.td_red);
        paint = new Paint();
        paint.setColor(ringColor);
        paint.setAntiAlias(true);
        arcRect = new RectF(padding * 1.2f, padding * 1.2f, size - padding * 1.2f, size - padding * 1.2f);
    }



    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public void setCountChangeListener(CountSource countListener) {
        this.countListener = countListener;
    }

    @Override
    public void setProgressDirection(int level) {

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStrokeWidth(4 * density);
        paint.setColor(ringColor);
        paint.setStyle(Paint.Style.STROKE);
        // Starts at the top with sweep -(angle + 1); with speed 60 s and 15 s elapsed, angle is
        // -90 and the ring covers 89 degrees clockwise.
        canvas.drawArc(arcRect, 270, -(angle + 1), false, paint);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        // Without a source, the last countText, initially empty, is redrawn.
        if (countListener != null) {
            count = countListener.getCount();
            countText = String.valueOf(count);
        }
        paint.setTextSize(50 * density);//设置文字大小
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(getResources().getColor(getTextColor()));
        paint.measureText(countText);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Offsetting by the midpoint of the top and bottom metrics centres the text vertically.
        canvas.drawText(countText, size / 2f,
                size / 2f - (fm.top + fm.bottom) / 2, paint);
        updateAngle();
        lastCount = count;
    }


    private void updateAngle() {
        if (running) {
            angle = -(System.currentTimeMillis() - startTime) * degreesPerMs;
        }
    }

    @Override
    public void setCountdownSeconds(int seconds) {
        // Backdating the start by seconds counts them as already elapsed; setSpeed must come first
        // or degreesPerMs is still 0 and the ring stays empty.
        startTime = System.currentTimeMillis() - seconds * 1000L;
        updateAngle();
    }

    @Override
    public void setSpeed(int seconds) {
        degreesPerMs = (360f / (seconds * 1000));
    }

}
