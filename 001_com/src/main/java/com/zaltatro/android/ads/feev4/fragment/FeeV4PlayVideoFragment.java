/*
 * Entry point for playing a rewarded video. play() checks the caller, the network and the login.
 * It then either starts this fragment inside MediaActivity with arguments, or launches
 * FeeV4VideoActivity with this class name and the same values as intent extras. onViewCreated
 * reads the values from the source that matches the host, adds a FeeV4GdtVideoFragment child,
 * passes it the values, and shows a progress dialog that the child dismisses. Resume, pause, key
 * and destroy events go to the child, and the child is removed when the view is destroyed.
 */
package com.zaltatro.android.ads.feev4.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.ads.feev4.activity.FeeV4VideoActivity;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class FeeV4PlayVideoFragment extends DelegateFragment {
    private FeeV4CommonFragment commonFragment;
    private ViewGroup container;
    /**
     * Overwritten in onViewCreated, and can become null there because play omits an empty
     * connectId.
     */
    private String connectId = "";
    private boolean isPlaying;

    private int videoType = 0;

    /**
     * Each failed check ends the call with only a log, a toast or a login dialog; nothing is
     * launched.
     */
    public static void play(DelegateFragment fragment, String connectId, int videoType, boolean isPlaying) {
        if (fragment == null || fragment.getContext() == null || fragment.getActivity() == null) {
            if (DebugLog.isDebugEnabled())
                DebugLog.d("FeeV4VideoFragment", "delegateFragment is null");
        } else if (!DisplayUtils.isNetworkAvailable(fragment.getContext())) {
            fragment.showToast(R.string.no_network);
        } else if (!UserVipHelper.hasLoginUser()) {
            DisplayUtils.showLoginDialog(fragment.getContext());
        } else {
            Bundle bundle = new Bundle();
            // An empty or null connectId is left out, so the reading side gets null.
            if (!TextUtils.isEmpty(connectId)) bundle.putString("extra_key_connect_id", connectId);
            bundle.putInt("extra_key_video_type", videoType);
            bundle.putBoolean("extra_key_is_playing", isPlaying);
            // Inside MediaActivity the values travel as fragment arguments. Otherwise they travel
            // as intent extras, which onViewCreated reads back with the same keys.
            if (fragment.getActivity() instanceof MediaActivity) {
                FragmentLauncher.startFragment(FeeV4PlayVideoFragment.class, bundle);
            } else {
                Intent intent = new Intent(fragment.getContext(), FeeV4VideoActivity.class);
                // FeeV4VideoActivity creates this class by reflection, so it needs a public
                // no-argument constructor.
                intent.putExtra(FeeV4VideoActivity.INNERFRAGMENT_CLASS_NAME, FeeV4PlayVideoFragment.class.getName());
                intent.putExtras(bundle);
                fragment.getActivity().startActivity(intent);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kg_fee_v4_video_fragment, container, false);
        this.container = (ViewGroup) view.findViewById(R.id.fragment_container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This branch must match the one in play, or the values are read from the wrong source.
        if (getActivity() instanceof MediaActivity) {
            connectId = getArguments().getString("extra_key_connect_id");
            videoType = getArguments().getInt("extra_key_video_type");
            isPlaying = getArguments().getBoolean("extra_key_is_playing");
        } else {
            connectId = getActivity().getIntent().getStringExtra("extra_key_connect_id");
            // When the extras are missing, videoType defaults to 0 and isPlaying to false.
            videoType = getActivity().getIntent().getIntExtra("extra_key_video_type", 0);
            isPlaying = getActivity().getIntent().getBooleanExtra("extra_key_is_playing", false);

        }
        FeeV4GdtVideoFragment fragment = createGdtFragment();
        // The commit is asynchronous, so these values are set before the child's onViewCreated
        // reads videoType.
        fragment.setParams(this, connectId, videoType, isPlaying);
        commonFragment = fragment;

        // Dismissed by the child's onADShow or onError.
        showProgressDialog();
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }


    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (commonFragment != null) {
            commonFragment.onFragmentResume();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (commonFragment != null) {
            commonFragment.onFragmentPause();
        }
    }

    private FeeV4GdtVideoFragment createGdtFragment() {
        FeeV4GdtVideoFragment fragment = new FeeV4GdtVideoFragment();
        // container comes from onCreateView, so this runs only after the view exists.
        getChildFragmentManager().beginTransaction()
                .add(container.getId(), fragment)
                .commit();
        return fragment;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (commonFragment != null) {
            // When a child exists, it alone decides whether the key is consumed.
            return commonFragment.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The child belongs to this view; a new one is added when the view is created again.
        if (commonFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .remove(commonFragment)
                    .commitAllowingStateLoss();
            commonFragment = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (commonFragment != null) {
            commonFragment.onDestroy();
        }
    }
}
