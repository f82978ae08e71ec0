/*
 * Builds a transform chain over the text: clears the step, then adds HashtagParser followed by
 * NumericParser.
 */
package com.zaltatro.android.share.countersign.text;

public class TextParserChain extends TransformChain {
    public TextParserChain(String text) {
        super(text);
        setStep(null);
        addStep(new HashtagParser());
        addStep(new NumericParser());
    }
}
