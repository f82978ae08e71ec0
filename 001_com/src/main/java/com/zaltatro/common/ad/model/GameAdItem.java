package com.zaltatro.common.ad.model;

import com.zaltatro.common.ad.entity.AdItemData;

/**
 * A game notice in the listen page's bubble (the "game" item): its title and text, its icon or a
 * drawable shown when it has none, and the game page a tap opens (the game centre when empty).
 */
public class GameAdItem extends AdItemData {
    private String title;
    private String content;
    private String iconUrl;
    private int defaultIcon;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getDefaultIcon() {
        return defaultIcon;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String getKey() {
        return "game";
    }
}
