package com.zaltatro.common.useraccount.utils;

/**
 * Checks the characters of a nickname (its length is checked apart): letters of any script,
 * digits, spaces, "_", "-" and "·" are allowed; symbols, emoji and control characters are not.
 */
public class NickNameValidator {

    /** True when the name holds a character that a nickname may not contain. */
    public static boolean isInvalid(CharSequence name) {
        if (name == null) {
            return false;
        }
        String text = name.toString();
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (!Character.isLetterOrDigit(codePoint) && codePoint != ' ' && codePoint != '_'
                    && codePoint != '-' && codePoint != '\u00b7') {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }
}
