package com.zaltatro.fanxing.main.protocol;

import java.io.Serializable;

/**
 * A live concert as the recommend lists give it: its id and type, the room it plays in, when it
 * starts (milliseconds), its summary, whether it is for VIPs, its star count, title and cover, and
 * the kind of room it opens (liveType 2 the concert room, any other the new room). It is handed to
 * the review player as a serialized extra.
 */
public class KugouLiveConcert implements Serializable {

    private static final long serialVersionUID = 1L;

    public long concertId;
    public int concertType;
    public long roomId;
    public long startTime;
    public String summaryContent;
    public int vipSwitch;
    public long starNum;
    public String title;
    public String coverImg;
    public int liveType;

    public long getConcertId() {
        return concertId;
    }

    public int getConcertType() {
        return concertType;
    }

    public int getLiveType() {
        return liveType;
    }
}
