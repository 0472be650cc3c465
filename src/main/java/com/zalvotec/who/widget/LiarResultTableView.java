package com.zalvotec.who.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The open's tally at the liar's dice table: how many dice of the bid's face the table holds, as
 * each player's dice are shown, against the bid.
 */
public class LiarResultTableView extends TextView {
    private int maxCount;
    private int shoutedCount;
    private int hitCount;

    public LiarResultTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxAndShouted(int maxCount, int shoutedCount) {
        this.maxCount = maxCount;
        this.shoutedCount = shoutedCount;
        hitCount = 0;
        show();
    }

    /**
     * Adds the hits of the player whose dice were shown last.
     */
    public void setHitCount(int hits) {
        hitCount += hits;
        show();
    }

    private void show() {
        setText(String.format("叫%d个  开出%d个  共%d个", shoutedCount, hitCount, maxCount));
    }
}
