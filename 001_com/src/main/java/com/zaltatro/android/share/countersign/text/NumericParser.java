/*
 * Passes text through unchanged when TextHelper.isNumeric accepts it, and yields null otherwise.
 */
package com.zaltatro.android.share.countersign.text;

public class NumericParser implements TransformChain.TransformStep {
    @Override
    public String transform(String text) {
        if (TextHelper.isNumeric(text)) {
            return text;
        }
        return null;
    }
}
