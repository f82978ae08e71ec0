package com.zaltatro.ringtone.model;

import java.util.List;

/** One page of a category's colour rings, and the next page's mark ("" or "null" at the end). */
public class ColorRingtoneListResult {
    public List<ColorRingtone> list;
    public String next;
}
