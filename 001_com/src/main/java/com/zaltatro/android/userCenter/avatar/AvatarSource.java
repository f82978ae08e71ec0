package com.zaltatro.android.userCenter.avatar;

/**
 * One row of {@link AvatarListAdapter}: where another avatar can be taken from, its description
 * and the url of its image.
 */
public class AvatarSource {

    private final String description;
    private final String imageUrl;

    public AvatarSource(String description, String imageUrl) {
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
