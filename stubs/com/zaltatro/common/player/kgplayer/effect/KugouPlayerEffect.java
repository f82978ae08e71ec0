// Stand-in for the native player core's effects (the engine can't be had here): looping and mute go to the player, the engine's other switches and parameters are kept and read back.
package com.zaltatro.common.player.kgplayer.effect;

import android.util.SparseArray;

import com.zaltatro.common.player.kgplayer.KugouPlayer;

import java.io.File;

public class KugouPlayerEffect extends PlayerEffect {

    private boolean loudnessEnabled;
    private boolean pausedState;
    private boolean looping;
    private boolean muteEnabled;
    private boolean flagEnabled;
    private boolean modeEnabled;
    private boolean skipSilence;
    private boolean vipEffect;
    private int strength;
    private int bufferSize;
    private int crossfade;
    private String sourcePath;
    private String source;
    private int sourceOffset;
    private final SparseArray<Object> params = new SparseArray<>();

    public KugouPlayerEffect(KugouPlayer player) {
        super(player);
    }

    public void setLoudnessEnabled(boolean enabled) {
        loudnessEnabled = enabled;
    }

    public boolean isLoudnessEnabled() {
        return loudnessEnabled;
    }

    public void setPausedState(boolean paused) {
        pausedState = paused;
    }

    public boolean isPausedState() {
        return pausedState;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        player.setLooping(looping);
    }

    public boolean isLooping() {
        return looping;
    }

    public void setMuteEnabled(boolean mute) {
        muteEnabled = mute;
        player.setMute(mute);
    }

    public boolean isMuteEnabled() {
        return muteEnabled;
    }

    /** A source plays when it is a stream address or a file that exists. */
    public boolean canPlaySource(String input) {
        if (input == null || input.length() == 0) {
            return false;
        }
        return input.startsWith("http://") || input.startsWith("https://") || new File(input).exists();
    }

    public void setFlagEnabled(boolean enabled) {
        flagEnabled = enabled;
    }

    public boolean isFlagEnabled() {
        return flagEnabled;
    }

    /** A VIP effect (viper modes -3, -8) is on. */
    public void setVipEffect(boolean vip) {
        vipEffect = vip;
    }

    /** The 3D rotate effect's speed. */
    public void setStrength(int strength) {
        this.strength = strength;
    }

    public void setBufferSize(int size) {
        bufferSize = size;
    }

    public void setCrossfade(int crossfade) {
        this.crossfade = crossfade;
    }

    public void setModeEnabled(boolean enabled) {
        modeEnabled = enabled;
    }

    public boolean isModeEnabled() {
        return modeEnabled;
    }

    public void setSkipSilence(boolean skip) {
        skipSilence = skip;
    }

    public boolean isSkipSilence() {
        return skipSilence;
    }

    public void setSource(String path, String source, int offset) {
        this.sourcePath = path;
        this.source = source;
        this.sourceOffset = offset;
    }

    public void setParam(int type, int value1, int value2) {
        params.put(type, new int[]{value1, value2});
    }

    public void setBytes(int type, int value, byte[] data) {
        params.put(type, data);
    }

    public void setFloatArrays(int type, int value, float[] first, float[] second) {
        params.put(type, new float[][]{first, second});
    }

    /** Drops the parameters handed to the engine. */
    public void flush() {
        params.clear();
    }
}
