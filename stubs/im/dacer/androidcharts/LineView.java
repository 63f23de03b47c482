/*
 * Stand-in for the LineView of the androidcharts library, which no reachable registry serves: only
 * the members this app calls. It draws one line per series in its colour, scaled to the largest
 * value, with the bottom labels under it; dots and popups are stored, not drawn.
 */
package im.dacer.androidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Keeps the labels, series and colours the app hands it, returns the series list as it was set for
 * tests to read, and paints one simple line per series.
 */
public class LineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<String> bottomTextList = new ArrayList<>();
    private ArrayList<ArrayList<Float>> dataLists = new ArrayList<>();
    private int[] colorArray = new int[]{Color.BLACK};
    private boolean drawDotLine;
    private int showPopupType;

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setBottomTextList(ArrayList<String> bottomTextList) {
        this.bottomTextList = bottomTextList;
        invalidate();
    }

    public void setColorArray(int[] colorArray) {
        this.colorArray = colorArray;
    }

    public void setDrawDotLine(boolean drawDotLine) {
        this.drawDotLine = drawDotLine;
    }

    public void setShowPopup(int popupType) {
        this.showPopupType = popupType;
    }

    public void setFloatDataList(ArrayList<ArrayList<Float>> dataLists) {
        this.dataLists = dataLists;
        invalidate();
    }

    public ArrayList<ArrayList<Float>> getDataLists() {
        return dataLists;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = bottomTextList.size();
        float bottom = getHeight() - paint.getTextSize() * 1.5f;
        float step = getWidth() / (float) Math.max(count, 1);
        float max = 1;
        for (ArrayList<Float> list : dataLists) {
            for (Float value : list) {
                max = Math.max(max, value);
            }
        }
        paint.setColor(Color.GRAY);
        for (int i = 0; i < count; i++) {
            canvas.drawText(bottomTextList.get(i), i * step, getHeight() - paint.descent(), paint);
        }
        for (int s = 0; s < dataLists.size(); s++) {
            paint.setColor(colorArray[s % colorArray.length]);
            ArrayList<Float> list = dataLists.get(s);
            for (int i = 0; i < list.size(); i++) {
                float x = i * step + step / 2;
                float y = bottom - list.get(i) / max * bottom;
                canvas.drawCircle(x, y, 6, paint);
                if (i > 0) {
                    canvas.drawLine(x - step, bottom - list.get(i - 1) / max * bottom, x, y, paint);
                }
            }
        }
    }
}
