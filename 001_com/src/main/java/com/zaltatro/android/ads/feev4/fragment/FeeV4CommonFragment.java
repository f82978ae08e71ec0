package com.zaltatro.android.ads.feev4.fragment;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * Base of the fee v4 video fragments that FeeV4PlayVideoFragment hosts as its child; the host
 * hands its resume, pause, key and destroy events on to it.
 */
public abstract class FeeV4CommonFragment extends DelegateFragment {
}
