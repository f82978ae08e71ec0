/*
 * Plain holder for the id, title and offline and online counts of a splash, with a bracketed
 * toString such as [ID:5,TITLE:t,OFFLINE:2,ONLINE:3] for logs.
 */
package com.zaltatro.android.splash.entity;

public class SplashSummary {

    private int id;
    private String title;
    private int offline;
    private int online;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOffline() {
        return offline;
    }

    public void setOffline(int offline) {
        this.offline = offline;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    @Override
    public String toString() {
        return "[ID:" + id + ",TITLE:" + title + ",OFFLINE:" + offline + ",ONLINE:" + online + "]";
    }
}
