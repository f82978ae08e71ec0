package com.zaltatro.common.base;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.skin.SkinChangeListener;
import com.zaltatro.common.skin.SkinChangedReceiver;
import com.zaltatro.common.skinpro.engine.SkinInflaterFactory;

/**
 * Skin layer of the activity framework. Views that this activity inflates with the skin_enable
 * flag are built and registered by its own SkinInflaterFactory. While the activity exists it
 * listens for the skin manager's skin-changed broadcast; when one arrives, the registered views
 * take the new skin and onSkinAllChanged runs.
 */
public abstract class AbsSkinActivity extends StateFragmentActivity {

    private final SkinInflaterFactory skinInflaterFactory = new SkinInflaterFactory();

    private SkinChangedReceiver skinChangedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before any view is inflated. Views without the flag fall through to the activity's
        // own factory, which also builds the fragment tags.
        getLayoutInflater().setFactory(skinInflaterFactory);
        super.onCreate(savedInstanceState);
        skinChangedReceiver = new SkinChangedReceiver(new SkinChangeListener() {
            @Override
            public void onSkinChanged() {
                if (!isFinishing()) {
                    onSkinAllChanged();
                }
            }
        });
        BroadcastUtils.registerLocal(skinChangedReceiver,
                new IntentFilter(SkinChangedReceiver.ACTION_SKIN_CHANGED));
    }

    @Override
    protected void onDestroy() {
        if (skinChangedReceiver != null) {
            BroadcastUtils.unregisterReceiver(skinChangedReceiver);
            skinChangedReceiver = null;
        }
        super.onDestroy();
    }

    public Activity getActivity() {
        return this;
    }

    protected <T extends View> T findViewById2(int resId) {
        return findViewById(resId);
    }

    /**
     * This page changed the skin itself, e.g. a new skin colour: its own views take the skin at
     * once, then onSkinChanged(changeType) tells the rest of the app.
     */
    public void updateSkin(int changeType) {
        skinInflaterFactory.refreshAll();
        onSkinChanged(changeType);
    }

    /**
     * Sends the skin-changed broadcast, so every open page takes the new skin. Subclasses that
     * report the change in their own way override it.
     */
    protected void onSkinChanged(int changeType) {
        BroadcastUtils.send(new Intent(SkinChangedReceiver.ACTION_SKIN_CHANGED));
    }

    /**
     * A new skin is in force: the registered views take it, then onSkinChanged runs. Subclasses
     * that draw skin resources themselves redraw them here and call super.
     */
    protected void onSkinAllChanged() {
        skinInflaterFactory.refreshAll();
        onSkinChanged();
    }

    /**
     * The skin changed. Subclasses recolour the views they coloured by hand here and call super.
     */
    protected void onSkinChanged() {
    }
}
