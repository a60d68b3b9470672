// Stand-in for the old MPAndroidChart library's LineChart (com.github.mikephil.charting), which no
// registry serves: a view that draws one polyline per data set in its colour, with the x labels
// along the bottom. Touch, highlight and description settings are only stored.
package com.github.mikephil.charting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class LineChart extends View {

    private ChartData data;
    private ColorTemplate colorTemplate;
    private int offsetLeft, offsetTop, offsetRight, offsetBottom;
    private float lineWidth = 1f;
    private float circleSize = 4f;
    private float highlightLineWidth;
    private String unit = "";
    private boolean drawFilled;
    private boolean drawUnitsInChart;
    private boolean drawYValues;
    private boolean touchEnabled = true;
    private boolean highlightEnabled = true;
    private String description = "";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(ChartData data) {
        this.data = data;
    }

    public ChartData getData() {
        return data;
    }

    public void setColorTemplate(ColorTemplate colorTemplate) {
        this.colorTemplate = colorTemplate;
    }

    public void setGraphOffsets(int left, int top, int right, int bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setCircleSize(float size) {
        circleSize = size;
    }

    public void setHighlightLineWidth(float width) {
        highlightLineWidth = width;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setDrawUnitsInChart(boolean enabled) {
        drawUnitsInChart = enabled;
    }

    public void setDrawYValues(boolean enabled) {
        drawYValues = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data or no data sets this stub leaves the view blank, unlike MPAndroidChart,
        // which draws a "no data" message in the chart area.
        if (data == null || data.getDataSetCount() == 0) {
            return;
        }
        List<String> xVals = data.getXVals();
        float left = offsetLeft;
        float right = getWidth() - offsetRight;
        float top = offsetTop;
        float bottom = getHeight() - offsetBottom;

        float min = 0f;
        float max = 0f;
        for (DataSet set : data.getDataSets()) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        float range = max > min ? max - min : 1f;
        float step = xVals.size() > 1 ? (right - left) / (xVals.size() - 1) : 0f;

        // Only the x labels, the lines, the point circles and the optional value labels are drawn
        // here; unlike MPAndroidChart, this stub draws no y-axis labels and no grid lines.
        for (int i = 0; i < xVals.size(); i++) {
            canvas.drawText(xVals.get(i), left + i * step, getHeight() - textPaint.descent(), textPaint);
        }

        for (DataSet set : data.getDataSets()) {
            int color = colorTemplate.getColor(set.getType());
            Path line = new Path();
            Path fill = new Path();
            List<Entry> entries = set.getYVals();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = left + e.getXIndex() * step;
                float y = bottom - (e.getVal() - min) / range * (bottom - top);
                if (i == 0) {
                    line.moveTo(x, y);
                    fill.moveTo(x, bottom);
                } else {
                    line.lineTo(x, y);
                }
                fill.lineTo(x, y);
                if (i == entries.size() - 1) {
                    fill.lineTo(x, bottom);
                    fill.close();
                }
            }
            if (drawFilled) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color);
                paint.setAlpha(50);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color);
            paint.setStrokeWidth(lineWidth);
            canvas.drawPath(line, paint);

            paint.setStyle(Paint.Style.FILL);
            for (Entry e : entries) {
                float x = left + e.getXIndex() * step;
                float y = bottom - (e.getVal() - min) / range * (bottom - top);
                canvas.drawCircle(x, y, circleSize / 2f, paint);
                if (drawYValues) {
                    String label = String.valueOf(Math.round(e.getVal()));
                    if (drawUnitsInChart) {
                        label = label + " " + unit;
                    }
                    canvas.drawText(label, x, y - circleSize, textPaint);
                }
            }
        }
    }
}
