package com.zaltatro.common.player.kugouplayer;

/**
 * How the player core is to open a source: the source type and play type, an open file
 * descriptor, the output format (sample rate, sample format, channels), cache sizes for streams,
 * the viper natural-sound switch, and, for conversions, the WAV file to write and the pacing.
 */
public class AudioTypeInfo {
    public int audioType;
    public int playtype;
    public int fd = -1;
    public int samplerate;
    public int sampleformat;
    public int channels;
    public int id;
    public int firstCacheSize;
    public int totalCacheSize;

    private boolean viperNaturalSoundEnable;
    private String saveToWavFile;
    private int saveToWavFlag;
    private int sleepMsPerSecond;

    public void setSampleFormat(int sampleFormat) {
        this.sampleformat = sampleFormat;
    }

    public void setViperNaturalSoundEnable(boolean enable) {
        this.viperNaturalSoundEnable = enable;
    }

    /**
     * The output rate (Hz) of the core's Viper natural sound engine for master-tape play; 0 when
     * there is none. This host has no native core, so there is none.
     */
    public int getVnsSampleRate() {
        return 0;
    }

    /** Decoded output goes to the WAV file at path instead of the speaker. */
    public void setSaveToWavFile(String path, int flag) {
        this.saveToWavFile = path;
        this.saveToWavFlag = flag;
    }

    public boolean isSaveToWavFile() {
        return saveToWavFile != null;
    }

    public String getSaveToWavFile() {
        return saveToWavFile;
    }

    /** Pause per second of decoded audio, so a conversion does not take the whole CPU. */
    public void setSleepMsPerSecond(int sleepMs) {
        this.sleepMsPerSecond = sleepMs;
    }

    @Override
    public String toString() {
        return "AudioTypeInfo{audioType=" + audioType + ", playtype=" + playtype + ", fd=" + fd
                + ", samplerate=" + samplerate + ", sampleformat=" + sampleformat + ", channels=" + channels
                + ", id=" + id + ", firstCacheSize=" + firstCacheSize + ", totalCacheSize=" + totalCacheSize
                + ", viperNaturalSound=" + viperNaturalSoundEnable + ", saveToWavFile=" + saveToWavFile
                + ", saveToWavFlag=" + saveToWavFlag + ", sleepMsPerSecond=" + sleepMsPerSecond + "}";
    }
}
