package com.draradex.wizard.models.pdf.extras;

/**
 * Image OverLay Fitting
 */
public enum ImageFit {
    /**
     * Jackson writes enum constants by name by default, so renaming one changes stored JSON
     * values.
     */
    FIT,
    STRETCH,
    CENTER,
    RIGHT,
    LEFT;
}
