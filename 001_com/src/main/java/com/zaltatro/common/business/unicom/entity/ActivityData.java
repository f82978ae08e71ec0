package com.zaltatro.common.business.unicom.entity;

/** The current unicom activity: its id, its first image and whether it has a prize. */
public class ActivityData {
    private int id;
    private String imageUrl;
    private boolean hasPrize;

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setHasPrize(boolean hasPrize) {
        this.hasPrize = hasPrize;
    }

    /** Whether the activity has a prize, the flag that makes an opened proxy ask for the activity notice. */
    public boolean isEnabled() {
        return hasPrize;
    }
}
