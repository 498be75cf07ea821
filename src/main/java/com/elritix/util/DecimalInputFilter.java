/*
 * InputFilter for an EditText that only lets an edit through if the resulting text has no leading
 * point, no leading zero before other digits and at most decimalPlaces digits after the point.
 */
package com.elritix.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 数字InputFilter
 */
public class DecimalInputFilter implements InputFilter {
    /**
     * Maximum number of digits allowed after the decimal point.
     */
    private int decimalPlaces = 2;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Builds the text as it would read after the edit: what precedes dstart, the inserted
        // source, then what follows dend.
        String destStr = dest.subSequence(0, dstart).toString()
                + source
                + dest.subSequence(dend, dest.length());
        // Returning the span being replaced keeps the field as it was, which rejects the edit;
        // returning source accepts it.
        CharSequence keepOriginal = dest.subSequence(dstart, dend);
        // Rejects text that starts with the point, such as ".5".
        if (destStr.indexOf(".") == 0) {
            return keepOriginal;
        }
        // Rejects leading zeros such as "05" while still allowing "0" and "0.5".
        if (destStr.startsWith("0") && !destStr.startsWith("0.") && !"0".equals(destStr)) {
            return keepOriginal;
        }

        int starIndex = destStr.indexOf(".");
        // With 2 places, "1.23" has its point at 1 and 1+2+2 = 5 exceeds its length 4, so it
        // passes; "1.234" has length 5 and is rejected.
        if (starIndex >= 0 && starIndex + decimalPlaces + 2 <= destStr.length()) {
            return keepOriginal;
        }
        return source;
    }

}
