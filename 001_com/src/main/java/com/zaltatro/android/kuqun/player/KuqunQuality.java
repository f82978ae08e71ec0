package com.zaltatro.android.kuqun.player;

/**
 * A quality switch asked for while a kuqun room plays: the room's song now playing, and the song and quality to
 * switch to. The playback service hands it to the kuqun player, which switches within the room.
 */
public class KuqunQuality {

    private int eqPreset;
    private String currentHash;
    private String targetHash;
    private int targetQuality;

    public void setEqPreset(int eqPreset) {
        this.eqPreset = eqPreset;
    }

    public void setCurrentHash(String currentHash) {
        this.currentHash = currentHash;
    }

    public void setTargetHash(String targetHash) {
        this.targetHash = targetHash;
    }

    public void setTargetQuality(int targetQuality) {
        this.targetQuality = targetQuality;
    }
}
