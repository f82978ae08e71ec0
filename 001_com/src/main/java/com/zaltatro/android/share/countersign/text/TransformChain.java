/*
 * Runs a string through an ordered list of transform steps, starting from an identity step added
 * at construction. addStep appends non-null steps, while setStep replaces the whole list. apply
 * feeds each step's output into the next.
 */
package com.zaltatro.android.share.countersign.text;

import android.text.TextUtils;

import java.util.ArrayList;

public class TransformChain{

    public interface TransformStep{
        String transform(String input);
    }

    private ArrayList<TransformStep>    steps = new ArrayList<>();
    private String                      text = null;

    public TransformChain(String text){
        this.text = text;

        steps.add(new IdentityStep());
    }

    public void setStep(TransformStep step){
        // Clearing removes the identity step too; with a null step the list stays empty, and apply
        // returns the text unchanged if it is not empty.
        steps.clear();
        addStep(step);
    }

    public void addStep(TransformStep step){
        if ( step != null ){
            steps.add(step);
        }
    }

    public String apply(){
        // Empty input, or any step producing empty output, makes the whole result null, so a step
        // that returns empty text ends the chain there.
        if ( TextUtils.isEmpty(text) ){
            return null;
        }

        String output = text;
        for ( TransformStep step : steps ){
            if ( step != null ){
                output = step.transform(output);
                if ( TextUtils.isEmpty(output) ){
                    return null;
                }
            }
        }

        return output;
    }

    private class IdentityStep implements TransformStep {

        @Override
        public String transform(String input) {
            return input;
        }
    }
}
