/*
 * Drives a floating KTV mini bar, built from an inflated layout, that shows the current opus's
 * avatar, name and playing state. The constructor connects to a player delegate from the KTV
 * module, loads the animations and views, then fills in the opus from the delegate. show and hide
 * switch the root's visibility, stop or resume playback through the delegate, and report a state
 * code through setProgress. spread and retract animate the "more" panel and the name label in and
 * out, and a delayed handler message retracts them five seconds after the latest spread or click.
 */
package com.zaltatro.common.base.ktvplayingbar;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.ktv.android.song.entity.KtvGenericOpus;
import com.zaltatro.ktv.delegate.ErrorReporter;
import com.zaltatro.ktv.delegate.KtvModuleLoader;
import com.zaltatro.ktv.delegate.KtvPlayingCallback;
import com.zaltatro.ktv.delegate.KtvTargetManager;

import java.lang.ref.WeakReference;

public class KtvMiniPlayingBar implements View.OnClickListener, KtvMiniBarListener, SkinAware {

    
    private final String logTag = "wwhLog_ktv";

    /**
     * Milliseconds before the expanded panel retracts on its own, counted from the most recent
     * spread or click.
     */
    private final long hideDelay = 5000;

    /**
     * Names longer than this many characters are cut to this length and followed by the ellipsis.
     */
    private final int maxNameLength = 10;
    private final String ellipsis = "…";
    private View root;
    private Activity activity;

    private KGCommonCircularImageView closeView;
    private KGCommonCircularImageView nextView;
    private View moreLayout;
    private TextView opusNameView;
    private KGImageView stateView;
    private KGCommonCircularImageView avatarView;
    private KtvProgressView progressView;
    private Animation nameSpreadAnim;
    private Animation nameRetractAnim;
    private Animation moreSpreadAnim;
    private Animation collapseMoreAnim;
    private KtvPlayingCallback delegate;
    /**
     * Reported to the delegate through setProgress: 1 after construction or a stopping hide, 2
     * after any other hide, and 3 when shown.
     */
    private int state = 1;
    HideHandler hideHandler;

    private final int layoutId = ResourceIds.Layout2.ktv_mini_playing_bar_layout;
    /**
     * The bar's own record of whether playback runs. Only the state-view click changes it, and it
     * selects both whether the icon animation runs and whether the play or pause icon is shown.
     */
    private boolean playing = true;
    private boolean enabled = true;
    

    private long opusId;
    private String authorHeadUrl;
    private String opusHash;
    private String opusName;
    private float offset = 0;

    public KtvMiniPlayingBar(Activity activity) {
        this.activity = activity;
        // Order matters: bindOpus reads the opus from the delegate, and it calls loadOpus, which
        // writes into the views, so both must exist first.
        initDelegate();
        initAnimations();
        initViews();
        bindOpus();
    }

    /**
     * 绑定作品
     * 
     */
    private void bindOpus() {
        // With no delegate or no current opus the fields keep their previous values, and loadOpus
        // still runs with them, even when they are null.
        if (delegate != null) {
            KtvGenericOpus currentOpus = delegate.getCurrentOpus();
            if (currentOpus != null) {
                opusName = currentOpus.getKtvOpusName();
                authorHeadUrl = currentOpus.getKtvOpusAuthorHeadUrl();
                opusId = currentOpus.getKtvOpusId();
                opusHash = currentOpus.getKtvOpusHash();
            }
        }
        loadOpus(authorHeadUrl, opusName);
    }

    private void initAnimations() {
        nameSpreadAnim = AnimationUtils.loadAnimation(activity,
                ResourceIds.AnimRes.ktv_mini_playing_bar_name_spread);
        nameRetractAnim = AnimationUtils.loadAnimation(activity,
                ResourceIds.AnimRes.ktv_mini_playing_bar_name_retract);
        // Each end handler refreshes the state icon, because the expanded test in updateStateIcon
        // depends on the final visibility of both views.
        nameSpreadAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                log("name spread animation start");
                opusNameView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                log("name spread animation end");
                opusNameView.setVisibility(View.VISIBLE);
                updateStateIcon();
            }
        });

        nameRetractAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                log("name retract animation start");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                log("name retract animation end");
                // The retract animation leaves the name visible while it runs, so GONE is applied
                // only here at the end.
                opusNameView.setVisibility(View.GONE);
                updateStateIcon();
            }
        });

        moreSpreadAnim = AnimationUtils.loadAnimation(activity,
                ResourceIds.AnimRes.ktv_mini_playing_bar_more_spread);
        collapseMoreAnim = AnimationUtils.loadAnimation(activity,
                ResourceIds.AnimRes.ktv_mini_playing_bar_more_retract);

        moreSpreadAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                log("more spread animation start");
                moreLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                log("more spread animation end");
                moreLayout.setVisibility(View.VISIBLE);
                updateStateIcon();
            }
        });

        collapseMoreAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                log("more retract animation start");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                log("more retract animation end");
                moreLayout.setVisibility(View.GONE);
                updateStateIcon();
            }
        });
    }

    
    private void initDelegate() {
        // Tries to get the module synchronously first; a null module or delegate falls through to
        // the asynchronous load below.
        KtvTargetManager ktvModule = KtvModuleLoader.loadSync("KtvMiniPlayingBar#initDelegate");
        if (ktvModule != null) {
            delegate = ktvModule.getPlayerDelegate(activity);
        }
        if (delegate == null) {
            log("delegate is null, call ktv module");
            // The subscription completes later on the main thread. Until then delegate stays null,
            // and every guarded delegate call in this class is skipped.
            KtvModuleLoader.loadOnMain("KtvMiniPlayingBar#initDelegate").subscribe(
                    new rx.functions.Action1() {
                        @Override
                        public void call(Object manager) {
                            onModuleLoaded((KtvTargetManager) manager);
                        }

                        public void onModuleLoaded(KtvTargetManager manager) {
                            log("ktv module loaded");
                            delegate = manager.getPlayerDelegate(activity);
                            delegate.setPlayingBar(KtvMiniPlayingBar.this);
                            delegate.bindActivity(activity);
                            delegate.setProgress(state);
                        }
                    }, new ErrorReporter(false));

        } else {
            log("delegate not null");
            // Both paths register this bar, bind the activity and push the current state, which is
            // 1 during construction.
            delegate.setPlayingBar(this);
            delegate.bindActivity(activity);
            delegate.setProgress(state);
        }
    }

    private void initViews() {
        // Inflated without a parent; the caller attaches the view returned by getView.
        root = LayoutInflater.from(activity).inflate(layoutId, null);
        closeView = (KGCommonCircularImageView) root
                .findViewById(ResourceIds.Id.ktv_minibar_close_view);
        nextView = (KGCommonCircularImageView) root.findViewById(ResourceIds.Id.ktv_minibar_next_view);
        moreLayout = root
                .findViewById(ResourceIds.Id.ktv_minibar_float_more_layout);
        opusNameView = (TextView) root.findViewById(ResourceIds.Id.ktv_minibar_float_opus_name);
        stateView = (KGImageView) root.findViewById(ResourceIds.Id.ktv_minibar_state_view);
        avatarView = (KGCommonCircularImageView) root
                .findViewById(ResourceIds.Id.ktv_minibar_avatar_view);
        progressView = (KtvProgressView) root.findViewById(ResourceIds.Id.ktv_minibar_progress_view);
        closeView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        opusNameView.setOnClickListener(this);
        stateView.setOnClickListener(this);
        // A Handler built without a looper binds to the constructing thread's looper, so delayed
        // retracts are delivered on that thread.
        hideHandler = new HideHandler(this);
        root.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the bar while the panel is open collapses it at once. Returning
                // false lets the touch continue to the bar's normal handling.
                if (isShown() && moreLayout.getVisibility() == View.VISIBLE) {
                    retract(false);
                }
                return false;
            }
        });
    }

    public View getView() {
        return root;
    }

    public boolean isShown() {
        return root.getVisibility() == View.VISIBLE;
    }

    /**
     * The bar counts as expanded only when both the panel and the name are VISIBLE.
     */
    public boolean isMoreAndNameShown() {
        return moreLayout.getVisibility() == View.VISIBLE
                && opusNameView.getVisibility() == View.VISIBLE;
    }

    public void spread() {
        log("spread bar");
        if (!isShown()) {
            return;
        }
        // Views are made visible before their animations start. A view that is INVISIBLE rather
        // than GONE is left untouched.
        if (moreLayout.getVisibility() == View.GONE) {
            moreLayout.setVisibility(View.VISIBLE);
            moreSpreadAnim.cancel();
            log("try to start spread animation -- more");
            moreLayout.startAnimation(moreSpreadAnim);
        }
        if (opusNameView.getVisibility() == View.GONE) {
            opusNameView.setVisibility(View.VISIBLE);
            nameSpreadAnim.cancel();
            log("try to start spread animation -- name");
            opusNameView.startAnimation(nameSpreadAnim);
        }
       // Runs even when nothing needed expanding, so repeated spreads keep pushing back the
       // auto-retract.
       scheduleAutoHide();
        
    }
    
    //更新自动隐藏任务
    private void scheduleAutoHide(){
        // Removing the pending message first keeps at most one in the queue and restarts the
        // countdown. Example: clicks at 0 s and 3 s retract the panel at 8 s, not 5 s.
        hideHandler.removeMessages(1);
        hideHandler.sendEmptyMessageDelayed(1, hideDelay);
    }

    public void retract(boolean needAnimate) {
        if (!isShown()) {
            return;
        }
        if (moreLayout.getVisibility() == View.VISIBLE) {
            collapseMoreAnim.cancel();
            // cancel resets any running animation first. Without animation the view goes GONE at
            // once; on the animated path it stays visible until onAnimationEnd.
            if (needAnimate) {
                moreLayout.startAnimation(collapseMoreAnim);
            } else {
                moreLayout.setVisibility(View.GONE);
            }
        }
        if (opusNameView.getVisibility() == View.VISIBLE) {
            nameRetractAnim.cancel();
            if (needAnimate) {
                opusNameView.startAnimation(nameRetractAnim);
            } else {
                opusNameView.setVisibility(View.GONE);
            }
        }
        updateStateIcon();
    }

    public void show() {
        // Each guard returns quietly: the module is not loaded, the bar is disabled, or no
        // delegate reports playback.
        if (!KtvModuleLoader.isLoaded()){ //ktv模块未加载
            return;
        }
        if(!enabled){
            return;
        }
        if (delegate == null || !delegate.isPlaying()) {
            //ktv模块没有在播放，不显示小组件
            return;
        }
        if (!isShown()) {
            //显示
            state = 3;
            if (delegate != null) {
                delegate.setProgress(state);
            }
            root.setVisibility(View.VISIBLE);
            updateStateIcon();
            // The auto-retract only needs scheduling if the panel is still expanded from before.
            if (isMoreAndNameShown()) {
            //更新自动隐藏任务
               scheduleAutoHide();
            }
            //重新加载当前信息
            loadOpus(authorHeadUrl, opusName);
        }
    }

    
    public void hide(boolean stop, boolean needResume) {
        // When shown, the root is hidden before updateStateIcon, so the icon animation stops. stop
        // then takes precedence over needResume: it stops playback through the delegate and clears
        // the progress ring.
        if(isShown()) {
            //隐藏
            state = 2;
            root.setVisibility(View.GONE);
            progressView.stop();
            updateStateIcon();
            if(stop){
                state = 1;
                if(delegate != null) {
                    delegate.onStop();
                }
                progressView.reset();
            }
            else if(needResume){
                state = 2;
                if(delegate != null) {
                    delegate.onResume();
                }
            }
            retract(false);
        }
        else{
            // When the bar is already hidden only the state changes, with an optional resume; the
            // views are left alone.
            if(stop){
                state = 1;
            }
            else {
                state = 2;
                if (needResume) {
                    if (delegate != null) {
                        delegate.onResume();
                    }
                }
            }
        }
        // Whichever branch ran, the final state reaches the delegate once here.
        if(delegate != null){
            delegate.setProgress(state);
        }
    }

    private AnimationDrawable loadPlayAnimation() {
        // The cast requires the resource to inflate to an AnimationDrawable; any other drawable
        // type throws ClassCastException.
        return (AnimationDrawable) activity.getResources().getDrawable(
                ResourceIds.DrawableRes2.ktv_mini_bar_play_anim);
    }

    public void updateStateIcon() {
        // While the bar is hidden, only a running icon animation is stopped.
        if (!isShown()) {
            //没有显示
            Drawable d = stateView.getDrawable();
            if (d != null && d instanceof AnimationDrawable) {
                AnimationDrawable anim = (AnimationDrawable) d;
                if (anim.isRunning()) {
                    anim.stop();
                }
            }
        } else {
            //显示中
            Drawable d = stateView.getDrawable();
            // A collapsed bar shows the play animation, running only while playing. If the view
            // holds a static icon left from the expanded state, a newly loaded animation replaces
            // it.
            if (!isMoreAndNameShown()) {
                //没有展开
                if (d != null && d instanceof AnimationDrawable) {
                    if(isPlaying()){
                        AnimationDrawable anim = (AnimationDrawable) d;
                        if(!anim.isRunning()){
                            anim.start();
                        }
                    }
                    else{
                        AnimationDrawable anim = (AnimationDrawable) d;
                        if (anim.isRunning()) {
                            anim.stop();
                        }
                    }
                } else {
                    AnimationDrawable anim = loadPlayAnimation();
                    stateView.setImageDrawable(anim);

                    if(isPlaying()){
                        anim.start();
                    }
                }
            } else {
                //展开
                if (isPlaying()) {
                    stateView.setImageDrawable(activity.getResources().getDrawable(
                            ResourceIds.DrawableRes2.ktv_mini_bar_pause));
                } else {
                    stateView.setImageDrawable(activity.getResources().getDrawable(
                            ResourceIds.DrawableRes2.ktv_mini_bar_play));                    
                }
            }
        }
    }

    private boolean isPlaying() {
        return playing;
    }

    private static class HideHandler extends Handler {
        /**
         * Weak, so a message still queued does not keep the bar reachable; if the bar has been
         * collected, the message is dropped.
         */
        private WeakReference<KtvMiniPlayingBar> bar;

        public HideHandler(KtvMiniPlayingBar bar) {
            this.bar = new WeakReference<KtvMiniPlayingBar>(bar);
        }

        @Override
        public void handleMessage(Message msg) {
            KtvMiniPlayingBar bar = this.bar.get();
            if (bar == null) {
                return;
            }
            // Message 1 is the auto-retract queued by scheduleAutoHide, and it retracts with
            // animation.
            if (msg.what == 1) {
                bar.retract(true);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Every click, on any of the four views, ends by restarting the auto-retract countdown.
        if (v.getId() == ResourceIds.Id.ktv_minibar_close_view) {
            // The close button hides the bar with stop set, which stops playback and resets the
            // ring.
            hide(true, false);
        } else if (v.getId() == ResourceIds.Id.ktv_minibar_next_view) {
            if (delegate != null) {
                delegate.onPause();
            }
        } else if (v.getId() == ResourceIds.Id.ktv_minibar_float_opus_name) {
            if (delegate != null) {
                delegate.setSongInfo(opusId, opusHash);
            }
        } else if (v.getId() == ResourceIds.Id.ktv_minibar_state_view) {
            // When expanded, a tap calls onResume and clears playing, or calls onStart and sets
            // it; the flag changes only if a delegate exists. When collapsed, the tap expands the
            // bar instead.
            if (isMoreAndNameShown()) {
                if (isPlaying()) {
                    if (delegate != null) {
                        delegate.onResume();
                        playing = false;
                    }
                } else {
                    if (delegate != null) {
                        delegate.onStart();
                        playing = true;
                    }
                }
            } else {
                spread();
            }
            updateStateIcon();
        }
        //更新自动隐藏任务
        scheduleAutoHide();
    }


    private void loadOpus(final String url, final String name) {
        // runOnUiThread runs the block at once when already on the UI thread, and posts it
        // otherwise.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Each opus load restarts the ring at zero. Because setProgress queues a frame,
                // this also restarts the ring's frame loop.
                progressView.setProgress(0);
                // Glide loads the URL at 150 by 150 pixels, shows the default singer image on
                // failure and cross-fades over 1000 ms.
                com.bumptech.glide.Glide.with(activity).load(url).override(150, 150)
                        .error(ResourceIds.DrawableRes2.icon_singer_image_default).crossFade(1000)
                        .into(avatarView);
                opusNameView.setText(formatName(name));
            }
        });

    }
    
    private String formatName(String opusName) {
        if (TextUtils.isEmpty(opusName)) {
            return opusName;
        }
        // Example: a 12-character name becomes its first 10 characters plus "…". A name of exactly
        // 10 characters is returned unchanged, and a null or empty name is returned as is.
        if (opusName.length() > maxNameLength) {
            StringBuilder name = new StringBuilder(opusName.substring(0, maxNameLength));
            name.append(ellipsis);
            log("name's length over max , the formatName : " + name);
            return name.toString();
        }
        return opusName;
    }

    private void log(String msg){
        if(DebugLog.isDebug){
            DebugLog.log(logTag, msg);
        }
    }

    public void setEnabled(boolean enabled, boolean isFinishing) {
        this.enabled = enabled;
        // Enabling shows the bar only if the other show conditions hold. Disabling hides it
        // without stopping, and resumes playback only when isFinishing is true.
        if(enabled){
            show();
        }
        else{
            hide(false, isFinishing);
        }
    }

    @Override
    public void applySkin() {
    }
}
