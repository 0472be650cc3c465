/*
 * Scans only the changed range of an edit field for the emoji strings of one resource array and
 * lays an ImageSpan from the matching entry of a second array over each match. The arrays pair by
 * index, so they must list the same emojis in the same order.
 */
package com.zalvotec.common.widget.emoji;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.zalvotec.common.widget.emoji.utils.EmojiFilter;
import com.zalvotec.who.R;

/**
 * Shows each emoji of the emoji panel's set that was just typed or inserted as the panel's
 * picture of it, at the size of the text.
 */
public class EmojisFilter extends EmojiFilter {

    @Override
    public void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter) {
        Resources res = editText.getResources();
        String[] emojis = res.getStringArray(R.array.emoji_smileys);
        TypedArray pictures = res.obtainTypedArray(R.array.emoji_pictures);
        String changed = text.toString();
        int end = start + lengthAfter;
        int size = (int) editText.getTextSize();
        for (int i = 0; i < emojis.length; i++) {
            int index = changed.indexOf(emojis[i], start);
            // A match counts only if it ends inside the changed range; example: ":)" typed at 4
            // with lengthAfter 2 gives end 6, so the match at 4 ends at 6 and is kept.
            while (index >= 0 && index + emojis[i].length() <= end) {
                Drawable picture = res.getDrawable(pictures.getResourceId(i, 0));
                picture.setBounds(0, 0, size, size);
                editText.getText().setSpan(new ImageSpan(picture), index, index + emojis[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = changed.indexOf(emojis[i], index + emojis[i].length());
            }
        }
        // The TypedArray must be released after use.
        pictures.recycle();
    }
}
