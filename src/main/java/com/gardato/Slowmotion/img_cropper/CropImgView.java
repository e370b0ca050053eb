/*
 * Keeps a crop rectangle in the drawable's own units, so it does not depend on how the ImageView
 * scales the picture. Each touch is mapped back through the inverse of the image matrix.
 * ACTION_DOWN takes a corner within reach or the inside for a move. ACTION_MOVE then resizes or
 * offsets the rectangle inside the picture, never smaller than a tenth of its shorter side. onDraw
 * maps the rectangle forward to shade around it and outline it, and saveCropArea converts it into
 * bitmap pixels in VideoUtils' static fields.
 */
package com.gardato.Slowmotion.img_cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import unnamed.VideoUtils;

/**
 * An ImageView with a crop rectangle over its picture. Dragging inside the rectangle moves it,
 * dragging a corner resizes it; it stays on the picture. Its first rectangle is the whole picture.
 */
public class CropImgView extends ImageView {
    /**
     * Corner indices 0 to 3 come before these, so MOVE is 4 and NONE is -1 to stay clear of them.
     */
    private static final int NONE = -1, MOVE = 4;
    /** How near, in dp, a touch has to come to a corner to take it. */
    private static final float CORNER_REACH_DP = 24;

    /** The rectangle, in the drawable's units. */
    private final RectF crop = new RectF();
    /**
     * Translucent black laid over the picture outside the rectangle.
     */
    private final Paint shade = new Paint();
    private final Paint border = new Paint();
    /** The corner being dragged (0 top left, then clockwise), MOVE or NONE. */
    private int dragging = NONE;
    private float lastX, lastY;

    public CropImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(0x99000000);
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        // A 2 dp stroke converted to pixels, so the outline has the same physical width on any
        // density.
        border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The constructor of ImageView comes here before this class's fields are set.
        if (crop != null && drawable != null) {
            // A new drawable resets the rectangle to the whole picture.
            crop.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }

    /** Puts the rectangle into VideoUtils.cropX, cropY, cropWidth and cropHeight, in the bitmap's pixels. */
    public void saveCropArea() {
        Drawable drawable = getDrawable();
        // Needs a BitmapDrawable; any other drawable throws ClassCastException here.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The intrinsic size can differ from the bitmap size. For example, a 1000 px wide bitmap
        // with an intrinsic width of 500 gives fx 2, so a left edge at 100 becomes cropX 200.
        float fx = (float) bitmap.getWidth() / drawable.getIntrinsicWidth();
        float fy = (float) bitmap.getHeight() / drawable.getIntrinsicHeight();
        VideoUtils.cropX = (int) (crop.left * fx);
        VideoUtils.cropY = (int) (crop.top * fy);
        // H.264 takes even sizes only.
        VideoUtils.cropWidth = ((int) (crop.right * fx) - VideoUtils.cropX) / 2 * 2;
        // The height rounds the same way: a span of 315 pixels becomes 314, because the integer
        // division truncates before doubling.
        VideoUtils.cropHeight = ((int) (crop.bottom * fy) - VideoUtils.cropY) / 2 * 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return false;
        }
        // Event coordinates include the padding while the image matrix works inside it, so the
        // padding is subtracted before the inverse mapping.
        float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        Matrix toPicture = new Matrix();
        getImageMatrix().invert(toPicture);
        toPicture.mapPoints(point);
        float x = point[0], y = point[1];
        float width = drawable.getIntrinsicWidth(), height = drawable.getIntrinsicHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 24 dp in view pixels divided by the picture's X scale gives the reach in
                // drawable units; at density 2 and scale 0.5 it is 96 units.
                float reach = CORNER_REACH_DP * getResources().getDisplayMetrics().density
                        / toViewScale();
                float[] corners = {crop.left, crop.top, crop.right, crop.top, crop.right, crop.bottom,
                        crop.left, crop.bottom};
                // A touch inside starts a move, but a corner within reach wins, checked top left,
                // top right, bottom right, bottom left, with the first match taken.
                dragging = crop.contains(x, y) ? MOVE : NONE;
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(x - corners[2 * i]) <= reach && Math.abs(y - corners[2 * i + 1]) <= reach) {
                        dragging = i;
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The smallest side is a tenth of the picture's shorter side: 100 units for a
                // 1600x1000 picture.
                float min = Math.min(width, height) / 10;
                if (dragging == MOVE) {
                    // Deltas are clamped so no edge leaves the picture; with left at 5, the
                    // rectangle moves at most 5 units left.
                    crop.offset(clamp(x - lastX, -crop.left, width - crop.right),
                            clamp(y - lastY, -crop.top, height - crop.bottom));
                } else if (dragging != NONE) {
                    // Corners 0 and 3 own the left edge and 0 and 1 the top; the others move the
                    // right and bottom edges, each kept at least min from the opposite edge.
                    if (dragging == 0 || dragging == 3) {
                        crop.left = clamp(x, 0, crop.right - min);
                    } else {
                        crop.right = clamp(x, crop.left + min, width);
                    }
                    if (dragging == 0 || dragging == 1) {
                        crop.top = clamp(y, 0, crop.bottom - min);
                    } else {
                        crop.bottom = clamp(y, crop.top + min, height);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = NONE;
                break;
        }
        // Stored on every event, DOWN included, so the first MOVE delta is measured from the
        // touch-down point.
        lastX = x;
        lastY = y;
        // DOWN is consumed only when it hit the rectangle or a corner, so other touches reach the
        // parent; once DOWN is taken, the gesture's later events come here and are claimed.
        return dragging != NONE || event.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            return;
        }
        // Both rectangles go through the image matrix into view coordinates inside the padding,
        // and the canvas is then shifted by the padding.
        RectF picture = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        RectF box = new RectF(crop);
        getImageMatrix().mapRect(picture);
        getImageMatrix().mapRect(box);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // Four strips shade the picture above, below, left and right of the rectangle, leaving the
        // view outside the picture untouched.
        canvas.drawRect(picture.left, picture.top, picture.right, box.top, shade);
        canvas.drawRect(picture.left, box.bottom, picture.right, picture.bottom, shade);
        canvas.drawRect(picture.left, box.top, box.left, box.bottom, shade);
        canvas.drawRect(box.right, box.top, picture.right, box.bottom, shade);
        canvas.drawRect(box, border);
        canvas.restore();
    }

    private float toViewScale() {
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        // Only the X scale is read; the reach uses it for both axes.
        return values[Matrix.MSCALE_X];
    }

    private static float clamp(float value, float low, float high) {
        return Math.max(low, Math.min(value, high));
    }
}
