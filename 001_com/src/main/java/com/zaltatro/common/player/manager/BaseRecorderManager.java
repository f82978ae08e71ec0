/*
 * Drives a single recorder from a native library: it creates the recorder lazily, passes control
 * calls through to it, and turns the recorder's callbacks into numeric state codes sent to
 * registered RecordStateListener objects. The constructor registers the manager with PlayControl,
 * which can later ask it to stop. Most control methods first claim the player session by pushing
 * this manager's hash-based id onto PlayerOwner. They then call ensurePlayer, so the recorder
 * exists before any call on it. Recorder callbacks arrive through playerListener, which forwards
 * them to overridable on* hooks; onPrepared acts on a pending start only while this manager still
 * owns the session.
 */
package com.zaltatro.common.player.manager;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.playcontrol.PlayControl;
import com.zaltatro.common.playcontrol.PlayerOwner;
import com.zaltatro.common.player.kgplayer.KgRecorder;
import com.zaltatro.common.player.kgplayer.PlayerBase2;
import com.zaltatro.common.player.kugouplayer.LibraryManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * base implementation of the whole life circle of the recorder
 *
 */
public class BaseRecorderManager implements PlayerEventSink{

    /**
     * player reference
     */
    protected PlayerBase2 player;
    /**
     * play start on preparation
     */
    private boolean pendingStart = false;
    /**
     * player loaded
     */
    protected boolean loaded = false;

    /**
     * Fans state codes out to RecordStateListener objects: 1 error, 2 completion, 3 stop, 4 record
     * start, 5 prepared, 6 info. The error and info codes also carry what and extra.
     */
    private PlayerDispatcher sessionNotifier;

    /**
     * Registering here lets PlayControl reach onAskStop. The dispatcher is created here because
     * the on* hooks use it without a null check.
     */
    public BaseRecorderManager(){
        PlayControl.getInstance().registerMember(this);

        sessionNotifier = new PlayerDispatcher();
    }

    /**
     * creates the recorder and attaches the listener
     */
    protected void initPlayer() {
        // The recorder is created only when the native library loads. Otherwise player stays null,
        // and every method guarded by ensurePlayer skips its recorder call.
        if(LibraryManager.loadLibrary()){
            player = KgRecorder.create(KGCommonApplication.getContext());
            // The listener is attached once, at creation. playerListener is already set by then,
            // because field initializers run before any method can call initPlayer.
            if(player!=null){
                player.setListeners(playerListener);
            }
        }
    }

    /**
     * load the player if needed
     * @return whether a player is available
     */
    protected boolean ensurePlayer(){
        // Fast path without a lock once the recorder exists.
        if(player != null){
            return true;
        }
        // The lock is on the class object, so creation is serialized across all manager instances,
        // not only this one.
        synchronized(BaseRecorderManager.class){
            initPlayer();;
        }
        // False when the library failed to load or create returned null.
        return player!=null;
    }


    /**
     * start on preparation
     * @param isPlay
     */
    public void setPendingStart(boolean isPlay) {
        // Read by onPrepared when the recorder reports that it is ready.
        pendingStart = isPlay;
    }

    /**
     * makes this manager the owner of the player session
     * @return always true
     */
    public boolean registerSession() {
        // Called first by playRange, setDataSource, start and pause, so each of them claims the
        // session before using the recorder.
        PlayControl.getInstance().unregisterMember(this);
        PlayerOwner.getInstance().pushOwner(sessionId());
        return true;
    }

    /**
     * current availability of session
     * @return whether this manager owns the session
     */
    public boolean isCurrentSession() {
        // onPrepared relies on this check so that a manager which lost the session does not act on
        // a late prepare callback.
        return PlayerOwner.getInstance().getOwner() == sessionId();
    }

    /*
     * set up dataSource and start
     * @param data
     */
    public void startWithData(Object data){

        // The order matters. The source is set, then pendingStart is set to true, then start()
        // calls prepare. pendingStart must be true before prepare so that the prepared callback
        // finds it.
        if(ensurePlayer()){

            setDataSource(data);
            setPendingStart(true);
            start();

        }
    }

    /**
     * The path, the start and end positions, and both quality values are passed straight to the
     * recorder's startRecording.
     */
    public void playRange(String path,long startPos,long endPos,String oldQuality,int newQuality){
        registerSession();
        if(ensurePlayer()){
            player.startRecording(path,startPos,endPos,oldQuality,newQuality);
        }
    }

    /*
     * set up dataSource
     */
    public void setDataSource(Object data){
        registerSession();
        final Object source = data;
        if(ensurePlayer()){
            player.setDisplay(source);
        }
    }

    public void start(){
        registerSession();
        if(ensurePlayer()){
            player.prepare();
        }
    }

    public void pause(){
        registerSession();
        if(ensurePlayer()){
            player.start();
        }
    }

    public void resume(){
        if(ensurePlayer()){
            player.pause();
        }
    }

    /**
     * stop player
     */
    public void stop(){
        // If no recorder exists yet, ensurePlayer creates one first. Code 3 is dispatched only
        // after player.stop returns.
        if(ensurePlayer() && sessionNotifier!=null){
            player.stop();
            sessionNotifier.dispatchState(3);
        }
    }

    /*
     * get player reference
     */
    public PlayerBase2 getPlayer(){
        return player;
    }

    public int getPosition(){
        if(ensurePlayer()){
            return player.getState();
        }
        return 0;
    }

    /**
     * invoked when recording starts
     */
    protected void onRecordStarted() {
        if (DebugLog.isDebug) {
            DebugLog.log("BaseRecorderManager", "onStartRecord");
        }
        // State code 4 tells listeners that recording began.
        sessionNotifier.dispatchState(4);
    }

    /**
     * invoked when recording completed
     */
    protected void onRecordCompleted() {
        if (DebugLog.isDebug) {
            DebugLog.log("BaseRecorderManager", "onComplection");
        }
        // State code 2 tells listeners that recording completed.
        sessionNotifier.dispatchState(2);
    }

    /**
     * invoked when player is prepared
     */
    protected void onPrepared() {
        if (DebugLog.isDebug) {
            DebugLog.log("BaseRecorderManager", "onPrepared");
        }
        // Code 5 is dispatched before the pending-start check, so listeners hear about preparation
        // even when nothing else follows.
        sessionNotifier.dispatchState(5);
        if(pendingStart && isCurrentSession()){
            pause();
        }
        // The play mode is read again from DisplayUtils and applied each time preparation
        // completes.
        setPlayMode(DisplayUtils.getPlayMode(KGCommonApplication.getContext()));
    }

    /**
     * invoked when error occurs
     * @param what
     * @param extra
     */
    protected void onPlayerError(int what,int extra) {
        if(DebugLog.isDebug){
            DebugLog.log("BaseRecorderManager","onError:what="+what+";extra"+extra);
        }
        // Code 1, with the recorder's what and extra passed through unchanged.
        sessionNotifier.dispatchStateWithArgs(1,what,extra);
    }

    protected void onPlayerInfo(int what,int extra) {
        if(DebugLog.isDebug){
            DebugLog.log("BaseRecorderManager","onError:what="+what+";extra"+extra);
        }
        // Code 6, with what and extra passed through unchanged.
        sessionNotifier.dispatchStateWithArgs(6,what,extra);
    }

    /**
     * Forwards each recorder callback to a protected hook, so subclasses can change the behavior
     * by overriding the hooks and leave this listener alone.
     */
    protected PlayerBase2.CompositeListener playerListener = new PlayerBase2.CompositeListener() {

        @Override
        public void onStart(PlayerBase2 mp) {
            if (DebugLog.isDebug) {
                DebugLog.log("BaseRecorderManager", "onStartRecord");
            }
            onRecordStarted();
        }

        @Override
        public void onCompletion(PlayerBase2 mp) {
            if (DebugLog.isDebug) {
                DebugLog.log("BaseRecorderManager", "onCompletion");
            }
            onRecordCompleted();
        }

        @Override
        public void onPrepared(PlayerBase2 mp) {
            if (DebugLog.isDebug) {
                DebugLog.log("BaseRecorderManager", "onPrepared");
            }
            BaseRecorderManager.this.onPrepared();
        }

        @Override
        public void onError(PlayerBase2 mp, int what, int extra) {
            if (DebugLog.isDebug) {
                DebugLog.log("BaseRecorderManager", "onError:" + what + ":" + extra);
            }
            BaseRecorderManager.this.onPlayerError(what,extra);
        }

        @Override
        public void onInfo(PlayerBase2 mp, int what, int extra) {
            if (DebugLog.isDebug) {
                DebugLog.log("BaseRecorderManager", "onInfo:" + what + ":" + extra);
            }
            BaseRecorderManager.this.onPlayerInfo(what,extra);
        }
    };

    public int sessionId() {
        // The id comes from hashCode, so two managers count as different sessions only as far as
        // their hash codes differ.
        return hashCode();
    }

    public void setSurfaceSize(int width, int height){
        if(ensurePlayer()){
            player.setSurfaceSize(width,height);
        }
    }

    public void setPath(String path){
        // Null or empty paths are ignored, per TextUtils.isEmpty.
        if(ensurePlayer() && !TextUtils.isEmpty(path)){
            player.setDataSource(path);
        }
    }

    public void setNextPath(String path){
        if(ensurePlayer()){
            player.setRecordPath(path);
        }
    }

    public void setVolume(int volume){
        if(ensurePlayer()){
            player.setLooping(volume);
        }
    }

    public void setLooping(boolean looping){
        if(ensurePlayer()){
            player.seekTo(looping?1:0);
        }
    }

    public void setPlayMode(int mode){
        if(ensurePlayer()){
            // The mode value is passed to the recorder's setSpeed. onPrepared supplies it from
            // DisplayUtils.
            player.setSpeed(mode);
        }
    }

    /**
     * add player listener
     * @param listener
     */
    public void addListener(RecordStateListener listener){
        // Listeners receive the numeric codes listed at sessionNotifier.
        sessionNotifier.addListener(listener);
    }

    @Override
    public void onAskStop(PlayControl activity) {
        // A stop request from PlayControl goes through the same path as a direct stop() call,
        // including dispatch of code 3.
        stop();
    }

    @Override
    public void onAskPauseVolume(PlayControl activity) {

    }

    @Override
    public void onAskResumeVolume(PlayControl activity) {

    }

}
