/*
 * Plain data holder for an MV list reply: status, error message, items, total and page. Each item
 * carries display fields and an optional extra payload whose subclasses hold text, a range, an int
 * or a URL with names. isOk requires status 1 and a non-null item list.
 */
package com.zaltatro.android.mv;

import java.util.List;

public class MvListResponse {
    public int status;
    public String errorMsg;
    public List<MvItem> items;
    public int total;
    public int page;

    public static class MvItem {
        public String title;
        public String coverUrl;
        public String id;
        public int duration;
        public int playCount;
        public int quality;
        public Payload2 extra;

    }

    public static class Payload2 {

    }

    public static class TextPayload extends Payload2 {
        public String text;
    }

    public static class RangePayload extends Payload2 {
        public int start;
        public int end;
    }

    public static class IntPayload extends Payload2 {
        public int value;
    }

    public boolean isOk() {
        return  status == 1 && items != null;
    }

    public static class UrlPayload extends Payload2 {
        public String url;
        public String name;
        public String cover;
        public String alias;
        public String artist;
    }
}
