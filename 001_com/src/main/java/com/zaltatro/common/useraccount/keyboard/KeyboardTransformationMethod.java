package com.zaltatro.common.useraccount.keyboard;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Masks a password field typed with the account keyboard: every character shows as a dot at once,
 * the last one too (the field holds its characters encoded, see KeyboardUtil).
 */
public class KeyboardTransformationMethod implements TransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new Dots(source);
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }

    /** Follows the field's text as it changes: as long, all dots. */
    private static class Dots implements CharSequence {
        private final CharSequence source;

        Dots(CharSequence source) {
            this.source = source;
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public char charAt(int index) {
            return '\u2022';
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            StringBuilder dots = new StringBuilder();
            for (int i = start; i < end; i++) {
                dots.append('\u2022');
            }
            return dots.toString();
        }

        @Override
        public String toString() {
            return subSequence(0, length()).toString();
        }
    }
}
