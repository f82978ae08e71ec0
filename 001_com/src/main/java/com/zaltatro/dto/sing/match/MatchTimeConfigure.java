package com.zaltatro.dto.sing.match;

/**
 * The competition's time table as text: the rest period, when results come out and when voting
 * stops; filled by Gson.
 */
public class MatchTimeConfigure {
    private String restStart;
    private String restEnd;
    private String resultTime;
    private String stopVoteStartTime;

    public String getRestStart() {
        return restStart;
    }

    public String getRestEnd() {
        return restEnd;
    }

    public String getResultTime() {
        return resultTime;
    }

    public String getStopVoteStartTime() {
        return stopVoteStartTime;
    }
}
