package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.framework.statistics.easytrace.task.MusicActionTask.SelectionMode;

/**
 * How songs go into a cloud playlist: added or favorited, the tip shown afterwards, the page
 * that asked (source), and whether the playlist was just created.
 */
public class CloudMusicModel {
    private boolean addMode;
    private boolean collectFlag;
    private String tipText;
    private String source;
    private boolean newPlaylist;
    private boolean hideTip;
    private String extra;
    private String label;
    private String typeName;
    private String sourceName;
    private String filePath;
    private SelectionMode selectionMode;

    public CloudMusicModel() {
    }

    public CloudMusicModel(boolean addMode, boolean collectFlag, String tipText, String source,
            boolean newPlaylist) {
        this.addMode = addMode;
        this.collectFlag = collectFlag;
        this.tipText = tipText;
        this.source = source;
        this.newPlaylist = newPlaylist;
    }

    public boolean isAddMode() {
        return addMode;
    }

    public void setAppendMode(boolean addMode) {
        this.addMode = addMode;
    }

    public void setCollectFlag(boolean collectFlag) {
        this.collectFlag = collectFlag;
    }

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setNewPlaylist(boolean newPlaylist) {
        this.newPlaylist = newPlaylist;
    }

    public boolean isHideTip() {
        return hideTip;
    }

    public void setHideTip(boolean hideTip) {
        this.hideTip = hideTip;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
    }
}
