/*
 * Play-page menu dialog whose clicks run through onClick, which reports them to the data
 * collector, into handleMenuClick, where a one-second guard drops rapid repeats. Two entries try
 * to launch another package and stop FM playback; on failure they fall back to a
 * RadioOperateDialog in mode 2 or 3 after a network and login check. The share entry defers a
 * screenshot and opens a ChannelDetailPage with it. The last entry either broadcasts a purchase
 * action or starts an activity by class name, depending on the Unicom subscription status. Volume
 * keys adjust the music stream, and dismiss broadcasts a control-pane action and quits
 * handlerThread when present.
 */
package com.zaltatro.fm.play;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.android.app.login.LoginManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.business.unicom.UnicomSettings;
import com.zaltatro.common.business.unicom.flow.FlowConfig;
import com.zaltatro.common.constant.CommonPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.fm.detail.ChannelDetailPage;
import com.zaltatro.common.dialog8.SafeDialog;
import com.zaltatro.fm.play.adapter.PlayItemFragment;
import com.zaltatro.fm.share.SharedBitmap;
import com.zaltatro.fm.views.RadioOperateDialog;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.modulefm.R;

import java.util.HashMap;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class PlayMenuDialog extends SafeDialog implements View.OnClickListener {

    private PlayItemFragment fragment;
    private ImageView menuBackground;

    /**
     * Time of the last accepted menu click in epoch milliseconds. It starts at zero, so the first
     * click always passes.
     */
    private long lastClickTime;

    /**
     * 播放页菜单
     */
    protected PlayMenuDialog() {
        super(null, 0);
    }

    private AudioManager audioManager; 

    /**
     * Clicks within 1000 ms of the last accepted one return without acting or dismissing. For
     * example, clicks at 5000, 5600 and 6000 ms accept the first, drop the second and accept the
     * third, because a dropped click does not move lastClickTime.
     */
    public void handleMenuClick(View view) {
        int id = view.getId();
        // 防连点
        if (System.currentTimeMillis() -lastClickTime >= 1000) {
            lastClickTime = System.currentTimeMillis();
        } else {
            return;
        }
        
        if (id == R.id.fm_menu_play_back_icon) {
            try{
                // Any exception from looking up or starting the launch intent, or from stopping
                // playback, leads to the fallback dialog instead. When checkNetworkAndLogin fails,
                // the method returns before the final dismiss, so this menu stays open.
                Intent LaunchIntent = fragment.getActivity().getPackageManager().getLaunchIntentForPackage("com.zaltatro.fm");
                KGCommonApplication.getContext().startActivity(LaunchIntent);
                KGFmPlaybackServiceUtil.stopKGFm();
            }catch(Exception e){
                if (!checkNetworkAndLogin()) {
                    return;   
                }
            
                // The listener applies the chosen entry to the fragment and closes this menu, and
                // it does nothing when fragment is null. Mode 2 here versus mode 3 in the download
                // branch is the only difference between the two branches.
                RadioOperateDialog dialog = new RadioOperateDialog(fragment.getActivity(), new RadioOperateDialog.OnFinishedListener() {

                    @Override
                    public void onFinishDealWithEntry(RadioEntry entry) {
                        if (fragment != null) {
                            fragment.setCurrentRadioInfo(entry);
                            PlayMenuDialog.this.dismiss();
                        }

                    }
                }, 2);
                dialog.show();
            }
        }
        else if(id == R.id.fm_menu_download_icon){
            try{
                Intent LaunchIntent = fragment.getActivity().getPackageManager().getLaunchIntentForPackage("com.zaltatro.fm");
                KGCommonApplication.getContext().startActivity(LaunchIntent);
                KGFmPlaybackServiceUtil.stopKGFm();
            }catch(Exception e){

                if (!checkNetworkAndLogin()) {
                    return;
                }

                RadioOperateDialog dialog = new RadioOperateDialog(fragment.getActivity(), new RadioOperateDialog.OnFinishedListener() {

                    @Override
                    public void onFinishDealWithEntry(RadioEntry entry) {
                        if (fragment != null) {
                            fragment.setCurrentRadioInfo(entry);
                            PlayMenuDialog.this.dismiss();
                        }

                    }

                }, 3);
                dialog.show();
            }
        } else if (id == R.id.fm_menu_share_icon) {

            // Login is checked here so a logged-out user gets the login dialog at once;
            // shareScreenshot checks login and network again when it runs.
            if (!LoginManager.isLoggedIn()) {
                DisplayUtils.showLoginDialog(getContext());
                return;
            }
            
            // The share work runs 150 ms later on the view's queue, while the dismiss at the end
            // of this method runs right away.
            view.postDelayed(new Runnable() {

                @Override
                public void run() {
                    shareScreenshot();
                }
            }, 150);

        } else if (id == R.id.fm_menu_open_name) {
            // A login prompt is shown only when login is required and the network is up; with no
            // network, the flow continues without it.
            if (DisplayUtils.isLoginRequired(getContext()) && DisplayUtils.isNetworkAvailable(getContext())) {
                DisplayUtils.showLoginDialog(getContext());
                return;
            }
            
            BackgroundServiceUtil.trackTask(
                    new EasyTraceTask(getContext(), TraceEvents.FM_MENU_OPEN_FLOW));
            
            // Any status other than 1 or 6 broadcasts the purchase action with source 4 and access
            // path 5. For 1 or 6, the activity class is looked up by name at run time; a failure
            // to find or start it is printed, and the menu still dismisses.
            int unicomState = UnicomSettings.getInstance().getSubStatus();
            if (unicomState != 1 && unicomState != 6) {
                Intent in = new Intent("com.zaltatro.viper.action_unicom_go_to_buy");
                in.putExtra("unicom_source_key", 4);
                in.putExtra("path_access_to_unicom", 5);
                
                BroadcastUtils.send(in);
            } else {
                try {
                    Class cls = Class.forName("com.zaltatro.android.monthlyproxy.MonthlyWebMainActivity");
                    Intent in = new Intent(getContext(),cls);
                    getContext().startActivity(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } 
        // Reached by every branch that does not return early, including unknown ids and the
        // fallback path after its dialog is shown.
        dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU: {
            dismiss();
            result = true;
            break;
        }
        case KeyEvent.KEYCODE_BACK: {
            dismiss();
            break;
        }
        case KeyEvent.KEYCODE_VOLUME_UP:
            // The volume keys adjust the music stream directly and post message 1 or 2.
            // audioManager is fetched on first use; messages are posted only when handler is set.
            getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC,  
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
            if (handler != null) handler.sendEmptyMessage(1);
            result = true;
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC,  
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND); 
            if (handler != null) handler.sendEmptyMessage(2);
            result = true;
            break;
        }

        return result;
    }
    
    private HandlerThread handlerThread;
    @SuppressLint("HandlerLeak")
    private Handler handler;

    /**
     * The control-pane broadcast is sent after super.dismiss(). Quitting handlerThread stops its
     * looper, and the null check covers a dialog whose thread was never created.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        BroadcastUtils.send(new Intent("com.zaltatro.fm.show.cntroll.pane"));
        
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    /**
     * Fetched lazily from the application context, so the manager does not hold this dialog's
     * context.
     */
    private AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) KGCommonApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    /**
     * Returns false after showing either a short no-network toast or the login dialog. Network is
     * checked first, so a logged-out user with no network sees only the toast.
     */
    private boolean checkNetworkAndLogin() {

        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            Toast.makeText(KGCommonApplication.getContext(), R.string.comm_no_network, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(getContext());
            return false;
        }

        return true;
    }

     final void shareScreenshot() {
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            Toast.makeText(KGCommonApplication.getContext(), R.string.comm_no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(KGCommonApplication.getContext());
            return;
        }
        
        // Captures the pager view of the fragment's activity, then hands
        // CommonPaths.SCREENSHOT_PATH to ChannelDetailPage under play_page_screenshot_path,
        // together with from_play_page set to true.
        SharedBitmap.screenShot(getContext(), fragment.getActivity().findViewById(R.id.fm_play_pager_id));
        String screenShotPath = CommonPaths.SCREENSHOT_PATH;
        RadioEntry entry = fragment.getRadioEntry();
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("from_play_page", true);
        hashMap.put("play_page_screenshot_path", screenShotPath);
        (new ChannelDetailPage(entry, hashMap)).show(getContext());

    }

    /**
     * Without a usable bitmap, the menu falls back to a flat colour. Otherwise the menu height in
     * pixels is scaled into bitmap pixels by bitmapWidth / screenWidth, and that strip is cut from
     * the bottom. For example, a 540x960 bitmap, a 1080-pixel screen and a 200-pixel menu height
     * give menuHeight 100 and paddingBottom 860, so rows 860 to 959 are used.
     */
    public void setBlurredBackground(Bitmap blurredBitmap) {
        if (blurredBitmap == null || blurredBitmap.isRecycled()) {
            menuBackground.setBackgroundColor(getContext().getResources().getColor(R.color.fm_play_page_menu_bg));
            return;
        }
        int screenshotWidth = blurredBitmap.getWidth();
        int screenshotHeight = blurredBitmap.getHeight();
        int[] dimens = DisplayUtils.getScreenSize(getContext());
        int screenWidth = dimens[0];
        int menuHeight;
        if (FlowConfig.isFlowEnabled()) {
            menuHeight = (int) (getContext().getResources().getDimensionPixelSize(R.dimen.fm_player_menu_height) * screenshotWidth * 1.0f / screenWidth);
        } else {
            menuHeight = (int) (getContext().getResources().getDimensionPixelSize(R.dimen.fm_player_menu_height_without_flow) * screenshotWidth * 1.0f / screenWidth);
        }
        int paddingBottom = screenshotHeight - menuHeight;
        // Any failure while cutting the strip, such as a menu taller than the bitmap giving a
        // negative y, is printed and leaves the background unchanged.
        try {
            Bitmap bgBitmap = Bitmap.createBitmap(blurredBitmap, 0, paddingBottom, screenshotWidth, menuHeight, null, false);
            if (menuBackground != null)
                menuBackground.setImageBitmap(bgBitmap);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Reporting to the collector is wrapped so that a collector failure never blocks the menu
     * action.
     */
    @Override
    public void onClick(View view) {
        try {
            DataCollector.getForeCollector().onClick(view);
        } catch (Throwable arg1) {
        }

        handleMenuClick(view);
    }

}
