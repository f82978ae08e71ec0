/*
 * Reacts to broadcasts about files that were added or removed over PC transfer, but only when the
 * transfer switch is on and at least two scan path sets exist. The bare file name from the "file"
 * extra becomes one candidate path under a fixed subfolder of each root in the second path set.
 * Only candidates that stay inside that subfolder are kept. An add starts a media scan of the
 * candidates; a remove deletes the library entry, queue entry and related records of a candidate
 * that is no longer on disk.
 */
package com.zaltatro.android.mediatransfer.pctransfer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.download.DownloadUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.module.mediatransfer.PcTransferUtils;
import com.zaltatro.common.scan.AudioScanPaths;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.IntentExtrasUtils;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class UsbConnectReceiver extends BroadcastReceiver
{
  /**
   * Read from the shared config on every broadcast, so a change to the switch applies to the next
   * event without re-registering the receiver.
   */
  public static boolean isTransferEnabled()
  {
    return ConfigManager2.getInstance().getBoolean(ListenConfigKeys.listenSwitchparamPctransfer);
  }
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Index 1 of the path sets is used as the scan roots, so with fewer than two sets the
    // broadcast is dropped before any extra is read.
    ArrayList<HashSet<String>> pathSets = AudioScanPaths.getPathSets();
    if ((pathSets == null) || (pathSets.size() < 2)) {
      return;
    }
    HashSet<String> scanPathSet = pathSets.get(1);
    // Filled by appendFilePaths with at most one path per scan root.
    ArrayList<String> filePaths = new ArrayList<>();
    if (isTransferEnabled())
    {
      if ("com.zaltatro.viper.mediatransfer.pctransfer_fileadd".equals(action))
      {
        String addedFile = IntentExtrasUtils.getStringExtra(intent, "file");
        if (DebugLog.enabled) {
          DebugLog.log("UsbConnectReceiver", "add:" + (addedFile == null ? "" : addedFile));
        }
        // An empty list means no root produced an accepted path (for example a null name or one
        // that escapes the folder), so no scan is started.
        appendFilePaths(addedFile, scanPathSet, filePaths);
        if (filePaths.size() > 0) {
          ScanUtil.getInstance(KGCommonApplication.getContext()).scanPathList(false, false, filePaths, false, false, true, true, true);
        }
      }
      else if ("com.zaltatro.viper.mediatransfer.pctransfer_filerm".equals(action))
      {
        String removedFile = IntentExtrasUtils.getStringExtra(intent, "file");
        if (DebugLog.enabled) {
          DebugLog.log("UsbConnectReceiver", "rm:" + (removedFile == null ? "" : removedFile));
        }
        appendFilePaths(removedFile, scanPathSet, filePaths);
        if (filePaths.size() <= 0) {
          return;
        }
        // Only the first tracked file that is gone from disk is removed
        Iterator<String> iterator = filePaths.iterator();
        while (iterator.hasNext())
        {
          String path = iterator.next();
          // A candidate that still exists on disk is skipped, so a remove event for a file that is
          // still present changes nothing.
          if (!new FileHelper2(path).exists())
          {
            KGFile kgFile = KGFileDao.findByPath(path);
            if (kgFile != null)
            {
              LocalMusic localMusic = LocalMusicDao.getLocalMusicByFileId(kgFile.getFileId());
              if (localMusic != null)
              {
                DownloadFacade.isTaskReady(localMusic.getAudioId(), 1);
                // Clears the transfer record, the background track id, the database row and the
                // playback queue entry, then refreshes downloads and broadcasts the deletion.
                PcTransferUtils.deleteTransferRange(localMusic.getSongId(), localMusic.getFileId());
                BackgroundServiceUtil.removeTrackId(localMusic.getTrackId());
                LocalMusicDao.deleteLocalMusics(new LocalMusic[] { localMusic });
                DownloadUtils.refresh();
                PlaybackServiceUtil.removeSongs(new long[] { localMusic.getAudioId() });
                BroadcastUtils.send(new Intent("com.zaltatro.viper.delete_audio_over"));
                BroadcastUtils.send(new Intent("com.zaltatro.android.remove_audio"));
                // If removing this song emptied the queue, listeners are also told that playback
                // has ended.
                if (PlaybackServiceUtil.getQueueSize() == 0)
                {
                  BroadcastUtils.send(new Intent("com.zaltatro.android.music.playbackend"));
                }
                return;
              }
            }
          }
        }
      }
    }
  }
  /**
   * Builds root + subfolder + name for each root. The root must end in a separator because it is
   * joined by plain concatenation: root "/sdcard/" and name "a.mp3" give
   * "/sdcard/<subfolder>/a.mp3". A null or empty name, or a null set or list, adds nothing.
   */
  private void appendFilePaths(String fileBaseName, HashSet<String> scanPathSet, ArrayList<String> resultPathList)
  {
    if ((TextUtils.isEmpty(fileBaseName)) || (scanPathSet == null) || (resultPathList == null)) {
      return;
    }
    if ((scanPathSet != null) && (scanPathSet.size() > 0))
    {
      Iterator<String> iterator = scanPathSet.iterator();
      while (iterator.hasNext())
      {
        String scanPath = iterator.next();
        String fullpath = scanPath + "kugoumusic/" + fileBaseName;
        // A name such as "../x" resolves outside the subfolder and is dropped here rather than
        // scanned or deleted.
        if (!isInsideFolder(scanPath + "kugoumusic/", fullpath)) {
          continue;
        }
        resultPathList.add(fullpath);
        if (DebugLog.enabled) {
          DebugLog.log("UsbConnectReceiver", "append:" + scanPath + "kugoumusic/" + fileBaseName);
        }
      }
    }
  }
  /**
   * Canonical forms resolve ".." and links before comparing. Appending the separator keeps base
   * "/m" from accepting "/m2/x", and it rejects the folder itself. Any IOException counts as
   * outside.
   */
  private static boolean isInsideFolder(String folder, String fullpath)
  {
    try
    {
      String base = new File(folder).getCanonicalPath();
      String target = new File(fullpath).getCanonicalPath();
      return target.startsWith(base + File.separator);
    }
    catch (IOException e)
    {
      return false;
    }
  }
}
