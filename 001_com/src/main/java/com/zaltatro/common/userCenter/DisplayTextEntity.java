/*
 * Holds the texts for one display item: a styled title kept as a SpannableString, plus plain
 * title, subtitle and hint strings, each with a setter and getter that do no checks.
 */
package com.zaltatro.common.userCenter;

import android.text.SpannableString;

public class DisplayTextEntity {
    /**
     * Read and written through getSpannedText and setSpannedText, and separate from the plain
     * title field, so setting one never changes the other.
     */
    private SpannableString spannedTitle;
    private String title;
    private String subtitle;
    private String hint;


    public DisplayTextEntity() {

    }

    public SpannableString getSpannedText() {
        return spannedTitle;
    }

    public void setSpannedText(SpannableString spannedTitle) {
        this.spannedTitle = spannedTitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void clearSpannedText(SpannableString spannedTitle2) {

    }


    /**
     * This method and the two below ignore every field and return an empty string whatever has
     * been set.
     */
    public String getEmptyText() {
        return "";
    }

    public String getNoneText() {
        return "";
    }

    public String getDefaultText() {
        return "";
    }
}
