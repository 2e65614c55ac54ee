package com.megvii.meglive_sdk.g;

import android.graphics.Color;

/**
 * A colour-flash step: its number and the colour that the screen flashes.
 */
public final class ColorStep {
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    public final int number;
    public final int color;

    private ColorStep(int number) {
        this.number = number;
        this.color = COLORS[number - 1];
    }

    /** The step for a number from 1 to 3. */
    public static ColorStep of(int number) {
        return new ColorStep(number);
    }
}
