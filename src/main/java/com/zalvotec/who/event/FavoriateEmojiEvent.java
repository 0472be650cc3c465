package com.zalvotec.who.event;

/**
 * The stored favourite emojis changed.
 */
public class FavoriateEmojiEvent {
    public boolean changed;

    public FavoriateEmojiEvent(boolean changed) {
        this.changed = changed;
    }
}
