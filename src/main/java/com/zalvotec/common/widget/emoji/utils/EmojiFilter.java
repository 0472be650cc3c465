package com.zalvotec.common.widget.emoji.utils;

import android.widget.EditText;

/**
 * Looks at the text just typed or inserted into an input field.
 */
public abstract class EmojiFilter {
    /**
     * Called after the text of editText changed: lengthAfter characters from start replaced
     * lengthBefore ones.
     */
    public abstract void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter);
}
