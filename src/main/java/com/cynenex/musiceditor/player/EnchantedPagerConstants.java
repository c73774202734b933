/*
 * Holds float scale constants: two page scales and their precomputed difference.
 */
package com.cynenex.musiceditor.player;

public class EnchantedPagerConstants {

    // BIG_SCALE - SMALL_SCALE
    public static final float DIFF_SCALE = 0.099999964f;
    public static final float SMALL_SCALE = 0.80f;
    public static final float BIG_SCALE = 0.90f;
}
