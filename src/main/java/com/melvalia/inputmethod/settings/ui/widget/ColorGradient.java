/*
 * Interpolates between two ARGB colors over a fixed number of steps. Both colors are split once,
 * at construction, into alpha, red, green and blue channels, and each call blends those channels.
 */
package com.melvalia.inputmethod.settings.ui.widget;

import android.graphics.Color;

/**
 * 渐变色计算
 */
public class ColorGradient {
    private int startColor, endColor;
    private int steps;

    private int[] startChannels;
    private int[] endChannels;

    public ColorGradient(int startColor, int endColor, int steps) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.steps = steps;
        startChannels = toChannels(startColor);
        endChannels = toChannels(endColor);
    }

    /**
     * Each channel moves linearly from its start value toward its end value by step/steps of the
     * range, then is truncated to an int. With red going from 0 to 255, steps 10 and step 5, red
     * is 127.5, which becomes 127.
     */
    public int colorAt(int step) {
        int[] color = new int[4];
        double progress;
        for (int i = 0; i < endChannels.length; i++) {
            progress = (endChannels[i] - startChannels[i]) * 1.0 / steps * step;
            color[i] = (int) (startChannels[i] + progress);
        }
        return Color.argb(color[0], color[1], color[2], color[3]);
    }

    private int[] toChannels(int color) {
        return new int[]{Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)};
    }
}
