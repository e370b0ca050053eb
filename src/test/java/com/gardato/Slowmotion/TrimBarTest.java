/*
 * Checks the trim bar's thumb dragging: how time maps to x, how reported ranges follow a drag, how
 * thumbs are kept inside the bar and at least a gap apart, and how a touch far from both thumbs is
 * ignored.
 */
package com.gardato.Slowmotion;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.gardato.Slowmotion.view.TrimVideoImgview;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The thumbs of the trim bar: 1000 px wide over 10 s, a gap of 1 s.
 */
public class TrimBarTest extends AppTestBase {
    private TrimVideoImgview bar;
    /**
     * -1 means the listener has not been called yet.
     */
    private int reportedStart = -1, reportedEnd = -1;

    @Before
    public void makeBar() {
        bar = new TrimVideoImgview(RuntimeEnvironment.getApplication(), null);
        // Layout comes before the timeToX calls, so x uses the 1000 px width. With duration 10000,
        // a time of 2500 ms gives 2500*1000/10000 = 250.
        bar.layout(0, 0, 1000, 48);
        bar.duration = 10000;
        bar.minGap = 1000;
        // The 1000 ms gap works out to 100 px.
        bar.minGapX = bar.timeToX(1000);
        bar.endThumbX = bar.timeToX(10000);
        bar.rangeListener = new TrimVideoImgview.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(int startMs, int endMs) {
                reportedStart = startMs;
                reportedEnd = endMs;
            }
        };
    }

    /**
     * Each drag is one down, one move and one up at y 10, which lies inside the 48 px height.
     */
    private void drag(float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void xMapsToTimeAndMovesAreReported() {
        assertEquals(250f, bar.timeToX(2500), 0.01);
        drag(0, 250);
        assertEquals(2500, bar.startPosition);
        assertEquals(2500, reportedStart);
        assertEquals(10000, reportedEnd);
    }

    @Test
    public void thumbsStayOnTheBarAndAGapApart() {
        drag(1000, 1200);
        assertEquals(1000f, bar.endThumbX, 0.01);
        drag(0, -50);
        assertEquals(0f, bar.startThumbX, 0.01);

        // The start thumb goes to 600 (6000 ms). The end thumb is then pulled to 300 but stops at
        // 600+100 = 700, which is 7000 ms.
        drag(0, 600);
        drag(1000, 300);
        assertEquals(700f, bar.endThumbX, 0.01);
        assertEquals(6000, reportedStart);
        assertEquals(7000, reportedEnd);
        // The start thumb cannot pass 700-100 = 600, so a drag to 900 leaves it at 600.
        drag(600, 900);
        assertEquals(600f, bar.startThumbX, 0.01);
    }

    @Test
    public void aTouchFarFromBothThumbsTakesNeither() {
        // x 500 is far from both thumbs at 0 and 1000, so nothing moves and the listener is never
        // called.
        drag(500, 100);
        assertEquals(0f, bar.startThumbX, 0.01);
        assertEquals(1000f, bar.endThumbX, 0.01);
        assertEquals(-1, reportedStart);
    }
}
