package com.megvii.meglive_sdk.g;

import android.graphics.Color;

/**
 * A colour-flash step: its number and the colour that the screen flashes.
 */
public final class d {
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    public final int number;
    public final int color;

    private d(int number) {
        this.number = number;
        this.color = COLORS[number - 1];
    }

    /** The step for a number from 1 to 3. */
    public static d a(int number) {
        return new d(number);
    }
}
