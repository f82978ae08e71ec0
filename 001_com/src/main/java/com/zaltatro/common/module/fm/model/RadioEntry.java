package com.zaltatro.common.module.fm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.player.manager.IMedia;
import java.io.Serializable;

/**
 * Entity that holds and hands back its fields.
 */
public class RadioEntry implements Serializable, Parcelable, IMedia {

    private static final long serialVersionUID = 1L;

    /** Where the entry was opened from; not serialised, so a read-back entry starts empty. */
    private transient SourceBox sourceBox;

    private String url;
    private long radioKey;
    private String radioName;
    private long channelKey;
    private String channelName;
    private String channelFrequency;
    private String channelImageUrl;
    private long programKey;
    private String programName;
    private int listenerCount;
    private int id;
    private String imageUrl;
    private String description;
    private String urlSuffix;
    private int type;
    private long songId;
    private long recordId;
    private int anchor;
    private KGSong currentSong;
    private int status;
    private int radioType;

    public long getRadioKey() {
        return radioKey;
    }

    public long getRadioId() {
        return radioKey;
    }

    public int getId() {
        return id;
    }

    public String getRadioName() {
        return radioName;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return radioName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** The radio's key, as the player and the collect list know it. */
    public long getKey() {
        return radioKey;
    }

    public String getProgramName() {
        return programName;
    }

    public long getChannelId() {
        return channelKey;
    }

    /** The channel's frequency text, such as "97.4". */
    public String getFrequency() {
        return channelFrequency;
    }

    public int getListenerCount() {
        return listenerCount;
    }

    /** The name of the program on air. */
    public String getProgram() {
        return programName;
    }

    /** What the player appends to the entry's url; an entry given none plays its url as it is. */
    public String getUrlSuffix() {
        return urlSuffix != null ? urlSuffix : "";
    }

    public String getChannelName() {
        return channelName;
    }

    public long getChannelKey() {
        return channelKey;
    }

    /** The lock screen's artist line: the program on air. */
    public String getArtist() {
        return programName;
    }

    /** The lock screen's title: the radio's name, as the notification shows it. */
    public String getTitle() {
        return radioName;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public long getSongId() {
        return songId;
    }

    public long getRecordId() {
        return recordId;
    }

    public int getAnchor() {
        return anchor;
    }

    public KGSong getCurrentSong() {
        return currentSong;
    }

    public int getStatus() {
        return status;
    }

    public int getRadioType() {
        return radioType;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public void setRadioKey(long value) {
        this.radioKey = value;
    }

    public void setRadioName(String value) {
        this.radioName = value;
    }

    public void setChannelKey(long value) {
        this.channelKey = value;
    }

    public void setChannelName(String value) {
        this.channelName = value;
    }

    public void setChannelFrequency(String value) {
        this.channelFrequency = value;
    }

    public void setChannelImageUrl(String value) {
        this.channelImageUrl = value;
    }

    public void setProgramKey(long value) {
        this.programKey = value;
    }

    public void setProgramName(String value) {
        this.programName = value;
    }

    public void setListenerCount(int value) {
        this.listenerCount = value;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setImageUrl(String value) {
        this.imageUrl = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setType(int value) {
        this.type = value;
    }

    /** The song the radio plays now, as the FM server's song list gives it. */
    public void setCurrentSong(KGSong song) {
        this.currentSong = song;
    }

    /** The song now on air, from the song info cache: the lists show it where the program's name goes. */
    public void setSongName(String value) {
        this.programName = value;
    }

    public RadioEntry() {
    }

    /** Reads the fields in the order writeToParcel writes them; the source box starts empty. */
    protected RadioEntry(Parcel in) {
        url = in.readString();
        radioKey = in.readLong();
        radioName = in.readString();
        channelKey = in.readLong();
        channelName = in.readString();
        channelFrequency = in.readString();
        channelImageUrl = in.readString();
        programKey = in.readLong();
        programName = in.readString();
        listenerCount = in.readInt();
        id = in.readInt();
        imageUrl = in.readString();
        description = in.readString();
        urlSuffix = in.readString();
        type = in.readInt();
        songId = in.readLong();
        recordId = in.readLong();
        anchor = in.readInt();
        currentSong = in.readParcelable(KGSong.class.getClassLoader());
        status = in.readInt();
        radioType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeLong(radioKey);
        dest.writeString(radioName);
        dest.writeLong(channelKey);
        dest.writeString(channelName);
        dest.writeString(channelFrequency);
        dest.writeString(channelImageUrl);
        dest.writeLong(programKey);
        dest.writeString(programName);
        dest.writeInt(listenerCount);
        dest.writeInt(id);
        dest.writeString(imageUrl);
        dest.writeString(description);
        dest.writeString(urlSuffix);
        dest.writeInt(type);
        dest.writeLong(songId);
        dest.writeLong(recordId);
        dest.writeInt(anchor);
        dest.writeParcelable(currentSong, flags);
        dest.writeInt(status);
        dest.writeInt(radioType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RadioEntry> CREATOR = new Creator<RadioEntry>() {
        @Override
        public RadioEntry createFromParcel(Parcel in) {
            return new RadioEntry(in);
        }

        @Override
        public RadioEntry[] newArray(int size) {
            return new RadioEntry[size];
        }
    };

    @Override
    public SourceBox getSourceBox() {
        if (sourceBox == null) {
            sourceBox = new SourceBox();
        }
        return sourceBox;
    }
}
