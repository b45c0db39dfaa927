package com.evveza.adreader.service.model;

/**
 * The reader's settings, stored through PreferenceStore. Text size is in sp, line spacing in px,
 * text style a Typeface style; flip mode 0 none, 1 cover, 2 overlay, 3 scroll, 4 vertical.
 */
public class ReadSettingInfo {
    private int textSize = 18;
    private int lineSpacing = 10;
    private int textStyle;
    private int flipMode = 1;
    private boolean night;
    private boolean parchment;

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public int getFlipMode() {
        return flipMode;
    }

    public void setFlipMode(int flipMode) {
        this.flipMode = flipMode;
    }

    public boolean isNight() {
        return night;
    }

    public void setNight(boolean night) {
        this.night = night;
    }

    public boolean isParchment() {
        return parchment;
    }

    public void setParchment(boolean parchment) {
        this.parchment = parchment;
    }
}
