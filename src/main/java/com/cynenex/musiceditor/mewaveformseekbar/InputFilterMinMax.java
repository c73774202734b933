package com.cynenex.musiceditor.mewaveformseekbar;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a field hold only a whole number from min to max (or nothing): an edit that would leave
 * anything else is refused.
 */
public class InputFilterMinMax implements InputFilter {
    private final int min, max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.length() == 0) {
            return null;
        }
        if (result.matches("[0-9]{1,9}")) {
            int value = Integer.parseInt(result);
            if (value >= min && value <= max) {
                return null;
            }
        }
        return "";
    }
}
