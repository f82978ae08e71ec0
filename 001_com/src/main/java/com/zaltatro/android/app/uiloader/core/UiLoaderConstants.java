package com.zaltatro.android.app.uiloader.core;

import com.bumptech.glide.Glide;
import com.zaltatro.common.app.KGCommonApplication;

/**
 * The uiloader's engine entry: its log tag, and the resume that a page sends when it shows again.
 * Images are fetched through Glide, so resuming hands on to Glide's requests of the app.
 */
public class UiLoaderConstants {

    /** Tag of the uiloader's log lines. */
    public static final String resourceInfos = "UiLoader";

    /** Lets loads that were paused go on; called when a page that shows images resumes. */
    public static void notifyResume() {
        Glide.with(KGCommonApplication.getContext()).resumeRequests();
    }
}
