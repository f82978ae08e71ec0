package com.zaltatro.uilib.widget.textview.span;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the link marks out of a text: in mode 0 a link is written in braces, "{text}", in mode 1
 * in angle brackets, "<text>". The plain text is the text without the brackets (its spans kept),
 * and each link is the range of its text in the plain text.
 */
public class LinkSpanParser {

    private static final Pattern BRACES = Pattern.compile("\\{([^{}]+)\\}");
    private static final Pattern ANGLE_BRACKETS = Pattern.compile("<([^<>]+)>");

    /** One link: its text and its range in the plain text. */
    public static class Link {
        private final String text;
        private final int start;
        private final int end;

        Link(String text, int start, int end) {
            this.text = text;
            this.start = start;
            this.end = end;
        }

        public String getText() {
            return text;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }
    }

    private final Pattern pattern;
    private final ArrayList<Link> links = new ArrayList<>();
    private CharSequence plainText;

    public LinkSpanParser() {
        this(0);
    }

    /** Mode 1 reads "<text>" links; any other mode "{text}". */
    public LinkSpanParser(int mode) {
        pattern = mode == 1 ? ANGLE_BRACKETS : BRACES;
    }

    /** Finds the text's links; a null text has none and no plain text. */
    public void parse(CharSequence text) {
        links.clear();
        if (text == null) {
            plainText = null;
            return;
        }
        SpannableStringBuilder plain = new SpannableStringBuilder(text);
        Matcher matcher = pattern.matcher(text);
        int removed = 0;
        while (matcher.find()) {
            String linkText = matcher.group(1);
            int start = matcher.start() - removed;
            int end = start + linkText.length();
            plain.delete(end + 1, end + 2);
            plain.delete(start, start + 1);
            removed += 2;
            links.add(new Link(linkText, start, end));
        }
        plainText = plain;
    }

    public ArrayList<Link> getLinks() {
        return links;
    }

    public CharSequence getPlainText() {
        return plainText;
    }
}
