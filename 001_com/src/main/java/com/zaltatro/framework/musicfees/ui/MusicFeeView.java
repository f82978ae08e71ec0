/*
 * Contract for a fee view that refreshes itself, returns the MusicFeesResponse for a fee type and
 * cash type, binds buy and listen buttons and a song list with its loading view, and supplies a
 * title.
 */
package com.zaltatro.framework.musicfees.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;

import java.util.List;

public interface MusicFeeView {

	void refresh();

	MusicFeesResponse getFeeEntity(int feeType, int cashType);

	void bindButtons(TextView buyButton, Button listenButton);

	void bindSongs(List<KGSong> songs, View loadingView);

	String getTitle();
}
