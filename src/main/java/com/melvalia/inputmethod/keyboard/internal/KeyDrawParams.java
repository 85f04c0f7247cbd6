package com.melvalia.inputmethod.keyboard.internal;

/**
 * What a keyboard view takes from its view attributes for drawing its keys.
 */
public class KeyDrawParams {
    public float verticalCorrection;
    public float spaceIconWidthRatio = 1.0f;

    public void applyViewAttributes(KeyboardViewAttributes attributes) {
        verticalCorrection = attributes.verticalCorrection;
        spaceIconWidthRatio = attributes.spaceIconWidthRatio;
    }
}
