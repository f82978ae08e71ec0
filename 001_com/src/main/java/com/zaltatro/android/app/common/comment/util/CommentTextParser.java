package com.zaltatro.android.app.common.comment.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * Finds the web links in a comment's text. Each link becomes a ParsedSpan with its range in the
 * text and the address that a click opens; the text itself is kept as it is.
 */
public class CommentTextParser {

    /** One link of the text: its range in getText() and its address. */
    public static class ParsedSpan {
        private final int start;
        private final int end;
        private final CharSequence text;

        ParsedSpan(int start, int end, CharSequence text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        /** The link's address. */
        public CharSequence getText() {
            return text;
        }
    }

    private CharSequence text;
    private final ArrayList<ParsedSpan> spans = new ArrayList<>();

    public void setText(CharSequence text) {
        this.text = text;
    }

    /** Finds the links of the text set with setText; an empty text has none. */
    public void parse() {
        spans.clear();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            spans.add(new ParsedSpan(matcher.start(), matcher.end(), matcher.group()));
        }
    }

    public void parse(CharSequence text) {
        setText(text);
        parse();
    }

    /** The web links of the text (uilib's ClickSpanBuilder makes each one clickable). */
    public static ArrayList<ParsedSpan> find(CharSequence text) {
        CommentTextParser parser = new CommentTextParser();
        parser.parse(text);
        return parser.getSpans();
    }

    public ArrayList<ParsedSpan> getSpans() {
        return spans;
    }

    /** The text the spans' ranges refer to. */
    public CharSequence getText() {
        return text;
    }
}
