/*
 * Records app state changes (network on or off, headset, on-screen keyboard and play mode) as
 * events and encodes them as KGAppAppendInfoData protobuf messages. Each factory maps its input to
 * an event type, and networkState also fills the numeric arguments with network type codes.
 * toProto always writes the time, type code and both long arguments.
 */
package com.zaltatro.common.datacollect.event;

import android.text.TextUtils;

import com.google.protobuf.MessageLite;
import com.zaltatro.common.datacollect.helper.NetworkTypeUtil;
import com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoData;

public class StateEvent extends DataEvent {
    /**
     * Holds the phone network type; it stays 0 unless the network is on and the phone type was
     * requested.
     */
    protected long argLong1;
    /**
     * Holds the active network type; it stays 0 for network-off events.
     */
    protected long argLong2;
    protected String argText;


    public StateEvent(EventType type) {
        super(type);
    }

    /**
     * 根据网络状态，生成对象
     * @param isOn 是否连网， true：接通网络；false：切断网络
     * @param asPhone 是否需要输出手机网络状态
     */
    public static StateEvent networkState(boolean isOn, boolean asPhone) {
        StateEvent event = new StateEvent(isOn?EventType.StateNetworkOn : EventType.StateNetworkOff);

        if(isOn){
            if(asPhone){
                long phoneType = NetworkTypeUtil.NetworkType.getPhoneNetworkType();
                event.argLong1 = phoneType;
            }

            long activeType = NetworkTypeUtil.NetworkType.getActiveNetworkType();
            event.argLong2 = activeType;
        }

        return event;
    }

    public static StateEvent headsetState(int headsetState) {
        boolean in = headsetState == 1;
        // Only the value 1 means the headset is in; every other value, such as 0 or 2, gives
        // HeadsetOut.
        return new StateEvent(in ?EventType.StateHeadsetIn:EventType.StateHeadsetOut);
    }

    public static StateEvent keyboardState(boolean isShow) {
        return new StateEvent(isShow ? EventType.StateKeyboardShow : EventType.StateKeyboardHide);
    }

    public static StateEvent playModeState(int mode) {
        EventType type;
        switch (mode) {
            case 1:
                type = EventType.StatePlayModeCycle;
                break;
            case 2:
                type = EventType.StatePlayModeSingle;
                break;
            case 3:
                type = EventType.StatePlayModeRandom;
                break;
            // Unknown modes such as 0 or 4 fall back to cycle, so a play-mode event is always
            // produced.
            default:
                type = EventType.StatePlayModeCycle;
        }
        return new StateEvent(type);
    }

    @Override
    public MessageLite toProto() {
        KGAppAppendInfoData.Builder builder = KGAppAppendInfoData.newBuilder();
        builder.setTime(time)
                .setTypeId(type.getCode())
                .setArg1(argLong1)
                .setArg2(argLong2);

        // arg3 is left out of the message when argText is null or empty.
        if(!TextUtils.isEmpty(argText)){
            builder.setArg3(argText);
        }

        return builder.build();
    }

    @Override
    public String toString() {
        return "StateEvent: " + type.getLabel() + "\n" + toProto().toString();
    }

    @Override
    public boolean isUploadable() {
        return false;
    }
}
