/*
 * Shows a string in a TextView and, once it has been laid out, cuts it to a line limit and appends
 * a space and the "... >" marker. setEllipsizedText stores the string and limit, sets the full
 * text, then calls ellipsizeView. ellipsizeView waits for one global layout and posts the trim, so
 * the trim runs after the line breaks are known. setOriginText sets text with no trimming.
 */
package com.zaltatro.hw.app.fragment.record.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * 文本超出指定行数时截断，并在末尾追加 "... >"
 */
public class ArrowTextView extends TextView {
    private final String ellipsis="... >";

    private final int maxLines = 2*20;

    private final int arrowWidth = DisplayUtils.dip2px(40.0F);

    /**
     * Last string given to setEllipsizedText, not the trimmed text on screen; starts empty.
     */
    private String text= "";
    private int lines =2;

    public ArrowTextView(Context context) {
        super(context);
    }

    public ArrowTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrowTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEllipsizedText(String text,int initLines){
        // Passing the same string again returns early, so the trimmed display stays as it is;
        // TextUtils.equals also treats two nulls as equal.
        if (TextUtils.equals(this.text,text)){
            return;
        }
        this.text = text;
        this.lines = initLines;
        // The full text goes in first so the next layout measures every line before any trimming.
        setText(text);


        ellipsizeView(this,initLines,ellipsis);
    }
    public void setOriginText(String text){
        setText(text);
    }

    public void ellipsizeView(final TextView view, final int maxLines, final String ellipsisText){

        if(view.getTag()==null){
            view.setTag(view.getText());
        }

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removed first so the trim runs once, and the layout caused by setting the
                // trimmed text does not trim again.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                view.post(new Runnable() {

                    @Override
                    public void run() {
                        if (maxLines<=0){
                            // A limit of zero or less keeps only the first line: if it ends at
                            // index 30, 26 characters stay, then a space and the 5-character
                            // marker; Math.max keeps the end from going below zero.
                            int lineEnd = view.getLayout().getLineEnd(0);
                            String substring = view.getText().subSequence(0, Math.max(0, lineEnd - ellipsisText.length()+1))+" "+ellipsisText;
                            view.setText(substring);
                        }else if (view.getLineCount() > maxLines) {
                            int lineEnd = view.getLayout().getLineEnd(maxLines - 1);
                            String substring = view.getText().subSequence(0, lineEnd - ellipsisText.length()+1)+" "+ellipsisText;
                            view.setText(substring);
                        }
                    }
                });
            }
        });

    }
}
