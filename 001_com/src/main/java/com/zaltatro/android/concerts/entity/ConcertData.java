package com.zaltatro.android.concerts.entity;

import java.util.ArrayList;

/**
 * 演出列表与其中去重后的表演者，一起交给界面显示
 */
public class ConcertData {
    private ArrayList<Concert> concerts;
    private ArrayList<ConcertSinger> singers;

    public ArrayList<Concert> getConcerts() {
        return concerts;
    }

    public void setConcerts(ArrayList<Concert> concerts) {
        this.concerts = concerts;
    }

    public ArrayList<ConcertSinger> getSingers() {
        return singers;
    }

    public void setSingers(ArrayList<ConcertSinger> singers) {
        this.singers = singers;
    }
}
