/* Stand-in for MPAndroidChart (com.github.mikephil.charting, a customised 2.0.x build), which no
 * Maven registry here serves: only the members the chart fragments call, keeping what they hand it. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisLimitLine;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.ChartScrollListener;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain bars and lines over one x slot per label, a window of visibleRange slots wide that a drag
 * moves; dragging past either end tells the scroll listener.
 */
public class CombinedChart extends View {
    public enum DrawOrder {BAR, BUBBLE, LINE, CANDLE, SCATTER}

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private volatile CombinedData data;
    private String noDataText = "";
    private float textSize = 24f;
    private ChartScrollListener scrollListener;
    private ChartTouchListener touchListener;
    private int scrollToValue;
    private float visibleRange = 30f;
    private float lowestVisibleX;
    private float lastTouchX;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CombinedChart(Context context) {
        super(context);
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public Transformer a(YAxis.AxisDependency dependency) {
        return new Transformer(this);
    }

    public void setData(CombinedData data) {
        this.data = data;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    /**
     * Ignored in this stub, so tapping an entry shows no pop-up; MPAndroidChart draws the marker
     * view over a highlighted entry.
     */
    public void setMarkerView(MarkerView markerView) {
    }

    /**
     * Ignored here, so no grid background is ever filled, unlike MPAndroidChart, which fills the
     * area behind the data with the grid background colour when this is on.
     */
    public void setDrawGridBackground(boolean draw) {
    }

    public void setGridBackgroundColor(int color) {
    }

    public void setHighlightIndicatorEnabled(boolean enabled) {
    }

    /**
     * This and setScaleEnabled are ignored: this stub never zooms, while MPAndroidChart zooms on
     * double tap and on pinch when they are enabled.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * Ignored, so no description text appears; MPAndroidChart draws the description at the chart's
     * bottom right.
     */
    public void setDescription(String description) {
    }

    public void setClearHighlightWhenDrag(boolean clear) {
    }

    public void setDrawScrollXHighlightLine(boolean draw) {
    }

    /**
     * Ignored: onDraw always draws bars before lines, whereas MPAndroidChart draws the combined
     * chart's data types in the order given here.
     */
    public void setDrawOrder(DrawOrder[] order) {
    }

    public void setOnChartScrollListener(ChartScrollListener listener) {
        scrollListener = listener;
    }

    public ChartScrollListener getOnChartScrollListener() {
        return scrollListener;
    }

    public void setOnTouchStatusChangeListener(ChartTouchListener listener) {
        touchListener = listener;
    }

    public void setScrollToValue(int value) {
        scrollToValue = value;
    }

    public int getScrollToValue() {
        return scrollToValue;
    }

    public void setVisibleXRange(float range) {
        visibleRange = Math.max(1f, range);
    }

    public float getLowestVisibleX() {
        return lowestVisibleX;
    }

    public int getLowestVisibleXIndex() {
        return (int) Math.ceil(lowestVisibleX);
    }

    public float getPixelsPerX() {
        return Math.max(1, getWidth()) / visibleRange;
    }

    /** Moves the window so that x is its first slot. */
    public void a(float x) {
        lowestVisibleX = Math.max(0f, Math.min(x, lastX()));
        postInvalidate();
    }

    /** Redraws after the axis changed. */
    public void v() {
        postInvalidate();
    }

    private float lastX() {
        CombinedData d = data;
        return d == null ? 0f : Math.max(0f, d.xVals.size() - visibleRange);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                if (touchListener != null) {
                    touchListener.a();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = lowestVisibleX - (event.getX() - lastTouchX) / getPixelsPerX();
                lastTouchX = event.getX();
                if (x < 0f && lowestVisibleX <= 0f && scrollListener != null) {
                    scrollListener.a();
                } else if (x > lastX() && lowestVisibleX >= lastX() && scrollListener != null) {
                    scrollListener.b();
                } else {
                    a(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchListener != null) {
                    touchListener.b();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CombinedData d = data;
        paint.setTextSize(textSize);
        if (d == null) {
            paint.setColor(Color.GRAY);
            // Drawn from near the left edge at mid-height, where MPAndroidChart centres the
            // no-data text in the view.
            canvas.drawText(noDataText, 10, getHeight() / 2f, paint);
            return;
        }
        float labelHeight = textSize * 2.5f;
        float top = textSize * 1.5f;
        float bottom = getHeight() - labelHeight;
        float min = axisLeft.min;
        float max = axisLeft.max;
        if (Float.isNaN(min) || Float.isNaN(max) || max <= min) {
            min = 0;
            max = 1;
            for (Entry e : entries(d)) {
                max = Math.max(max, e.val);
            }
        }
        float slot = getPixelsPerX();
        if (d.barData != null) {
            for (BarDataSet set : d.barData.sets) {
                float half = slot * (100f - set.spacePercent) / 200f;
                for (int i = 0; i < set.entries.size(); i++) {
                    Entry e = set.entries.get(i);
                    float cx = (e.xIndex - lowestVisibleX + 0.5f) * slot;
                    paint.setColor(set.colorAt(i));
                    canvas.drawRect(cx - half, y(e.val, min, max, top, bottom), cx + half, bottom, paint);
                    drawValue(canvas, set.drawValues, set, e, cx, min, max, top, bottom);
                }
            }
        }
        if (d.lineData != null) {
            for (LineDataSet set : d.lineData.sets) {
                Path path = new Path();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(set.lineWidth);
                paint.setColor(set.colorAt(0));
                for (int i = 0; i < set.entries.size(); i++) {
                    Entry e = set.entries.get(i);
                    float cx = (e.xIndex - lowestVisibleX + 0.5f) * slot;
                    float cy = y(e.val, min, max, top, bottom);
                    if (i == 0) {
                        path.moveTo(cx, cy);
                    } else {
                        path.lineTo(cx, cy);
                    }
                }
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.FILL);
                for (Entry e : set.entries) {
                    float cx = (e.xIndex - lowestVisibleX + 0.5f) * slot;
                    canvas.drawCircle(cx, y(e.val, min, max, top, bottom), set.circleSize, paint);
                    drawValue(canvas, set.drawValues, set, e, cx, min, max, top, bottom);
                }
            }
        }
        for (LimitLine line : axisLeft.limitLines) {
            paint.setColor(line.color);
            float ly = y(line.value, min, max, top, bottom);
            canvas.drawLine(0, ly, getWidth(), ly, paint);
        }
        // Only every step-th label, so that the widest one and a gap fit in each drawn label's room.
        float widest = 0;
        for (String label : d.xVals) {
            widest = Math.max(widest, paint.measureText(label));
        }
        int step = Math.max(1, (int) Math.ceil((widest + textSize / 2) / slot));
        for (int i = getLowestVisibleXIndex(); i < d.xVals.size() && i < lowestVisibleX + visibleRange; i++) {
            if (i % step != 0) {
                continue;
            }
            float cx = (i - lowestVisibleX + 0.5f) * slot;
            paint.setColor(i == xAxis.todayIndex ? xAxis.todayColor : xAxis.textColor);
            canvas.drawText(d.xVals.get(i), cx - paint.measureText(d.xVals.get(i)) / 2, bottom + textSize * 1.2f, paint);
        }
        for (AxisLimitLine label : xAxis.labels) {
            paint.setColor(label.color);
            canvas.drawText(label.label, (label.index - lowestVisibleX) * slot, bottom + textSize * 2.4f, paint);
        }
    }

    private void drawValue(Canvas canvas, boolean draw, com.github.mikephil.charting.data.DataSet<?> set, Entry e,
                           float cx, float min, float max, float top, float bottom) {
        if (draw && set.formatter != null) {
            paint.setColor(Color.DKGRAY);
            canvas.drawText(set.formatter.a(e.val), cx - textSize / 2, y(e.val, min, max, top, bottom) - 4, paint);
        }
    }

    private float y(float value, float min, float max, float top, float bottom) {
        return bottom - (value - min) / (max - min) * (bottom - top);
    }

    private List<Entry> entries(CombinedData d) {
        List<Entry> all = new ArrayList<>();
        if (d.barData != null) {
            for (BarDataSet set : d.barData.sets) {
                all.addAll(set.entries);
            }
        }
        if (d.lineData != null) {
            for (LineDataSet set : d.lineData.sets) {
                all.addAll(set.entries);
            }
        }
        return all;
    }
}
