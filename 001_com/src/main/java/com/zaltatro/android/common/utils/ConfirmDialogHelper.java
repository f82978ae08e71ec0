/*
 * Builds a KGFile for a song and shows it in a SongInfoDialog hosted by the given
 * DelegateFragment. For KGMusic input, the quality comes from the scanned local file info, and the
 * music is bound onto the file before the dialog sees it. The local-music path first resolves the
 * file from the entry, its file id or the database, and shows nothing when no file is found. Each
 * show method builds a new dialog and calls setFile before show.
 */
package com.zaltatro.android.common.utils;

import com.zaltatro.android.app.dialog.confirmdialog.SongInfoDialog;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.scan.ScanUtil;

public class ConfirmDialogHelper {

	public static void showMusicConfirmDialog(KGMusic music, int index,
			DelegateFragment fragement, boolean lastSongDeleted) {

		if (music == null)
			return;
		// The quality list has one element: the code that ScanUtil reports for the local file
		// matching this hash and file name, converted with AudioQuality.fromCode.
		KGFile file = AudioPlaybackUtils.getKGFileToPlay(music,
				new AudioQuality[] { AudioQuality.fromCode(ScanUtil
						.findLocalFileInfo(music.getHash(),
								music.getFileName()).quality) });
		// Binding runs after the file is chosen, so the dialog gets a file that carries this
		// music's data.
		file.bindMusic(file, music);

		showFileConfirmDialog(file, fragement);
	}

	public static void showFileConfirmDialog(KGFile file,
			DelegateFragment fragement) {
		SongInfoDialog dialog = new SongInfoDialog(fragement);
		dialog.setFile(file);
		dialog.show();
	}
	
	/**
	 * Same as showFileConfirmDialog, but it also sets the dismiss callback and the quality index.
	 * Both are set before show().
	 */
	public static void showFileConfirmDialogWithListener(KGFile file,
			DelegateFragment fragement, SongInfoDialog.OnDismissCallback callback , int index) {
		SongInfoDialog dialog = new SongInfoDialog(fragement);
		dialog.setFile(file);
		dialog.setCallback(callback);
		dialog.setQuality(index);
		dialog.show();
	}

	public static void showLocalMusicConfirmDialog(LocalMusic music,
			DelegateFragment delegateFragment) {

		if (music == null)
			return;

		KGFile file = null;
		// The file is resolved in order: the file already attached, then a lookup by fileId when
		// it is above 0, then a database lookup by musicId whose fileId is used.
		if (music.getFile() != null) {
			file = music.getFile();
		} else if (music.getFileId() > 0) {
			file = DownloadFacade.getFileById(music.getFileId());
		} else {
			LocalMusic lm = LocalMusicDao.getLocalMusicById(music.getMusicId());
			if (lm != null) {
				file = DownloadFacade.getFileById(lm.getFileId());
			}
		}

		// If every lookup fails, nothing is shown and the call returns quietly.
		if (file != null) {
			// Uses the fully editable mode and passes the LocalMusic as well as the file.
			SongInfoDialog dialog = new SongInfoDialog(delegateFragment,
					SongInfoDialog.MODE_EDITABLE_ALL);
			dialog.setLocalMusic(music);
			dialog.setFile(file);
			dialog.show();
		}
	}

	public static void showHighQualityConfirmDialog(KGMusic musicinfo,
			DelegateFragment delegateFragment) {

		if (musicinfo == null)
			return;

		// Quality is fixed at high here instead of being read from scan info, and the dialog is
		// set editable.
		KGFile file = musicinfo.toKGFile(AudioQuality.QUALITY_HIGH);
		file.bindMusic(file, musicinfo);

		SongInfoDialog dialog = new SongInfoDialog(delegateFragment);
		dialog.setFile(file);
		dialog.setEditable(true);
		dialog.show();
	}

	public static void showScannedMusicConfirmDialog(KGMusic musicinfo,
			DelegateFragment fragement) {
		// There is no null check here, so musicinfo must be non-null: its hash is read at once.
		KGFile file = AudioPlaybackUtils.getKGFileToPlay(musicinfo,
				new AudioQuality[] { AudioQuality.fromCode(ScanUtil
						.findLocalFileInfo(musicinfo.getHash(),
								musicinfo.getFileName()).quality) });
		file.bindMusic(file, musicinfo);
		showFileConfirmDialog(file, fragement);
	}

	public static void showMusicConfirmDialogWithListener(KGMusic music, DelegateFragment fragement,
			SongInfoDialog.OnDismissCallback callback,int index) {
		// music must be non-null because it is dereferenced straight away. The index is passed on
		// as the dialog's quality index.
		KGFile file = AudioPlaybackUtils.getKGFileToPlay(music,
				new AudioQuality[] { AudioQuality.fromCode(ScanUtil
						.findLocalFileInfo(music.getHash(),
								music.getFileName()).quality) });
		file.bindMusic(file, music);
		showFileConfirmDialogWithListener(file, fragement, callback,index);
	}
}
