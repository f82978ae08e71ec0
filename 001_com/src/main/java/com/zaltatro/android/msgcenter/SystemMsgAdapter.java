/*
 * Renders system-message rows in the message center and turns a tap on a row or its button into
 * navigation. The constructor sizes the picture once from the screen width. createViewHolder
 * builds one SystemViewHolder per row view and makes this adapter the click listener of its button
 * and body. bindViewHolder fills the row and, for supported types, stores the entity under
 * viewTagKey on both views. onClick reads that tag back and dispatches first on the entity's tag,
 * then on its jumpType.
 */
package com.zaltatro.android.msgcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.ActivityNavigator;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.msgcenter.adapter.MsgSystemAdapter;
import com.zaltatro.android.netmusic.ablumstore.AlbumStoreMainFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.radio.widget.view.RadioListNewFragment;
import com.zaltatro.hw.app.usercenter.HiFiVipInfoActivity;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.diagnostic.FmModuleLoader;
import com.zaltatro.common.diagnostic.PluginModule;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.module.launcher.ModuleLauncher;
import com.zaltatro.common.msgcenter.MsgFilter;
import com.zaltatro.common.msgcenter.commonui.renderer.MsgItemRenderer;
import com.zaltatro.common.msgcenter.entity.MsgSystemEntity;
import com.zaltatro.common.msgcenter.utils.DateCheckUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.router.ServiceRouter;
import com.zaltatro.framework.musicfees.ui.MyAssetMainFragment;
import com.zaltatro.framework.statistics.kpi.CsccStatisticsSender;
import com.zaltatro.framework.statistics.kpi.ChargeStatParams;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;
import com.zaltatro.framework.statistics.kpi.FunnelStatTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

/**
 * context and adapter come from MsgItemRenderer. context is the fragment's activity, so the
 * fragment must be attached when this is constructed; getActivity() is null otherwise.
 */
public class SystemMsgAdapter<T extends MsgSystemEntity> extends MsgItemRenderer<T>
        implements View.OnClickListener {
    private Fragment fragment;
    private MainFragmentContainer mainContainer;
    /**
     * Only the value 2 changes behaviour: a VIP jump with a URL then sends a funnel stat and adds
     * a funnel source id to the intent.
     */
    private int fromType;
    /**
     * Holds the screen size read once at construction; index 0 is the width used for the picture.
     */
    private int[] screenSize;
    private int picWidth;
    private int picHeight;


    private final String flexoWebFragmentName = "com.zaltatro.android.app.flexowebview.KGFelxoWebFragment";
    private final String radioListFragmentName = "com.zaltatro.android.netmusic.radio.RadioListFragment";
    private final String coolGroupFragmentName = "com.zaltatro.android.kuqun.main.CoolGroupMainFragment";


    public SystemMsgAdapter(Fragment fragment, MainFragmentContainer mainContainer, MsgSystemAdapter messageCommonAdapter,int fromType) {
        super(fragment.getActivity(), messageCommonAdapter);
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.mainContainer = mainContainer;
        this.fromType = fromType;

        this.screenSize = DisplayUtils.getScreenSize(this.context);
        // Worked example: with a 1080 px wide screen and 60 px of padding, picWidth is 1020 and
        // picHeight is 1020 * 285 / 562 = 290700 / 562 = 517, since integer division truncates.
        // Multiplying before dividing keeps that precision.
        picWidth = screenSize[0] - (int) this.context.getResources().getDimension(R.dimen.comm_system_msg_pic_padding);
        // picture keeps a 562:285 aspect ratio
        picHeight = picWidth * 285 / 562;

    }

    @Override
    public View createView(LayoutInflater layoutInflater, T msgSystemEntity) {
        // With a null parent, the layout params declared on the XML root are not applied.
        return layoutInflater.inflate(R.layout.comm_msg_system_item, null);
    }

    @Override
    public void bindViewHolder(MsgItemRenderer.ViewHolder holder, T msgSystemEntity, int postion) {
        SystemViewHolder systemMsgViewHolder = (SystemViewHolder) holder;
        // The time is set for every row, supported or not.
        systemMsgViewHolder.timeView.setText(DateCheckUtils.formatTime(msgSystemEntity.addtime,true,true));

        // Types this build does not recognise show only the time and a fixed upgrade notice. The
        // title, picture and button are hidden, and the row's tags are cleared and its body disabled.
        if (!MsgFilter.isMsgTypeLegal(msgSystemEntity.msgtype)) {
            // Row views are reused, so the tags must be cleared here. Otherwise a recycled view
            // would keep the previous entity and onClick would act on it.
            systemMsgViewHolder.button.setTag(viewTagKey, null);
            systemMsgViewHolder.layout.setTag(viewTagKey, null);
            systemMsgViewHolder.layout.setEnabled(false);
            systemMsgViewHolder.titleView.setVisibility(View.GONE);
            systemMsgViewHolder.buttonLayout.setVisibility(View.GONE);
            systemMsgViewHolder.picView.setVisibility(View.GONE);
            systemMsgViewHolder.contentView.setText("当前版本暂不支持此消息，请升级后查看。");
        } else {
            // A null or empty title hides the title view instead of showing blank space.
            if (TextUtils.isEmpty(msgSystemEntity.title)) {
                systemMsgViewHolder.titleView.setVisibility(View.GONE);
            } else {
                systemMsgViewHolder.titleView.setVisibility(View.VISIBLE);
                systemMsgViewHolder.titleView.setText(msgSystemEntity.title + "");
            }
            // Concatenating with "" prints a null content as the word null rather than passing
            // null to setText.
            systemMsgViewHolder.contentView.setText(msgSystemEntity.content + "");
            // A real button title wins over the upgrade tag. The literal text null counts as
            // missing, just like an empty title.
            if (msgSystemEntity.button != null && !TextUtils.isEmpty(msgSystemEntity.button.title) && !"null".equals(msgSystemEntity.button.title)) {
                systemMsgViewHolder.buttonLayout.setVisibility(View.VISIBLE);
                systemMsgViewHolder.button.setText(msgSystemEntity.button.title + "");
                // Enabling the body ties whether a tap on the row body is accepted to whether the
                // row has an action.
                systemMsgViewHolder.layout.setEnabled(true);
            } else if ("uupgrade".equals(msgSystemEntity.tag)) {
                systemMsgViewHolder.buttonLayout.setVisibility(View.VISIBLE);
                systemMsgViewHolder.button.setText("马上查看");
                systemMsgViewHolder.layout.setEnabled(true);
            } else {
                systemMsgViewHolder.buttonLayout.setVisibility(View.GONE);
                systemMsgViewHolder.layout.setEnabled(false);
            }
            // The same null-text check as the button title applies to the image URL.
            if (!TextUtils.isEmpty(msgSystemEntity.imgUrl) && !"null".equals(msgSystemEntity.imgUrl)) {
                // The picture gets the fixed size computed in the constructor and a 16 dp top
                // margin, so every picture keeps the same aspect ratio whatever the image's own
                // size.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(picWidth, picHeight);
                layoutParams.topMargin = DisplayUtils.dipToPx(context, 16.0F);
                systemMsgViewHolder.picView.setLayoutParams(layoutParams);

                try {
                    // If loading fails, Glide shows the default background drawable. An
                    // OutOfMemoryError thrown while starting the load hides the picture instead of
                    // crashing the list.
                    Glide.with(fragment).load(msgSystemEntity.imgUrl).error(R.drawable.comm_msg_system_default_back).into(systemMsgViewHolder.picView);
                    systemMsgViewHolder.picView.setVisibility(View.VISIBLE);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    systemMsgViewHolder.picView.setVisibility(View.GONE);
                }
            } else {
                systemMsgViewHolder.picView.setVisibility(View.GONE);
            }

            // The tags are set only in the supported branch; onClick depends on them to find the
            // entity.
            systemMsgViewHolder.button.setTag(viewTagKey, msgSystemEntity);
            systemMsgViewHolder.layout.setTag(viewTagKey, msgSystemEntity);
        }
        // The bottom spacer shows only under the last row. It is set on every bind because
        // recycled views may have been last before.
        if (postion == this.adapter.getCount() - 1) {
            systemMsgViewHolder.bottomView.setVisibility(View.VISIBLE);
        } else {
            systemMsgViewHolder.bottomView.setVisibility(View.GONE);

        }
    }

    @Override
    public void onClick(View v) {
        // The tag is null for rows of unsupported types, which makes a click do nothing.
        MsgSystemEntity msgSystemEntity = (MsgSystemEntity) v.getTag(viewTagKey);
        int viewId = v.getId();
        // Both the button and the row body route here, so they trigger the same action.
        if (viewId == R.id.comm_msg_system_item_button || viewId == R.id.comm_msg_system_layout) {
            if (msgSystemEntity != null) {
                String optionTag = msgSystemEntity.tag;
                // The upgrade tag is checked before jumpType and ends the click, whatever jumpType
                // holds.
                if ("uupgrade".equals(optionTag)) {
                    EventBus.getDefault().post(new MessageUserGradeFragment.UpgradeEvent());
                    return;
                }
                Bundle bundle = new Bundle();
                int msgtype = msgSystemEntity.jumpType;
                // jumpType, not msgtype, selects the destination. Any value without a case shows
                // the upgrade notice as a toast.
                switch (msgtype) {
                    case 1://网页
                        // The button's URL and title are passed as the web page address and title.
                        bundle.putString("web_url", msgSystemEntity.button.url);
                        bundle.putString("web_title", msgSystemEntity.button.title);
                        FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle);
                        break;
                    case 3://专辑
                        // -1 marks "no album". The button URL is parsed as a decimal id: "123"
                        // opens album 123, while "abc" or a missing URL leaves -1 and nothing
                        // opens.
                        int albumId = -1;
                        if (msgSystemEntity.button != null && !TextUtils.isEmpty(msgSystemEntity.button.url)) {
                            try {
                                albumId = Integer.valueOf(msgSystemEntity.button.url);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        if (albumId != -1) {
                            bundle.putInt("albumid", albumId);
                            FragmentLauncher.startFragment(AlbumDetailFragment.class, bundle);

                            // The charge stat is sent only when an album page actually opens.
                            CsccStatisticsSender.sendChargeStat(new ChargeStatParams(1042, 0));

                        }
                        break;
                    case 7://电台
                        FragmentLauncher.startFragment(RadioListNewFragment.class, bundle);
                        break;
                    case 8:
                        // The tab is selected before the container is shown, so the container
                        // opens on that tab.
                        mainContainer.selectTab(1);
                        FragmentLauncher.showFragment(MainFragmentContainer.class, null);
                        break;
                    case 9:
                        mainContainer.selectTab(2);
                        FragmentLauncher.showFragment(MainFragmentContainer.class, null);
                        break;
                    case 13://彩铃
                        openRingtoneMain();
                        break;
                    case 14://VIP
                        // With a button URL, the VIP info screen opens with that URL and from_type
                        // 1. Without one, the recharge flow opens with funnel id 2014.
                        String jumpUrl = null;
                        if (msgSystemEntity.button != null){
                            jumpUrl = msgSystemEntity.button.url;
                        }
                        if (!TextUtils.isEmpty(jumpUrl)) {
                            Intent intent = new Intent(context, HiFiVipInfoActivity.class);
                            if (2 == fromType){
                                reportVipStat(jumpUrl);
                                // 2014 matches the source id that reportVipStat writes, so the
                                // stat and the opened screen share one funnel source.
                                intent.putExtra("funnel_source_id", 2014);
                            }
                            intent.putExtra("from_type",1);
                            intent.putExtra("jump_url",jumpUrl);
                            context.startActivity(intent);
                        }else {
                            ActivityNavigator.openVipRechargeWithFunnel( context , 2014 );
                        }
                        break;
                    case 15:
                        ActivityNavigator.openMonthlyTrafficDefault(context);
                        break;
                    case 16://资产
                        // The asset page receives the logged-in user's id as a string.
                        bundle.putString("uid", String.valueOf(UserVipHelper.getLoginUserId()));
                        FragmentLauncher.startFragment(MyAssetMainFragment.class, bundle);
                        break;
                    case 11://酷群
                        // The group page is reached through the service router by route string,
                        // not by a class reference.
                        ServiceRouter.getInstance().navigate("kugou@moduleTingKuqun@CoolGroupMainFragment", bundle);
                        break;
                    case 10:
                        openMainModule();
                        break;
                    case 12:
                        // A fresh bundle with a fixed page address and an empty title is used, so
                        // the message's own button is ignored here.
                        Bundle webArgs = new Bundle();
                        webArgs.putString("web_url", "http://events.musicapp.example/2015/html/hardware/hardware.html");
                        webArgs.putString("web_title", "");
                        FragmentLauncher.startFragment(KGFelxoWebFragment.class, webArgs);
                        break;
                    case 17:
                        Bundle storeArgs = new Bundle();
                        // The store page is told it was opened from the message center.
                        storeArgs.putBoolean("from_msg_center", true);
                        FragmentLauncher.startFragment(AlbumStoreMainFragment.class, storeArgs);
                        break;
                    default:
                        Toast.makeText(context, "当前版本暂不支持此消息，请升级后查看。", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        }
    }

    /**
     * 判断是否代表是 开通vip\开通svip\及购买VIP服务
     */
    private boolean isVipUrl(String optionUrl){
        // Only an exact match against one of the three fixed page addresses counts; a query string
        // or a different scheme makes it false.
        return "http://m.musicapp.example/vip/v2/vip.html".equals( optionUrl )
                || "http://m.musicapp.example/vip/v2/svip.html".equals( optionUrl )
                || "http://m.musicapp.example/vip/v2/update_vip.html".equals(optionUrl);
    }

    /**
     * Vip进行上报
     */
    private void reportVipStat(String optionUrl){
        // The node id is 4001 for the three VIP pages and 4000 for any other URL; source 2014 and
        // type 3008 are fixed.
        KpiEntity kpiEntity = new KpiEntity();
        kpiEntity.setSourceId(2014);
        kpiEntity.setFlag(false);
        kpiEntity.setNodeId(isVipUrl(optionUrl) ? 4001 : 4000);
        kpiEntity.setTypeId(3008);
        CsccStatisticsSender.sendOrderStat( new FunnelStatTask(kpiEntity) );
    }

    @Override
    public MsgItemRenderer.ViewHolder createViewHolder(View convertView) {
        // The holder is cached as the row view's plain tag, separate from the viewTagKey tags on
        // its children. Click listeners are therefore attached only once, when a view gets its
        // first holder.
        SystemViewHolder systemMsgViewHolder = (SystemViewHolder) convertView.getTag();
        if (systemMsgViewHolder == null) {
            systemMsgViewHolder = new SystemViewHolder(convertView);
            systemMsgViewHolder.button.setOnClickListener(this);
            systemMsgViewHolder.layout.setOnClickListener(this);
            convertView.setTag(systemMsgViewHolder);
        }
        return systemMsgViewHolder;
    }

    /**
     * Holds the views found once in a row, so binding avoids repeated lookups.
     */
    public class SystemViewHolder extends MsgItemRenderer.ViewHolder {
        TextView timeView;
        TextView titleView;
        ImageView picView;
        TextView contentView;
        Button button;
        LinearLayout layout;
        View bottomView;
        FrameLayout buttonLayout;
        public SystemViewHolder(View view) {
            this.timeView = (TextView) view.findViewById(R.id.comm_msg_system_item_time);
            this.titleView = (TextView) view.findViewById(R.id.comm_msg_system_item_title);
            this.picView = (ImageView) view.findViewById(R.id.comm_msg_system_item_pic);
            this.contentView = (TextView) view.findViewById(R.id.comm_msg_system_item_content);
            this.button = (Button) view.findViewById(R.id.comm_msg_system_item_button);
            this.layout = (LinearLayout) view.findViewById(R.id.comm_msg_system_layout);
            this.bottomView = view.findViewById(R.id.comm_msg_system_item_bottom_view);
            this.buttonLayout = (FrameLayout) view.findViewById(R.id.comm_msg_system_item_btn_layout);
        }
    }

    private void openMainModule() {
        // The cast requires context to be an AbsFrameworkActivity and throws ClassCastException
        // otherwise.
        ModuleLauncher.launch((AbsFrameworkActivity) context, 0);
    }

    private void openRingtoneMain() {
        // An APM value of 2 is recorded if the ringtone module was already loaded before this tap,
        // and 1 if it was not.
        boolean isModuleExist = FmModuleLoader.getInstance( KGCommonApplication.getContext()).isModuleLoaded( PluginModule.RINGTONE);
        if (isModuleExist) {
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_ENITER_RING_MAIN, "state_1", "2");
        }else{
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_ENITER_RING_MAIN, "state_1", "1");
        }
        try {
            FmModuleLoader.getInstance( KGCommonApplication.getContext()).loadModule(PluginModule.RINGTONE);
            // The fragment class is looked up by name only after loadModule. If it cannot be
            // found, the loader is reset and nothing opens.
            Class cls =   Class.forName("com.zaltatro.ringtone.fragment.KGRingtoneMainFragment");
            FragmentLauncher.startFragment(cls, null);
        } catch (ClassNotFoundException e) {
            FmModuleLoader.getInstance( KGCommonApplication.getContext()).reset();
            e.printStackTrace();
        }
    }
}
