package com.zaltatro.ringtone.protocol;

import com.zaltatro.common.module.ringtone.model.Ringtone;

import java.util.List;

/** The colour rings that the user's number owns. */
public class RingtoneListResult {
    private List<Ringtone> ringtones;

    public List<Ringtone> getRingtones() {
        return ringtones;
    }

    public void setRingtones(List<Ringtone> ringtones) {
        this.ringtones = ringtones;
    }
}
