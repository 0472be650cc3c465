package com.zalvotec.who.message;

/**
 * Modes of the input bar. The level picks the picture of the mode switch button.
 */
public enum InputType {
    INIT(0), TEXT(1), VOICE(2), PLUGIN(3);

    private final int level;

    InputType(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
