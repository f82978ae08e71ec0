/*
 * Drives a "guess what you like" page inside a favorites tab container. It shows a play button, a
 * spinning loading ring, a frame-animated spectrum and two tip texts, and it passes taps on to a
 * GuessYouLikeController. The controller's load callbacks start and stop the ring. Local playback
 * broadcasts refresh the button, spectrum and tips, and the loadingRunning flag keeps those
 * refreshes from replacing the ring while it spins. Setup is split across calls: onViewCreated
 * creates the handler and binds views, then onActivityCreated registers the receiver, loads
 * playlist info and attaches the controller. onDestroyView undoes all of it.
 */
package com.zaltatro.android.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudLoadCallback;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;

public class FavAudioGuessFragment extends FavAudioSubFragmentBase {

    private static final String TAG = "FavAudioGuessFragment";

    private ImageView spectrumImg;
    private ImageView playImg;
    private ImageView loadingImg;
    private TextView tipWhenStop;
    private TextView tipWhenPlay;
    private View contentLayout;

    private MessageDialog popDialog;
    private AnimationDrawable spectrumDrawable;
    private RotateAnimation loadingAnim;

    private boolean songsPending = false;
    /**
     * True from the moment the ring starts until showLoadingAnim(false) stops it. While it is set,
     * refreshPlayState does nothing.
     */
    private boolean loadingRunning = false;
    /**
     * Records which tip is on screen. refreshTipVisibility and the two slide animations set it,
     * and the receiver reads it so it does not start a swap that is already done.
     */
    private boolean tipShowingPlay;

    /**
     * Created in onViewCreated. It only handles message 1, which is posted when the playback
     * service reports it is initialized.
     */
    private FragmentHandler handler;
    private GuessYouLikeController guessController;

    public FavAudioGuessFragment() {
        // The constructor creates the controller, and onViewCreated creates it again if
        // onDestroyView has detached and nulled it.
        this.guessController = new PlayGuessCallback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_fav_audio_guess, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.handler = new FragmentHandler(this);
        // onDestroyView sets the controller to null, so a view created again on the same fragment
        // needs a new controller before onActivityCreated calls attach.
        if (this.guessController == null) {
            this.guessController = new PlayGuessCallback();
        }
        bindViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("com.zaltatro.android.buffering_resume_play");
        filter.addAction("com.zaltatro.android.play_buffering");
        filter.addAction("com.zaltatro.viper.action.playback_service_initialized");
        // Registered here and unregistered in onDestroyView.
        BroadcastUtils.registerLocal(this.playStateReceiver, filter);
        // The loader must be assigned first, because the base loadPlaylistInfo calls load on it
        // straight away.
        playlistLoader = FavPlaylistLoader.getInstance();
        loadPlaylistInfo();
        // The controller is attached only after the receiver is registered and the playlist info
        // is loaded.
        this.guessController.attach(this);
    }

    @Override
    public int getThisPage() {
        return 15;
    }

    @Override
    public int getPageIndex() {
        // The base class sets its pageId field by calling getPageIndex during construction, so for
        // this page pageId and getTabType are -1.
        return -1;
    }

    private void bindViews(View view) {
        this.contentLayout = view.findViewById(R.id.content_layout);
        this.tipWhenStop = (TextView) view.findViewById(R.id.tip1_when_stop_text);
        this.tipWhenPlay = (TextView) view.findViewById(R.id.tip1_when_play_text);
        this.playImg = (ImageView) view.findViewById(R.id.guess_play_img);
        this.loadingImg = (ImageView) view.findViewById(R.id.guess_loading);
        this.spectrumImg = (ImageView) view.findViewById(R.id.guess_spectrum);
        this.spectrumImg.setOnClickListener(this.clickListener);
        this.playImg.setOnClickListener(this.clickListener);
        // If the service is not connected yet, the playback_service_initialized broadcast later
        // sends handler message 1, which runs these same two refreshes.
        if (PlaybackServiceUtil.isServiceConnected()) {
            refreshPlayState();
            refreshTipVisibility();
        }
        showContent();
    }

    private boolean isGuessing() {
        return this.guessController.isPlayingGuessYouLike();
    }

    /**
     * The work is posted through runOnUITread, so controller callbacks may call this from any
     * thread. Both show(true) and show(false) build the rotation on first use.
     */
    private void showLoadingAnim(boolean show) {
        runOnUITread(new Runnable() {
            @Override
            public void run() {
                if (loadingAnim == null) {
                    if (DebugLog.enabled) {
                        DebugLog.log("testguess", "showLoadingAnim - initRotateAnimation");
                    }
                    initLoadingAnim();
                }
                if (show) {
                    // Calling show(true) again while the ring is already spinning does nothing, so
                    // the animation is not restarted.
                    if (loadingRunning) {
                        if (DebugLog.enabled) {
                            DebugLog.log("testguess", "showLoadingAnim - isAnimationRunning");
                        }
                        return;
                    }
                    try {
                        // While the ring spins, the button shows its plain normal image in place
                        // of the selector or the spectrum.
                        playImg.setImageResource(R.drawable.kg_fav_guess_play_normal);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    loadingImg.setVisibility(View.VISIBLE);
                    loadingImg.startAnimation(loadingAnim);
                    loadingRunning = true;
                    if (DebugLog.enabled) {
                        DebugLog.log("testguess", "showLoadingAnim - start anim");
                    }
                } else {
                    loadingAnim.cancel();
                    loadingImg.clearAnimation();
                    loadingImg.setVisibility(View.GONE);
                    // The flag must be cleared before refreshPlayState, because that method
                    // returns early while the flag is set.
                    loadingRunning = false;
                    if (DebugLog.enabled) {
                        DebugLog.log("testguess", "showLoadingAnim - stop anim");
                    }
                    refreshPlayState();
                }
            }
        });
    }

    private void initLoadingAnim() {
        // The two type values of 1 are Animation.RELATIVE_TO_SELF, so the ring turns around its
        // own centre (0.5, 0.5). Each turn takes 1400 ms, a repeat count of -1 means INFINITE, and
        // the linear interpolator keeps the speed constant.
        this.loadingAnim = new RotateAnimation(0.0f, 359.0f, 1, 0.5f, 1, 0.5f);
        this.loadingAnim.setDuration(1400);
        this.loadingAnim.setRepeatCount(-1);
        this.loadingAnim.setInterpolator(new LinearInterpolator());
    }

    /**
     * Chooses between two looks. If a guess queue is playing, the spectrum shows over an empty
     * button and its frames run unless playback is buffering. Otherwise the selector button shows
     * and the spectrum is hidden and stopped.
     */
    private void refreshPlayState() {
    	if (loadingRunning) {
    		return;
    	}
        try {
            if (isGuessing() && PlaybackServiceUtil.isPlaying()) {
                if (spectrumDrawable == null) {
                    initSpectrumDrawable();
                }
                // If building the drawable failed, the field stays null and the views are left as
                // they are; the next refresh tries to build it again.
                if (spectrumDrawable != null ) {
                    spectrumImg.setVisibility(View.VISIBLE);
                    playImg.setImageDrawable(null);
                	if (!PlaybackServiceUtil.isBuffering()) {
                		spectrumDrawable.start();
                	} else {
                		spectrumDrawable.stop();
                	}
                }
            } else {
                playImg.setImageResource(R.drawable.btn_fav_audio_guess_selector);
                spectrumImg.setVisibility(View.GONE);
                if (spectrumDrawable != null) {
                    spectrumDrawable.stop();
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private void initSpectrumDrawable() {
        try {
            // getAnimation returns an XmlResourceParser for the animation-list resource, and
            // createFromXml builds the drawable from it. On any failure the field stays null.
            this.spectrumDrawable = (AnimationDrawable) AnimationDrawable.createFromXml(getResources(),
                    getResources().getAnimation(R.anim.kg_guess_u_like_spectrum));
            this.spectrumImg.setImageDrawable(this.spectrumDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e2) {
            e2.printStackTrace();
        }
    }

    private final BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                refreshPlayState();
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                refreshPlayState();
                // Playback has moved off the guess queue, so the tips slide back to the stop text
                // and any ring still running is stopped.
                if (!isGuessing()) {
                	if (DebugLog.enabled) {
                		DebugLog.log("testguess", "META_CHANGED");
                	}
                	if (tipShowingPlay) {
                		switchTipAnim(false);
                	}
                	if (loadingRunning) {
                		showLoadingAnim(false);
                	}
                }
            } else if ("com.zaltatro.android.buffering_resume_play".equals(action)) {
            	// Buffering has ended on a guess queue, so the play tip is shown, the ring is
            	// stopped and the spectrum frames restart if the spectrum is visible.
            	if (isGuessing()) {
            		if (!tipShowingPlay) {
            			switchTipAnim(true);
            		}
            		if (loadingRunning) {
            			if (DebugLog.enabled) {
                    		DebugLog.log("testguess", "BUFFERING_RESUME_PLAY");
                    	}
            			showLoadingAnim(false);
            		}
            		if (spectrumImg.getVisibility() == View.VISIBLE && spectrumDrawable != null) {
                		spectrumDrawable.start();
                	}
            	}
            } else if ("com.zaltatro.android.play_buffering".equals(action)) {
            	// Pauses only the spectrum frames; what is visible stays the same.
            	if (PlaybackServiceUtil.isBuffering() && isGuessing() && spectrumImg.getVisibility() == View.VISIBLE && spectrumDrawable != null) {
            		spectrumDrawable.stop();
            	}
            } else if ("com.zaltatro.viper.action.playback_service_initialized".equals(action)) {
            	// Removing any pending message 1 before sending a new one folds repeated
            	// broadcasts into a single refresh.
            	handler.removeMessages(1);
            	handler.sendEmptyMessage(1);
            }
        }
    };

    private void switchTipAnim(boolean toPlay) {
    	if (toPlay) {
    		animateTipToPlay();
    	} else {
    		animateTipToStop();
    	}
    }

    /**
     * Sets both tips at once with no animation. INVISIBLE, unlike GONE, keeps the hidden tip's
     * layout space.
     */
    void refreshTipVisibility() {
    	if (isGuessing()) {
    		this.tipWhenStop.setVisibility(View.INVISIBLE);
    		this.tipWhenPlay.setVisibility(View.VISIBLE);
    		tipShowingPlay = true;
    	} else {
    		this.tipWhenStop.setVisibility(View.VISIBLE);
    		this.tipWhenPlay.setVisibility(View.INVISIBLE);
    		tipShowingPlay = false;
    	}
    }

    /**
     * Slides the stop tip out to the left while the play tip slides in from the right, both over
     * 1000 ms. fillAfter holds the end positions until the end listeners fix visibility and clear
     * the animations. If either view is null nothing changes, and tipShowingPlay keeps its old
     * value.
     */
    private void animateTipToPlay() {
        TextView tvToHide = this.tipWhenStop;
        TextView tvToDisappear = this.tipWhenPlay;
        if (tvToHide != null && tvToDisappear != null) {
            int[] location = new int[2];
            tvToHide.getLocationOnScreen(location);

            // The offset is the screen width minus the stop tip's left edge on screen. For
            // example, a 1080 px wide screen with the tip at x=120 gives 960, so the stop tip
            // moves from 0 to -960 and the play tip from +960 to 0.
            int offset = DisplayUtils.getScreenSize(getContext())[0] - location[0];

            final TranslateAnimation outAnim = new TranslateAnimation(0, -offset, 0, 0);
            outAnim.setDuration(1000);
            outAnim.setFillAfter(true);

            TranslateAnimation inAnim = new TranslateAnimation(offset, 0, 0, 0);
            inAnim.setDuration(1000);
            inAnim.setFillAfter(true);

            Animation.AnimationListener listenerIn = new Animation.AnimationListener() {

            	@Override
            	public void onAnimationStart(Animation animation) {
            	}

            	@Override
                public void onAnimationRepeat(Animation animation) {
            		tipWhenPlay.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                	tipWhenPlay.setVisibility(View.VISIBLE);
                    tipWhenPlay.clearAnimation();
                }
            };
            Animation.AnimationListener listenerOut = new Animation.AnimationListener() {

            	@Override
            	public void onAnimationStart(Animation animation) {
            	}

            	@Override
                public void onAnimationRepeat(Animation animation) {
            		tipWhenStop.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                	tipWhenStop.setVisibility(View.INVISIBLE);
                    tipWhenStop.clearAnimation();
                }
            };
            inAnim.setAnimationListener(listenerIn);
            outAnim.setAnimationListener(listenerOut);

            tvToDisappear.startAnimation(inAnim);
            tvToHide.startAnimation(outAnim);

            // The flag is set when the slide starts, not when it ends, so broadcasts that arrive
            // during the 1 s slide do not start a second swap.
            tipShowingPlay = true;
        }
    }

    /**
     * Does the opposite of animateTipToPlay, with the offset measured from the play tip. The stop
     * tip slides in from -offset to 0 and the play tip slides out from 0 to +offset. When they
     * end, the play tip is made invisible and the stop tip visible.
     */
    private void animateTipToStop() {
        TextView tvToHide = this.tipWhenPlay;
        TextView tvToDisappear = this.tipWhenStop;
        if (tvToDisappear != null && tvToHide != null) {
            int[] location = new int[2];
            tvToHide.getLocationOnScreen(location);

            int offset = DisplayUtils.getScreenSize(getContext())[0] - location[0];

            final TranslateAnimation outAnim = new TranslateAnimation(-offset, 0, 0, 0);
            outAnim.setDuration(1000);
            outAnim.setFillAfter(true);

            TranslateAnimation inAnim = new TranslateAnimation(0, offset, 0, 0);
            inAnim.setDuration(1000);
            inAnim.setFillAfter(true);

            Animation.AnimationListener listenerIn = new Animation.AnimationListener() {

            	@Override
            	public void onAnimationStart(Animation animation) {
            	}

            	@Override
                public void onAnimationRepeat(Animation animation) {
            		tipWhenPlay.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                	tipWhenPlay.setVisibility(View.INVISIBLE);
                    tipWhenPlay.clearAnimation();
                }
            };
            Animation.AnimationListener listenerOut = new Animation.AnimationListener() {

            	@Override
            	public void onAnimationStart(Animation animation) {
            	}

            	@Override
                public void onAnimationRepeat(Animation animation) {
            		tipWhenStop.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                	tipWhenStop.setVisibility(View.VISIBLE);
                    tipWhenStop.clearAnimation();
                }
            };
            inAnim.setAnimationListener(listenerIn);
            outAnim.setAnimationListener(listenerOut);

            tvToHide.startAnimation(inAnim);
            tvToDisappear.startAnimation(outAnim);

            tipShowingPlay = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, the tips are set to match the current guess state
        // without animation.
        refreshTipVisibility();
    }

    public void showContent() {
        this.contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * This empty override replaces the base default, which would call loadData.
     */
    @Override
    public void onPageEnter() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (DebugLog.enabled) {
            DebugLog.log("arvintest", "guess destroy");
        }
        // The dialog is dismissed only if it is showing, and the reference is cleared only in that
        // case.
        if (this.popDialog != null && this.popDialog.isShowing()) {
            this.popDialog.dismiss();
            this.popDialog = null;
        }
        if (this.playStateReceiver != null) {
            BroadcastUtils.unregisterReceiver(this.playStateReceiver);
        }
        if (this.handler != null) {
        	// Dropping pending messages stops a queued message 1 from refreshing views that have
        	// been destroyed.
        	this.handler.removeCallbacksAndMessages(null);
        }
        if (this.guessController != null) {
        	this.guessController.detach();
        	// Setting the field to null lets onViewCreated create a fresh controller if the view
        	// is created again.
        	this.guessController = null;
        }
    }

    /**
     * Taps on both the spectrum and the play button are passed to the controller, and
     * onPlayClicked decides what a tap does.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			guessController.onPlayClicked();
		}
	};

	/**
	 * This empty override replaces the base version, which runs sync and reports start and finish
	 * to the listener. The listener passed in gets no calls from this page.
	 */
	@Override
	public void onCloudSync(CloudLoadCallback.CloudLoadListener callback) {
	}

	@Override
	public void onUserLogin() {
	}

	@Override
	public void onUserLogout() {
	}

	@Override
	public void onDataChanged() {
	}

	@Override
	public boolean supportsDownload() {
		return false;
	}

	@Override
	public void onPlayStarted() {
	}

	/**
	 * Ties the controller's playback lifecycle to the page: it logs trace events through
	 * BackgroundServiceUtil and shows or hides the loading ring.
	 */
	private final class PlayGuessCallback extends GuessYouLikeController {

		private String cachedSourcePath;

		@Override
		protected void onPlaybackPaused() {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(FavAudioGuessFragment.this.getContext(), EasyTraceIds.FAV_GUESS_PAUSE));
		}

		@Override
		protected void onQueueStarted() {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(FavAudioGuessFragment.this.getContext(), EasyTraceIds.FAV_GUESS_PLAY));
		}

		@Override
		protected void onLoadStart() {
			// Both onLoadStart and onQueueStarted log the same FAV_GUESS_PLAY event.
			BackgroundServiceUtil.trackTask(new EasyTraceTask(FavAudioGuessFragment.this.getContext(), EasyTraceIds.FAV_GUESS_PLAY));
			showLoadingAnim(true);
		}

		@Override
		protected void onLoadFinish() {
			showLoadingAnim(false);
		}

		@Override
		public void onPlaylistSongsLoaded(KGSong[] result, long selectedSongId, int source) {
		}

		@Override
		protected String getPlaySourceTag() {
			return FavAudioGuessFragment.this.getPagePath();
		}

		@Override
		protected String getSourceTag() {
			// The path is built once, the first time it is asked for. It is the page's source path
			// with a fixed suffix, and later changes to getSourcePath are not picked up.
			if (this.cachedSourcePath == null) {
				this.cachedSourcePath = FavAudioGuessFragment.this.getSourcePath() + "/猜你喜欢";
			}
			return this.cachedSourcePath;
		}

		@Override
		public void onRadioSongsLoaded(KGSong[] songs, int count, int error, Channel channel) {
			super.onRadioSongsLoaded(songs, count, error, channel);
			songsPending = false;
			// A null or empty result stops the ring here. A non-empty result leaves it running
			// until onLoadFinish or a buffering or meta broadcast stops it.
			if (songs == null || songs.length == 0) {
				showLoadingAnim(false);
			}
		}
	}

	/**
	 * The handler is static and holds the fragment only through a WeakReference, so queued
	 * messages do not keep the fragment in memory. Messages are dropped once the fragment is gone
	 * or isAlive returns false.
	 */
	static class FragmentHandler extends Handler {

		private final WeakReference<FavAudioGuessFragment> fragmentRef;

		public FragmentHandler(FavAudioGuessFragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
	    public void handleMessage(Message msg) {
			FavAudioGuessFragment fragment = this.fragmentRef.get();
	        if (fragment != null && fragment.isAlive()) {
	            switch (msg.what) {
	                // playback service became available: refresh the play state and tips
	                case 1:
	                	fragment.refreshPlayState();
	                	fragment.refreshTipVisibility();
	                    break;
	                default:
	                    break;
	            }
	        }
	    }
	}

}
