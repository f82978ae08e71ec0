/*
 * Describes one community download task: a file path or an attachment, an int state, and
 * optionally a download URL, a Button and a comment. Six constructors each fill a different subset
 * of these fields. The getters return the fields unchanged, so a field a constructor does not take
 * reads back as null.
 */
package com.zaltatro.android.app.eq.event;

import android.widget.Button;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.eq.entity.CommunityAttachment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 社区相关下载任务
 */
public class CommunityDownloadEvent {
    /**
     * Source-only marker for the int state values. It declares no members and lists no allowed
     * values, so any int is accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State{}

    private String filePath;
    private CommunityAttachment attachment;
    private @State int state;
    private String url;//下载地址
    private Button button;
    private CommentEntity comment;

    /**
     * Path-based form: attachment, button and comment stay null here.
     */
    public CommunityDownloadEvent(String filePath, @State int state, String url) {
        this.filePath = filePath;
        this.state = state;
        this.url = url;
    }

    /**
     * Only this form and the next one set both an attachment and a URL. filePath and button stay
     * null.
     */
    public CommunityDownloadEvent(CommunityAttachment attachment, @State int state, String url) {
        this.attachment = attachment;
        this.state = state;
        this.url = url;
    }

    public CommunityDownloadEvent(CommentEntity comment,CommunityAttachment attachment, @State int state, String url) {
        this.comment = comment;
        this.attachment = attachment;
        this.state = state;
        this.url = url;
    }

    /**
     * getUrl returns null for events built by this constructor and by the two Button constructors
     * below.
     */
    public CommunityDownloadEvent(CommunityAttachment attachment,@State int state) {
        this.attachment = attachment;
        this.state = state;
    }

    /**
     * Keeps a reference to the Button itself, so whoever receives the event can update that widget
     * directly.
     */
    public CommunityDownloadEvent(CommunityAttachment attachment, Button button,@State int state) {
        this.attachment = attachment;
        this.state = state;
        this.button = button;
    }

    /**
     * Comment plus Button form: url and filePath stay null.
     */
    public CommunityDownloadEvent(CommentEntity comment,CommunityAttachment attachment, Button button,@State int state) {
        this.comment = comment;
        this.attachment = attachment;
        this.state = state;
        this.button = button;
    }

    public CommunityAttachment getAttachment() {
        return attachment;
    }

    public CommentEntity getComment() {
        return comment;
    }

    public Button getButton() {
        return button;
    }

    public String getFilePath() {
        return filePath;
    }

    public @State int getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }
}
