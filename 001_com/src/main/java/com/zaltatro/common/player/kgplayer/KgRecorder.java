/*
 * Adapts a RecordController to the PlayerBase2 methods: each override forwards to a recorder call,
 * often one whose name differs from the override. Five anonymous listeners relay controller events
 * back to the inherited listener fields, logging each one when DebugLog is enabled. Instances come
 * only from create, which yields null if no controller can be built. A prepared flag is set on the
 * controller's prepared event and cleared on error and on pause. Setting a new recording path
 * always calls pause first, so the controller is stopped before the path changes.
 */
package com.zaltatro.common.player.kgplayer;

import android.content.Context;

import com.zaltatro.common.player.kugouplayer.RecordController;
import com.zaltatro.common.utils.DebugLog;

public class KgRecorder
  extends PlayerBase2
{
  private RecordController controller;
  private boolean prepared = false;
  
  /**
   * Java runs the field initializers declared below before this body, so the listener objects
   * already exist when they are registered here; with a null controller nothing is registered.
   */
  private KgRecorder(Context paramContext)
  {
    this.controller = RecordController.create(paramContext);
    RecordController recordController = this.controller;
    if (recordController != null)
    {
      recordController.setOnCompletionListener(this.completionListener2);
      this.controller.setOnStartRecordListener(this.startListener2);
      // Here errorListener and preparedListener name this class's own RecordController listener
      // fields, not the inherited fields with the same names.
      this.controller.setOnErrorListener(this.errorListener);
      this.controller.setOnPreparedListener(this.preparedListener);
      this.controller.setOnInfoListener(this.infoListener);
    }
  }
  
  // Returns null when no RecordController could be created
  public static KgRecorder create(Context paramContext)
  {
    KgRecorder recorder = new KgRecorder(paramContext);
    if (recorder.controller == null) {
      return null;
    }
    return recorder;
  }
  
  /**
   * Passes the what and extra codes through unchanged to bufferListener, when one is set.
   */
  private RecordController.OnInfoListener infoListener = new RecordController.OnInfoListener()
  {
    @Override
    public void onInfo(RecordController paramAnonymousRecordController, int paramAnonymousInt1, int paramAnonymousInt2)
    {
      if (DebugLog.enabled) {
        DebugLog.log("KGCoreRecoder", "onInfo:what=" + paramAnonymousInt1 + ";extra=" + paramAnonymousInt2);
      }
      if (KgRecorder.this.bufferListener != null) {
        KgRecorder.this.bufferListener.onInfo(KgRecorder.this, paramAnonymousInt1, paramAnonymousInt2);
      }
    }
  };
  /**
   * Turns the controller's start-record event into an onStart call on the inherited startListener.
   */
  private RecordController.OnStartRecordListener startListener2 = new RecordController.OnStartRecordListener()
  {
    @Override
    public void onStartRecord(RecordController paramAnonymousRecordController)
    {
      if (DebugLog.enabled) {
        DebugLog.log("KGCoreRecoder", "onStartRecord");
      }
      if (KgRecorder.this.startListener != null) {
        KgRecorder.this.startListener.onStart(KgRecorder.this);
      }
    }
  };
  private RecordController.OnCompletionListener completionListener2 = new RecordController.OnCompletionListener()
  {
    @Override
    public void onCompletion(RecordController paramAnonymousRecordController)
    {
      if (DebugLog.enabled) {
        DebugLog.log("KGCoreRecoder", "onCompletion");
      }
      if (KgRecorder.this.completionListener != null) {
        KgRecorder.this.completionListener.onCompletion(KgRecorder.this);
      }
    }
  };
  /**
   * Marks the recorder prepared, then reports the event to stopListener.
   */
  private RecordController.OnPreparedListener preparedListener = new RecordController.OnPreparedListener()
  {
    @Override
    public void onPrepared(RecordController paramAnonymousRecordController)
    {
      if (DebugLog.enabled) {
        DebugLog.log("KGCoreRecoder", "onPrepared");
      }
      KgRecorder.this.prepared = true;
      if (KgRecorder.this.stopListener != null) {
        KgRecorder.this.stopListener.onPrepared(KgRecorder.this);
      }
    }
  };
  /**
   * The prepared flag is cleared before logging, so it is false even when no progressListener is
   * there to receive the error.
   */
  private RecordController.OnErrorListener errorListener = new RecordController.OnErrorListener()
  {
    @Override
    public void onError(RecordController paramAnonymousRecordController, int paramAnonymousInt1, int paramAnonymousInt2)
    {
      KgRecorder.this.prepared = false;
      if (DebugLog.enabled) {
        DebugLog.log("KGCoreRecoder", "onError:what=" + paramAnonymousInt1 + ";extra=" + paramAnonymousInt2);
      }
      if (KgRecorder.this.progressListener != null) {
        KgRecorder.this.progressListener.onError(KgRecorder.this, paramAnonymousInt1, paramAnonymousInt2);
      }
    }
  };
  
  /**
   * Sends an untyped path object to the single-argument setRecordPath. pause sets isStopRecord to
   * true and stops the controller; only after that are the two flags reset, so the new path is
   * applied with isStopRecord false and isFirstStartRecord true.
   */
  @Override
  public void setDisplay(Object paramObject)
  {
    if (DebugLog.enabled) {
      DebugLog.log("KGCoreRecoder", "setRecordPath: recordParam");
    }
    pause();
    this.controller.isStopRecord = false;
    this.controller.isFirstStartRecord = true;
    this.controller.setRecordPath(paramObject);
  }
  
  @Override
  public void prepare()
  {
    if (DebugLog.enabled) {
      DebugLog.log("KGCoreRecoder", "prepareAsync");
    }
    this.controller.prepareAsync();
  }
  
  @Override
  public void start()
  {
    if (DebugLog.enabled) {
      DebugLog.log("KGCoreRecoder", "start");
    }
    this.controller.start();
  }
  
  /**
   * Follows the same stop-then-reset order as setDisplay, then passes the accompaniment path, its
   * start and end in milliseconds, the output path and the format to setRecordPath.
   */
  @Override
  public void startRecording(String paramString1, long paramLong1, long paramLong2, String paramString2, int paramInt)
  {
    if (DebugLog.enabled) {
      DebugLog.log("KGCoreRecoder", "setRecordPath:" + paramString2 + ";accompanyPath=" + paramString1 + ";format=" + paramInt + ";accompanyStartMs=" + paramLong1 + ";accompanyEndMs=" + paramLong2);
    }
    pause();
    this.controller.isStopRecord = false;
    this.controller.isFirstStartRecord = true;
    this.controller.setRecordPath(paramString1, paramLong1, paramLong2, paramString2, paramInt);
  }
  
  /**
   * Clears prepared and flags the controller as stopped before calling the controller's stop.
   */
  @Override
  public void pause()
  {
    this.prepared = false;
    this.controller.isStopRecord = true;
    this.controller.stop();
  }
  
  /**
   * Calls the controller's pause; the log tag reads "pause" to match.
   */
  @Override
  public void stop()
  {
    if (DebugLog.enabled) {
      DebugLog.log("KGCoreRecoder", "pause");
    }
    this.controller.pause();
  }
  
  @Override
  public RecordController getRecordController()
  {
    return this.controller;
  }
  
  @Override
  public int getState()
  {
    return this.controller.getStatus();
  }
  
  /**
   * The int goes to the controller as a headset mode.
   */
  @Override
  public void seekTo(int paramInt)
  {
    if (DebugLog.enabled) {
      DebugLog.log("KGCoreRecoder", "setHeadsetMode:" + paramInt);
    }
    this.controller.setHeadsetMode(paramInt);
  }
  
  @Override
  public void setDataSource(String paramString)
  {
    // Forwards the string unchanged as the RTMP accompaniment.
    this.controller.setAccompanyForRtmp(paramString);
  }
  
  @Override
  public void setSurfaceSize(int paramInt1, int paramInt2)
  {
    // Both ints go to the controller's music-volume call in the same order.
    this.controller.setMusicVolumeForKuqunRtmp(paramInt1, paramInt2);
  }
  
  @Override
  public void setRecordPath(String paramString)
  {
    // Sends the string to the controller as RTMP metadata.
    this.controller.sendMetaDataForRtmp(paramString);
  }
  
  @Override
  public void setLooping(int paramInt)
  {
    // The int becomes the mixer's record volume.
    this.controller.setRecordVolumeForMixer(paramInt);
  }
  
  @Override
  public void setSpeed(int paramInt)
  {
    // The int becomes the mixer's play volume.
    this.controller.setPlayVolumeForMixer(paramInt);
  }
}
