package com.zalvotec.who.event;

/**
 * The result of a text input: the text, whether it was confirmed and which input it was (type);
 * remarkChanged and changed tell that a friend's remark or the friend list changed.
 */
public class InputEvent {
    public int type;
    public boolean confirmed;
    public String text;
    public boolean remarkChanged;
    public boolean changed;
}
