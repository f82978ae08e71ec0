/*
 * Drives a user-avatar view held by a subclass, which receives the avatar drawable, the nickname
 * and VIP redraw requests through three abstract callbacks. attach stores the context, registers
 * for three local broadcasts and for EventBus events, and detach undoes both; while there is no
 * context, avatar loads are skipped. The avatar comes either from the image file path saved in
 * CommonSettingPrefs or from the logged-in user's network image, loaded through Glide with a
 * circle crop. At most one Glide target is tracked at a time, because each new load cancels both
 * the local and the network target first.
 */
package com.zaltatro.android.app.gamehide;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.userCenter.UserInfoSavedEvent;
import com.zaltatro.android.userCenter.event.UpdateUserStarVipEvent;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.event.VipInfoUpdateEvent;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userCenter.FollowUser;
import com.zaltatro.common.useraccount.entity.UserAccountInfo;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.glide.CircleCropTransformation;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 功能描述：用户头像控制器
 */
abstract public class AvatarLoader {
    @Nullable
    private Context context = null;                         // 应用的context

    private BroadcastReceiver receiver = new VipActionReceiver();       // Vip相关的广播接收器

    private Target<?> netAvatarTarget = null;                 // 网络请求的Target
    private Target<?> localAvatarTarget = null;               // 本地文件的Target

    /**
     * Called with null to clear the avatar, for example from clearAvatar or a failed network load;
     * Glide delivers its results here on the main thread.
     */
    protected abstract void onAvatarLoaded(Drawable avatar);

    protected abstract void onNickNameLoaded(String nickname);

    protected abstract void onVipChanged();

    /**
     * The buy-VIP and VIP-music-state actions redraw through onVipChanged; the image-update action
     * reloads the saved local file.
     */
    private final class VipActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.zaltatro.viper.action.buy_vip_success".equals(action)
                    || "com.zaltatro.android.action_update_vipmusic_state".equals(action)) {
                onVipChanged();
            } else if ("com.zaltatro.android.update_user_image_action".equals(action)) {
                loadLocalFile();
            }
        }
    }

    /**
     * Decodes the saved avatar file synchronously on the caller's thread, without Glide, so it
     * neither uses nor cancels the tracked targets. No login user, no context or a missing file
     * leave the current avatar as it is, and any Throwable from decoding or rounding is swallowed.
     */
    public void loadLocalAvatar() {
        if (!UserVipHelper.hasLoginUser() || context == null) {
            return;
        }

        try {
            String fileName = CommonSettingPrefs.getInstance().getUserImageSavePath();
            if (!FileUtils.fileExists(fileName)) {
                return;
            }
            Bitmap bm = ImageUtil.decodeFile(fileName);
            bm = ImageUtil.getRoundedBitmap(bm, 0.0F);
            if (bm != null) {
                onAvatarLoaded(new GlideBitmapDrawable(context.getResources(), bm));
            }
        } catch (Throwable t) {
            // 加载失败时忽略
        }
    }

    /**
     * An empty nickname from UserVipHelper falls back to the stored login nickname before it is
     * reported; the network load then reports a null avatar at once when no user is logged in.
     */
    public void refreshAvatar() {
        String nickname = UserVipHelper.getNickname();
        if (TextUtils.isEmpty(nickname)) {
            nickname = CommonSettingPrefs.getInstance().getLoveLoginNickName();
        }
        onNickNameLoaded(nickname);
        onVipChanged();
        loadNetAvatar();
    }

    public void clearAvatar() {
        onNickNameLoaded(null);
        onVipChanged();
        onAvatarLoaded(null);
    }

    // 开始设置
    public void attach(Context context) {
        // Clearing loads right after storing the context drops any target left from an earlier
        // attach, so a stale Glide result cannot reach the new context.
        this.context = context;
        cancelLoads();

        BroadcastUtils.registerLocal(receiver, createVipFilter());
        EventBusKeys.register(getClass().getClassLoader(), FollowUser.class.getName(), this);
    }

    /**
     * With the context cleared, later loadAvatar and loadLocalAvatar calls do nothing until attach
     * runs again.
     */
    public void detach() {
        context = null;
        cancelLoads();

        BroadcastUtils.unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Glide.clear cancels a pending request on that target; the fields are nulled so a second
     * cancel does nothing.
     */
    private void cancelLoads() {
        if (localAvatarTarget != null) {
            Glide.clear(localAvatarTarget);
            localAvatarTarget = null;
        }
        if (netAvatarTarget != null) {
            Glide.clear(netAvatarTarget);
            netAvatarTarget = null;
        }
    }

    // 加载本地头像文件
    private void loadLocalFile() {
        final String avatar = CommonSettingPrefs.getInstance().getUserImageSavePath();
        if (TextUtils.isEmpty(avatar)) {
            return;
        }

        final File file = new File(avatar);
        if (!file.exists()) {
            return;
        }

        // Cancelling here also drops a pending network load, so its later result cannot replace
        // the newer local file.
        cancelLoads();
        // false means a failed decode keeps whatever avatar is shown instead of clearing it.
        localAvatarTarget = loadAvatar(file, false);
    }

    // 进行头像网络请求
    private void loadNetAvatar() {
        if (!UserVipHelper.hasLoginUser()) {
            onAvatarLoaded(null);
            return;
        }

        cancelLoads();
        netAvatarTarget = loadAvatar(UserVipHelper.getUserImage(), true);
    }

    @Nullable
    private <T> Target<?> loadAvatar(T path, final boolean nullOnError) {
        if (context == null) {
            return null;
        }

        return Glide
                .with(context).load(path)
                .transform(new CircleCropTransformation(context))
                .into(new SimpleTarget<GlideDrawable>() {

                    @Override
                    public void onResourceReady(GlideDrawable resource,
                            GlideAnimation<? super GlideDrawable> animation) {
                        onAvatarLoaded(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        if (nullOnError) {
                            onAvatarLoaded(null);
                        }
                    }
                });
    }

    /**
     * The three actions match the strings tested in VipActionReceiver.onReceive; an action added
     * here without a branch there has no effect.
     */
    public static IntentFilter createVipFilter() {
        final IntentFilter vipFilter = new IntentFilter();
        vipFilter.addAction("com.zaltatro.viper.action.buy_vip_success");
        vipFilter.addAction("com.zaltatro.android.action_update_vipmusic_state");
        vipFilter.addAction("com.zaltatro.android.update_user_image_action");
        return vipFilter;
    }

    public void onEventMainThread(UserAccountInfo evt) {
        // Type 1 reloads the saved avatar file; types 2 and 3 report the nickname only when it is
        // non-empty; any other type is ignored.
        switch (evt.type) {
            case 1:
                loadLocalFile();
                break;
            case 2:
            case 3:
                String nickname = evt.nickname;
                if (!TextUtils.isEmpty(nickname)) {
                    onNickNameLoaded(nickname);
                }
                break;
        }
    }

    public void onEventMainThread(UserInfoSavedEvent evt) {
        onVipChanged();
    }

    public void onEventMainThread(UpdateUserStarVipEvent evt) {
        onVipChanged();
    }

    public void onEventMainThread(VipInfoUpdateEvent evt) {
        // Other messages carried by this event type are ignored.
        if (VipInfoUpdateEvent.UPDATE_EVENT_NAME.equals(evt.message)) {
            onVipChanged();
        }
    }
}
