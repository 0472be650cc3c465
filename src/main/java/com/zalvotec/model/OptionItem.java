package com.zalvotec.model;

/**
 * One entry of an option dialog: its text and an optional icon.
 */
public class OptionItem {
    public String text;
    public int iconRes;
    public String gameType;

    public OptionItem(String text) {
        this.text = text;
    }

    public OptionItem(String text, int iconRes) {
        this.text = text;
        this.iconRes = iconRes;
    }
}
