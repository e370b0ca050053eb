package com.gardato.Slowmotion.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar across the video's duration with a start thumb and an end thumb that the user drags. The
 * thumbs stay on the bar and at least minGapX apart; each move reports the range in ms.
 */
public class TrimVideoImgview extends View {
    public interface OnRangeChangedListener {
        void onRangeChanged(int startMs, int endMs);
    }

    private static final int NONE = 0, START = 1, END = 2;
    /** How near, in dp, a touch has to come to a thumb to take it. */
    private static final float THUMB_REACH_DP = 32;

    /** The video's length, in ms. */
    public int duration;
    /** The chosen range, in ms, as updatePositions works it out from the thumbs. */
    public int startPosition, endPosition;
    /** The shortest range: minGap in ms, minGapX on the bar. */
    public int minGap;
    public float minGapX;
    public float startThumbX, endThumbX;
    /** Where the playing position is drawn while playing. */
    public float cursorX;
    public boolean playing;
    public OnRangeChangedListener rangeListener;

    private int dragging = NONE;
    private final Paint paint = new Paint();

    public TrimVideoImgview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The x on the bar of a time in ms. */
    public float timeToX(int ms) {
        return duration <= 0 ? 0 : (float) ms * getWidth() / duration;
    }

    private int xToTime(float x) {
        return getWidth() <= 0 ? 0 : Math.round(x * duration / getWidth());
    }

    /** Works out startPosition and endPosition from the thumbs and reports them. */
    public void updatePositions() {
        startPosition = xToTime(startThumbX);
        endPosition = xToTime(endThumbX);
        if (rangeListener != null) {
            rangeListener.onRangeChanged(startPosition, endPosition);
        }
        invalidate();
    }

    /** false ends the drag of a thumb. */
    public void setEditing(boolean editing) {
        if (!editing) {
            dragging = NONE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float reach = THUMB_REACH_DP * getResources().getDisplayMetrics().density;
                float toStart = Math.abs(x - startThumbX), toEnd = Math.abs(x - endThumbX);
                if (Math.min(toStart, toEnd) > reach) {
                    return false;
                }
                // Between two thumbs that touch, the side of the touch tells which one it takes.
                dragging = toStart < toEnd || (toStart == toEnd && x < startThumbX) ? START : END;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == START) {
                    startThumbX = Math.max(0, Math.min(x, endThumbX - minGapX));
                } else if (dragging == END) {
                    endThumbX = Math.min(getWidth(), Math.max(x, startThumbX + minGapX));
                } else {
                    return false;
                }
                updatePositions();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setEditing(false);
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float middle = getHeight() / 2f, thumb = 6 * density;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, middle - 2 * density, getWidth(), middle + 2 * density, paint);
        paint.setColor(0xFF1E88E5);
        canvas.drawRect(startThumbX, middle - 4 * density, endThumbX, middle + 4 * density, paint);
        // The start thumb stands right of its x, the end thumb left of it, so both stay in view.
        canvas.drawRect(startThumbX, 0, startThumbX + thumb, getHeight(), paint);
        canvas.drawRect(endThumbX - thumb, 0, endThumbX, getHeight(), paint);
        if (playing) {
            paint.setColor(Color.RED);
            canvas.drawRect(cursorX - density, 0, cursorX + density, getHeight(), paint);
        }
    }
}
