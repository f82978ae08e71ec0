package com.zaltatro.android.audioidentify.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the recognition results, one card a song (audio_identify_fragment and
 * ly_audio_identify_result). The host page hands itself in as the pager's listener.
 */
public class IdentifyResultViewPage extends ViewPager {

    /** A host told when the page slides open or shut (the framework's slide hook, same name). */
    public interface SlideCallback {
        void onSlideCallback(boolean opened);
    }

    /** The result page's host. */
    public interface Callback {
    }

    private SlideCallback slideCallback;
    private Callback callback;

    public IdentifyResultViewPage(Context context) {
        super(context);
    }

    public IdentifyResultViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideCallback(SlideCallback slideCallback) {
        this.slideCallback = slideCallback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
