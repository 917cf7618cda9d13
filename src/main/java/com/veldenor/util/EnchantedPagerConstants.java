/*
 * Page scale bounds for a pager; DIFF_SCALE is the gap between full and reduced size, about 0.1.
 */
package com.veldenor.util;

/**
 * Enchanted Viewpager constants
 */
public class EnchantedPagerConstants {
    public static final float BIG_SCALE = 1.0f;
    public static final float SMALL_SCALE = 0.9f;
    public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;
}
