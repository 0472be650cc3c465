package com.zalvotec.who.event;

/**
 * An emoji of the recommended list, by its position, was added to the favourites from the preview.
 */
public class FavorPreviewEvent {
    private int position;

    public FavorPreviewEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
