/*
 * Pairs a radio name with its song list, which starts empty.
 */
package com.zaltatro.hw.biz.repo.entity;

import com.zaltatro.android.common.entity.KGSong;

import java.util.ArrayList;

public class HiFiRadio {
    
    private String radioName;
    private ArrayList<KGSong> audios = new ArrayList<KGSong>(0);
}
