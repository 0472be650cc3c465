package com.zalvotec.common.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets only the digits 0-9 into a text field.
 */
public class NumberInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder digits = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        // null keeps the input as it is.
        return digits.length() == end - start ? null : digits.toString();
    }
}
