package com.zaltatro.framework.netmusic.bills.entity;

/**
 * One entry of the singer's extra tab (SingerInteractionApi): its title and the parameters the
 * singer page hands on as "kanchangparams" when the entry is tapped.
 */
public class SingerRelatedItem {
    public String name;
    public String kanchangParams;
}
