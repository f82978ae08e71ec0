package com.zaltatro.common.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.skin.SkinChangeListener;
import com.zaltatro.common.skin.SkinChangedReceiver;
import com.zaltatro.common.skinpro.engine.SkinInflaterFactory;
import com.zaltatro.common.skinpro.entity.SkinAttrGroup;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * Skin layer of the activity framework. Views that this activity inflates with the skin_enable
 * flag are built and registered by its own SkinInflaterFactory. While the activity exists it
 * listens for the skin manager's skin-changed broadcast; when one arrives, the registered views
 * take the new skin and onSkinAllChanged runs.
 */
public abstract class AbsSkinActivity extends StateFragmentActivity {

    private final SkinInflaterFactory skinInflaterFactory = new SkinInflaterFactory();

    private SkinChangedReceiver skinChangedReceiver;

    /**
     * The broadcast that the skin background page (SkinBackgroundActivity.onSkinChanged) sends when
     * it changed the skin background.
     */
    public static final String ACTION_SKIN_BG_CHANGED = "com.zaltatro.viper.skin_changed";

    private final BroadcastReceiver skinBgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_SKIN_BG_CHANGED.equals(intent.getAction()) && !isFinishing()) {
                onSkinBgChanged();
            }
        }
    };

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
        BroadcastUtils.registerLocal(skinBgReceiver, new IntentFilter(ACTION_SKIN_BG_CHANGED));
    }

    @Override
    protected void onDestroy() {
        if (skinChangedReceiver != null) {
            BroadcastUtils.unregisterReceiver(skinChangedReceiver);
            skinChangedReceiver = null;
        }
        BroadcastUtils.unregisterReceiver(skinBgReceiver);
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

    /**
     * The skin background was changed on the skin background page. Subclasses that show it react
     * here and call super.
     */
    protected void onSkinBgChanged() {
    }

    /**
     * Gives a view tree that this activity's inflater did not build (a dialog's window) the
     * current skin: views that carry skin attributes and skin-aware views take it.
     */
    protected void updateViewSkin(View view) {
        if (view == null) {
            return;
        }
        Object attrGroup = view.getTag(ResourceIds.Id.comm_skin_view_tag);
        if (attrGroup instanceof SkinAttrGroup) {
            ((SkinAttrGroup) attrGroup).applySkin(view);
        } else if (view instanceof SkinAware) {
            ((SkinAware) view).applySkin();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                updateViewSkin(group.getChildAt(i));
            }
        }
    }
}
