package com.zaltatro.fanxing.livelist;

/**
 * One entry of the Kan live classification: type 1 opens the page its key names, any other type
 * opens its link as a web page.
 */
public class KanClassify {
    public long id;
    public String name;
    public int type;
    public String key;
    public String link;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getLink() {
        return link;
    }
}
