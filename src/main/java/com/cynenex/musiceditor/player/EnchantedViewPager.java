/*
 * Scales each page by its distance from the centre, using a page transformer that both
 * constructors install.
 */
package com.cynenex.musiceditor.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The player's album-art pager: the centred page is drawn at BIG_SCALE, its neighbours shrink
 * towards SMALL_SCALE.
 */
public class EnchantedViewPager extends ViewPager {

    public EnchantedViewPager(Context context) {
        // Delegates with null attributes, so the code-built pager gets the same transformer.
        this(context, null);
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // position is 0 for the centred page and ±1 one page away. It is clamped at 1, so
                // pages farther off keep BIG_SCALE − DIFF_SCALE, and position −0.5 gets BIG_SCALE
                // − DIFF_SCALE × 0.5.
                float scale = EnchantedPagerConstants.BIG_SCALE
                        - EnchantedPagerConstants.DIFF_SCALE * Math.min(1f, Math.abs(position));
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
    }
}
