package com.zaltatro.android.share.countersign;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.share.countersign.delegate.DialogDelegate;
import com.zaltatro.android.share.countersign.entity.ShareData;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * The page of a received countersign: what it stands for, with a button that opens it and one
 * that plays it (type 1); or, when it could not be read, a retry (type 2) or the refusal (type 3).
 */
public class ParsedSignDelegate extends DialogDelegate {

    private Listener listener = null;

    public ParsedSignDelegate(Dialog dialog) {
        super(dialog);
    }

    @Override
    public void onShow() {
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        bindButtons();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void bindButtons() {
        Dialog dialog = getDialog();
        TextView title = (TextView) dialog.findViewById(R.id.tv_parsed_title);
        Button openBtn = (Button) dialog.findViewById(R.id.scbtn_open_sign);
        View playBtn = dialog.findViewById(R.id.scbtn_play_sign);
        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        Bundle args = getArguments();
        switch (args == null ? 0 : args.getInt("type", 0)) {
            case 1:
                final ShareData data = (ShareData) args.getSerializable("data");
                title.setText(data.getName());
                openBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        open(data);
                    }
                });
                playBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        play(v, data);
                    }
                });
                break;
            case 2:
                title.setText(R.string.ku_network_error);
                playBtn.setVisibility(View.GONE);
                openBtn.setText(R.string.comment_list_retry_button);
                openBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onRetryFromData();
                        }
                    }
                });
                break;
            case 3:
                title.setText(R.string.ku_music_cannot_be_shared);
                playBtn.setVisibility(View.GONE);
                openBtn.setVisibility(View.GONE);
                break;
        }
    }

    private void open(ShareData data) {
        if (listener == null) {
            return;
        }
        switch (data.getType()) {
            case 2:
                listener.onSpecialClick(data.getId());
                break;
            case 3:
                listener.onAlbumClick(data.getId(), data.getImageUrl());
                break;
            case 4:
                listener.onCloudPlaylistClick(data.getId(), data.getUserId(), data.getUserName(), data.getImageUrl(),
                        data.getName(), data.getListType());
                break;
            default:
                listener.onOpenPlaylist(data.getSongs(), data.getName(), data.getImageUrl(), data.getUserName());
                break;
        }
    }

    private void play(View view, ShareData data) {
        if (listener == null) {
            return;
        }
        switch (data.getType()) {
            case 2:
                listener.onShareSongs(view, data.getId(), true);
                break;
            case 3:
                listener.onShareSongs(view, data.getId(), false);
                break;
            case 4:
                listener.onSharePlaylist(view, data.getId(), data.getUserId(), data.getListType());
                break;
            default:
                if (data.getSongs().size() == 1) {
                    listener.onPlayMusic(view, data.getSongs().get(0));
                } else {
                    listener.onPlayMusics(view, data.getSongs());
                }
                break;
        }
    }

    @Override
    public void onHide() {
    }

    public interface Listener {

        void onOpenPlaylist(ArrayList<KGMusic> musics, String playlistName, String img_url, String nickName);

        void onPlayMusic(View view, KGMusic music);

        void onPlayMusics(View view, ArrayList<KGMusic> musics);

        void onSpecialClick(long specialId);

        void onAlbumClick(long albumid, String imageurl);

        void onCloudPlaylistClick(long listid, long listOwnerId, String listOwnerName, String playlistImg, String listName, int listType);

        void onShareSongs(View source, long ids, boolean isPlaylist);

        void onSharePlaylist(View source, long listid, long listOwnerId, int listType);

        void onRetryFromData();

        void onClose();
    }
}
