package com.zaltatro.framework.share.entity;

/**
 * A car sound effect to share, as CarShareDelegate sends it: the effect's name, the image that is
 * shared and the link to the effect.
 */
public class ShareCarEntity {
    public String name;
    /** The image file that is shared. */
    public String imagePath;
    public String url;
}
