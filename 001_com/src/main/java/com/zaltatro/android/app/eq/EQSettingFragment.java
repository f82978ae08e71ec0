package com.zaltatro.android.app.eq;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.eq.download.AttachmentSource;
import com.zaltatro.android.app.eq.event.ViperEqStatusEvent;
import com.zaltatro.android.app.eq.event.ViperRecentEvent;
import com.zaltatro.android.app.eq.event.EqEffectEvent;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * The sound-effect page: recommended effects, car effects and singer effects as tabs. Argument:
 * "pageindex" the tab to open. Effects that the tabs choose (ViperEqStatusEvent, EqStateEvent) are
 * switched on or off here, and the tabs are told which effect is on: the recent list redraws its
 * rows (ViperRecentEvent 1) and the car tab's switch follows the car effect (EqStateEvent type 0).
 */
public class EQSettingFragment extends DelegateFragment implements DelegateListener.OnDelegateListener {

    /** The share-link key of the effect in use, as EqManager.getCurrentPresetName codes it. */
    private static final String KEY_EQ = "eq";
    private static final String KEY_EQ_SOURCE = "eq_source";

    /** Set when the car tuner is opened from a tab. */
    public static boolean is3DPanelOpen;

    private final String[] fragmentTags = new String[]{
            "ViperReCommendFragment",
            "ViperCarFragment",
            "ViperListFragment"
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_eq_setting_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        enableTitleDelegate();
        enableSwipeDelegate(this);
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle(getString(R.string.eq_setting_title));
        SwipeDelegate.SwipeTabBuilder builder = new SwipeDelegate.SwipeTabBuilder();
        builder.addTab(createRecommendFragment(savedInstanceState), getString(R.string.viper_recommend), fragmentTags[0]);
        builder.addTab(createCarFragment(savedInstanceState, AudioSettingsPreferences.getInstance().isViperCarOpen()), getString(R.string.eq_setting_tab_car), fragmentTags[1]);
        builder.addTab(createSingerFragment(savedInstanceState), getString(R.string.eq_setting_tab_singer), fragmentTags[2]);
        int page = args.getInt("pageindex");
        getSwipeDelegate().setTabs(builder, page >= 0 && page < fragmentTags.length ? page : 0);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPageSelected(int position) {
        getSwipeDelegate().getTabView().setCurrentItem(position);
    }

    private ViperReCommendFragment createRecommendFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return (ViperReCommendFragment) getChildFragmentManager().findFragmentByTag(fragmentTags[0]);
        }
        ViperReCommendFragment fragment = new ViperReCommendFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_rec_count", 0);
        fragment.setArguments(bundle);
        return fragment;
    }

    private ViperCarFragment createCarFragment(Bundle savedInstanceState, boolean carOpen) {
        return savedInstanceState != null
                ? (ViperCarFragment) getChildFragmentManager().findFragmentByTag(fragmentTags[1])
                : ViperCarFragment.newInstance(carOpen);
    }

    private ViperListFragment createSingerFragment(Bundle savedInstanceState) {
        return savedInstanceState != null
                ? (ViperListFragment) getChildFragmentManager().findFragmentByTag(fragmentTags[2])
                : ViperListFragment.newInstance(1, 0, 20, new AttachmentSource());
    }

    /**
     * Operate 1 switches on the effect a tab chose (its paths are already stored), operate 2 means
     * the effect in use was deleted, so the effect goes off.
     */
    public void onEventMainThread(ViperEqStatusEvent event) {
        AudioSettingsPreferences prefs = AudioSettingsPreferences.getInstance();
        if (event.getOperate() == 1) {
            prefs.setNormalEqOpen(false);
            prefs.setViperCarOpen(false);
            prefs.setViperEqOpen(true);
            prefs.setViperEqSelect(-3);
            if (event.getCategory() == 1 && event.getSingerId() > 0) {
                EqManager.loadSingerViper(event.getSingerId(), event.getIrsPath(), event.getVpfPath());
            } else {
                EqManager.loadProViper();
            }
            EQFunctionUtil.notifyEQChange(event.getSingerId(), true, false, -3);
            EventBus.getDefault().post(new ViperCarFragment.EqStateEvent(false, 0));
        } else if (event.getOperate() == 2) {
            prefs.setViperEqOpen(false);
            EqManager.clearEq();
            EQFunctionUtil.notifyEQChange(0, false, false, 0);
        }
        EventBus.getDefault().post(new ViperRecentEvent(1, null));
    }

    /** The car tab's switch: type 1 turns the stored car effect on or off. */
    public void onEventMainThread(ViperCarFragment.EqStateEvent event) {
        if (event.getType() != 1) {
            return;
        }
        AudioSettingsPreferences prefs = AudioSettingsPreferences.getInstance();
        prefs.setViperCarOpen(event.isOpen());
        if (event.isOpen()) {
            prefs.setNormalEqOpen(false);
            prefs.setViperEqOpen(false);
            EqManager.loadCarViper();
        } else {
            EqManager.clearEq();
        }
        EQFunctionUtil.notifyEQChange(0, false, false, 0, event.isOpen());
        EventBus.getDefault().post(new ViperCarFragment.EqStateEvent(event.isOpen(), 0));
        EventBus.getDefault().post(new ViperRecentEvent(1, null));
    }

    /** The name of the effect in use, or null when none is on. */
    public static String getCurrentEqName() {
        return EQFunctionUtil.getCurrentEffectDisplayName();
    }

    public static String appendEqParams(String url, int source) {
        return appendEqParams(url, String.valueOf(source));
    }

    /**
     * Adds the code of the effect in use (EqManager.getCurrentPresetName) and where the share
     * came from to a share link, so that handleEqJson can switch the same effect on. A link is
     * returned unchanged when no effect is on.
     */
    public static String appendEqParams(String url, String source) {
        String code = EqManager.getCurrentPresetName();
        if (url == null || TextUtils.isEmpty(code)) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        builder.append(url.contains("?") ? "&" : "?").append(KEY_EQ).append('=').append(Uri.encode(code));
        if (!TextUtils.isEmpty(source)) {
            builder.append('&').append(KEY_EQ_SOURCE).append('=').append(Uri.encode(source));
        }
        return builder.toString();
    }

    /**
     * Switches on the effect that a shared link carried (the code appendEqParams wrote): a viper
     * mode (A1-A5) or a normal preset (B1-B7). The 3D rotate and HiFi modes stay for VIP users.
     */
    public static void handleEqJson(JSONObject object) {
        if (object == null) {
            return;
        }
        String code = object.optString(KEY_EQ);
        if (TextUtils.isEmpty(code) || code.length() != 2) {
            return;
        }
        AudioSettingsPreferences prefs = AudioSettingsPreferences.getInstance();
        char kind = code.charAt(0);
        int index = code.charAt(1) - '0';
        if (kind == 'A') {
            int[] modes = {0, -1, -2, -8, -9};
            if (index < 1 || index > modes.length) {
                return;
            }
            int mode = modes[index - 1];
            if ((mode == -8 || mode == -9) && UserVipHelper.getVipLevel() <= 0) {
                return;
            }
            prefs.setNormalEqOpen(false);
            prefs.setViperCarOpen(false);
            prefs.setViperEqOpen(true);
            prefs.setViperEqSelect(mode);
            EqManager.loadViperMode(mode);
            EQFunctionUtil.notifyEQChange(0, true, false, mode);
        } else if (kind == 'B' && index >= 1 && index <= 7) {
            prefs.setViperEqOpen(false);
            prefs.setViperCarOpen(false);
            prefs.setNormalEqOpen(true);
            prefs.setNormalEqSelect(index);
            EqManager.loadEqPreset(KGCommonApplication.getContext(), index);
            EQFunctionUtil.notifyEQChange(0, false, true, index);
        }
    }

    /** Whether the player page offers an effect it was told about, and the offer's title and text. */
    public static class EffectCheckResult {
        private final boolean show;
        private final String title;
        private final String desc;

        EffectCheckResult(boolean show, String title, String desc) {
            this.show = show;
            this.title = title;
            this.desc = desc;
        }

        public boolean shouldShow() {
            return show;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * An effect is offered when it has a name and is not the effect in use already; the offer is
     * titled with the effect's name and says which effect plays now.
     */
    public static EffectCheckResult checkEffect(EqEffectEvent event) {
        if (event == null || TextUtils.isEmpty(event.name)) {
            return new EffectCheckResult(false, null, null);
        }
        String current = EQFunctionUtil.getCurrentEffectDisplayName();
        if (event.name.equals(current)) {
            return new EffectCheckResult(false, null, null);
        }
        String desc = TextUtils.isEmpty(current) ? null
                : KGCommonApplication.getContext().getString(R.string.eq_setting_title) + ": " + current;
        return new EffectCheckResult(true, event.name, desc);
    }
}
