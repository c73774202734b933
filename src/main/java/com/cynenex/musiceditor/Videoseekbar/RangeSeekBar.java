/*
 * Draws a gray track, a colored part between two thumbs and the thumbs themselves, keeping each
 * thumb as a fraction 0..1 of the value span. The setters clamp a value into that fraction. The
 * getters turn it back into the Number type of the absolute minimum. A press picks the nearer
 * thumb, and move and up then shift it without passing the other thumb, reporting each step to the
 * listener.
 */
package com.cynenex.musiceditor.Videoseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over [min, max] with two thumbs that the user drags to choose a part. The setters move
 * the thumbs without telling the listener; a drag tells it.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue, boolean isFromUser);
    }

    private static final int NONE = 0, MIN_THUMB = 1, MAX_THUMB = 2;

    private final T absoluteMinValue, absoluteMaxValue;
    /**
     * The bounds are kept as doubles so every Number type goes through one formula.
     */
    private final double absMin, absMax;
    // The thumbs' places as fractions of the bar, 0..1.
    double normalizedMin = 0d, normalizedMax = 1d;
    /**
     * Package-visible so RangePlaySeekBar draws with the same paint, density and helpers.
     */
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float density;
    /**
     * The thumb moved by the current gesture. It is NONE between gestures, so a move with no press
     * before it changes nothing.
     */
    private int pressedThumb = NONE;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        this.absMin = absoluteMinValue.doubleValue();
        this.absMax = absoluteMaxValue.doubleValue();
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return valueOf(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return valueOf(normalizedMax);
    }

    public void setSelectedMinValue(T value) {
        normalizedMin = normalized(value);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = normalized(value);
        invalidate();
    }

    private double normalized(T value) {
        // A zero-width span has no fraction, so every value maps to the start instead of dividing
        // by zero.
        if (absMax == absMin) {
            return 0d;
        }
        // Example: for span 0..200, a value of 50 gives 0.25, and values below 0 or above 200
        // clamp to 0 or 1.
        return Math.max(0d, Math.min(1d, (value.doubleValue() - absMin) / (absMax - absMin)));
    }

    @SuppressWarnings("unchecked")
    private T valueOf(double normalized) {
        // Integer, Long, Short and Byte round to the nearest value: span 0..200 at fraction 0.333
        // gives 66.6 and returns 67. Any other type keeps the double.
        double v = absMin + normalized * (absMax - absMin);
        Number n;
        if (absoluteMinValue instanceof Integer) {
            n = (int) Math.round(v);
        } else if (absoluteMinValue instanceof Long) {
            n = Math.round(v);
        } else if (absoluteMinValue instanceof Float) {
            n = (float) v;
        } else if (absoluteMinValue instanceof Short) {
            n = (short) Math.round(v);
        } else if (absoluteMinValue instanceof Byte) {
            n = (byte) Math.round(v);
        } else {
            n = v;
        }
        return (T) n;
    }

    float thumbRadius() {
        return 10 * density;
    }

    /**
     * Both ends are inset by one thumb radius so thumbs at 0 and 1 are drawn whole: width 300 and
     * radius 20 give x 20 at 0 and x 280 at 1.
     */
    float toX(double normalized) {
        float pad = thumbRadius();
        return (float) (pad + normalized * (getWidth() - 2 * pad));
    }

    /**
     * Does the reverse of toX, clamped to 0..1. Before layout, or when the view is narrower than
     * two radii, it returns 0.
     */
    private double toNormalized(float x) {
        float pad = thumbRadius();
        float w = getWidth() - 2 * pad;
        if (w <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (x - pad) / w));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit the bar takes 200 px. The height asked for is three thumb radii,
        // which resolveSize fits to the parent's spec.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? 200 : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize((int) (3 * thumbRadius()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(4 * density);
        paint.setColor(Color.GRAY);
        canvas.drawLine(toX(0), y, toX(1), y, paint);
        paint.setColor(Color.rgb(0xff, 0x7b, 0x43));
        canvas.drawLine(toX(normalizedMin), y, toX(normalizedMax), y, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(toX(normalizedMin), y, thumbRadius(), paint);
        canvas.drawCircle(toX(normalizedMax), y, thumbRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar does not consume touches.
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb follows the finger; on a tie the one on the free side.
                float toMin = Math.abs(x - toX(normalizedMin));
                float toMax = Math.abs(x - toX(normalizedMax));
                // Example: when both thumbs share one x, a touch left of them takes the min thumb
                // so it can move left; any other tie takes the max thumb.
                pressedThumb = toMin < toMax || (toMin == toMax && x < toX(normalizedMin)) ? MIN_THUMB : MAX_THUMB;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Consuming the press is what brings the later move and up events to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (pressedThumb == MIN_THUMB) {
                    // Each thumb is clamped at the other, so normalizedMin never exceeds
                    // normalizedMax.
                    normalizedMin = Math.min(toNormalized(x), normalizedMax);
                } else if (pressedThumb == MAX_THUMB) {
                    normalizedMax = Math.max(toNormalized(x), normalizedMin);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    pressedThumb = NONE;
                }
                invalidate();
                if (listener != null) {
                    // Sent on every move and on release, with values already rounded to T.
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), true);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the gesture without moving a thumb or calling the listener.
                pressedThumb = NONE;
                return true;
            default:
                return true;
        }
    }
}
