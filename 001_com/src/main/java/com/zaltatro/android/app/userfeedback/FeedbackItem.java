/*
 * Plain data holder for one feedback entry: a numeric id, a title and a url. NearbyResponse fills
 * these from its JSON reply, and callers read them through the getters.
 */
package com.zaltatro.android.app.userfeedback;

public class FeedbackItem {
    private int id;
    private String title;
    private String url;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public String getUrl() {
        return this.url;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int i) {
        this.id = i;
    }

    public void setUrl(String str) {
        this.url = str;
    }
}
