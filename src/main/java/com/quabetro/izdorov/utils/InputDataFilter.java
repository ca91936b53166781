package com.quabetro.izdorov.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter for amounts: at most integerDigits digits before the decimal point and
 * fractionDigits after it. For example, with 4 and 2, "1234.56" is accepted and "12345" or
 * "1.234" are not.
 */
public class InputDataFilter implements InputFilter {

    private final int integerDigits;
    private final int fractionDigits;

    public InputDataFilter(int integerDigits, int fractionDigits) {
        this.integerDigits = integerDigits;
        this.fractionDigits = fractionDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length()).toString();
        String pattern = "^[0-9]{0," + integerDigits + "}([.,][0-9]{0," + fractionDigits + "})?$";
        if (result.matches(pattern)) {
            // Accept the change as typed.
            return null;
        }
        // Reject the change: keep the replaced text.
        return dest.subSequence(dstart, dend);
    }
}
