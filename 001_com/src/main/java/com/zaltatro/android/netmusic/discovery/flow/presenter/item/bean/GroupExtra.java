package com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean;

import java.util.List;

/** The extra of a picture and text dynamic (type 4): name is its text, articles its pictures. */
public class GroupExtra {
    private String name;
    private String desc;
    private String tip;
    private List<SongExtra> songs;
    private List<ImageSpec> articles;
    private FlowBean flowBean;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public List<SongExtra> getSongs() {
        return songs;
    }

    public void setSongs(List<SongExtra> songs) {
        this.songs = songs;
    }

    public List<ImageSpec> getArticles() {
        return articles;
    }

    public void setArticles(List<ImageSpec> articles) {
        this.articles = articles;
    }

    public void setFlowBean(FlowBean flowBean) {
        this.flowBean = flowBean;
    }

    public int getArticleCount() {
        return articles == null ? 0 : articles.size();
    }

    /** The first song of the dynamic, or null when it has none. */
    public SongExtra getFirstSong() {
        return songs == null || songs.isEmpty() ? null : songs.get(0);
    }

    /** One picture of a dynamic: its url (text) and size. */
    public static class ImageSpec {
        private String text;
        private int width;
        private int height;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
