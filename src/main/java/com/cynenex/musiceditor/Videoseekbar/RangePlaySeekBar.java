package com.cynenex.musiceditor.Videoseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Lies over a RangeSeekBar of the same span and shows the part already played: from the selected
 * min value to the selected max value (the playing position), with a marker at the position.
 */
public class RangePlaySeekBar<T extends Number> extends RangeSeekBar<T> {

    public RangePlaySeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(absoluteMinValue, absoluteMaxValue, context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(4 * density);
        paint.setColor(Color.rgb(0x2e, 0x9e, 0xd8));
        canvas.drawLine(toX(normalizedMin), y, toX(normalizedMax), y, paint);
        canvas.drawCircle(toX(normalizedMax), y, thumbRadius() / 2, paint);
    }
}
