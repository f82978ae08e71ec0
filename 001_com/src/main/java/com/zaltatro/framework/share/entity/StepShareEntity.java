package com.zaltatro.framework.share.entity;

/**
 * A running-radio share as StepShareTask sends it: the rendered view's image file, its title and
 * the image's width and height.
 */
public class StepShareEntity {
    public String title;
    /** The image file that is shared. */
    public String imagePath;
    /** The image's width and height. */
    public int[] images;
}
