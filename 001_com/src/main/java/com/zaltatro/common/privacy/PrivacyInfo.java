/*
 * Holds one privacy notice as Gson parses it from JSON keys such as "ver" and "agree_text": its
 * version, title, type, and agree and disagree texts. getAgreeText and toString pass the stored
 * text through formatText, which turns plain text with entities and line breaks into markup ready
 * for Html.fromHtml.
 */
package com.zaltatro.common.privacy;

import com.google.gson.annotations.SerializedName;

public class PrivacyInfo {
    @SerializedName("ver")
    private int version;

    @SerializedName("title")
    private String title;

    @SerializedName("type")
    private int type;

    @SerializedName("agree_text")
    private String agreeText;

    @SerializedName("disagree_text")
    private String disagreeText;

    /**
     * Gson skips transient fields, so this flag is never read from or written to JSON; only the
     * constructor sets it.
     */
    private transient boolean mandatory = false;

    public PrivacyInfo(int version, String title, int type, String agreeText, String disagreeText, boolean mandatory) {
        this.version = version;
        this.title = title;
        this.type = type;
        this.agreeText = agreeText;
        this.disagreeText = disagreeText;
        this.mandatory = mandatory;
    }

    public int getVersion() {
        return version;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    /**
     * Formats on every call instead of caching, so the field always keeps the raw stored text.
     */
    public String getAgreeText() {
        return formatText(agreeText);
    }

    @Override
    public String toString() {
        return "PrivacyInfo{" +
                "version=" + version +
                ", title='" + title + '\'' +
                ", type=" + type +
                ", agreeText='" + formatText(agreeText) + '\'' +
                ", disagreeText='" + (disagreeText == null ? null : formatText(disagreeText)) + '\'' +
                '}';
    }

    /**
     * Turns stored text into markup for Html.fromHtml. It unescapes entities, turns line breaks
     * into <br>, and writes spaces outside tags as &nbsp; so HTML does not collapse them. Spaces
     * inside tags stay plain so attributes still parse. Example: "a b<font color=x>" gives
     * "a&nbsp;b<font color=x>".
     */
    private String formatText(String text) {
        // &amp; is unescaped last so that text such as "&amp;lt;" ends as the literal "&lt;"
        // instead of being turned into "<".
        String t1 = text.replace("&lt;", "<");
        String t2 = t1.replace("&gt;", ">");
        String t3 = t2.replace("&quot;", "\"");
        String t4 = t3.replace("&#39;", "'");
        String t5 = t4.replace("&amp;", "&");
        // \r\n is replaced before \n so that a Windows line break yields one <br> rather than a
        // stray \r in front of it.
        String t6 = t5.replace("\r\n", "<br>");
        String t7 = t6.replace("\n", "<br>");
        char[] cs = t7.toCharArray();
        StringBuilder builder = new StringBuilder();
        // True from a '<' up to the next '>'. It starts false, so spaces before any tag become
        // &nbsp;.
        boolean isTagBody = false;
        for (char ch : cs) {
            switch (ch) {
                case ' ':
                    if (!isTagBody) {
                        builder.append("&nbsp;");
                    } else {
                        builder.append(" ");
                    }
                    break;
                case '>':
                    builder.append(ch);
                    isTagBody = false;
                    break;
                case '<':
                    builder.append(ch);
                    isTagBody = true;
                    break;
                default:
                    builder.append(ch);
            }
        }
        return builder.toString();
    }
}
