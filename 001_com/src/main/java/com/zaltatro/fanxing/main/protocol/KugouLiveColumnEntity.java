package com.zaltatro.fanxing.main.protocol;

/**
 * One column of the live home page as the column list returns it (read by Gson under these field
 * names): its cover, type name and title, its state (live, announced or a replay), the people
 * online or booked, and the total cheers.
 */
public class KugouLiveColumnEntity {

    private String coverPic;
    private String typeName;
    private String title;
    private int status;
    private int pNum;
    private int totalTouts;

    public String getCoverPic() {
        return coverPic;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public int getpNum() {
        return pNum;
    }

    public int getTotalTouts() {
        return totalTouts;
    }
}
