/*
 * Watches USB HID button devices whose product and vendor ids appear together in the paired tables
 * below, claims their HID interfaces, and polls each claimed interface on a background thread.
 * Short reports are turned into volume-up, volume-down or play/pause calls on a registered
 * listener. The device, the connection and the read flag are static, so they are shared by the
 * instance and every thread it starts. The expected order is getInstance, then setOnkeyListener,
 * then findInterface; finishusbInterface clears the flag and references so running loops end on
 * their next pass.
 */
package com.zaltatro.common.player.kugouplayer.usbutils;

import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.Arrays;

// hid接口 操作（ 主要针对hid接口的 接口和 状态查询）
public class UsbHidUtils {
    private static final String TAG = "Alder>>UsbHidUtils";

    /**
     * USB class code for HID interfaces, meant as the ClassType argument of findInterface.
     */
    public static final byte InterfaceClass_HID = 3;

    /**
     * Milliseconds slept between reads, so a held key is sampled about five times a second.
     */
    public static final int TRAVEL_TIME = 200;

    /**
     * Button codes returned by parseReport and compared with equals to pick the listener callback.
     */
    public static final String UP_VOLUME="UP_VOLUME";
    public static final String DOWN_VOLUME="DOWN_VOLUME";
    public static final String PLAY_PAUSE="PLAY_PAUSE";//播放 暂停

    /**
     * PIDs and VIDs are read as pairs by index, so an entry added to one array needs a partner at
     * the same index in the other; findInterface skips a PID whose index has no VID.
     */
    public static final int[] PIDs={
            0x1042,
            0x1041

    };

    public static final int[] VIDs={
            0x0495,
            0x0495
    };

    //  读取 报文时的 超时时间
    public final static int READ_TIMEOUT=1000;

    /**
     * Volatile so the reader and sender threads see a false written on another thread and leave
     * their loops.
     */
    private static volatile boolean mHidReadFlag = false;
    /**
     * Static, so a new instance or finishusbInterface changes the device seen by threads already
     * running.
     */
    private static UsbDevice mUsbDevice;
    private static UsbDeviceConnection mDeviceConnection;
    public static UsbHidUtils mUsbHidUtils=null;


    /**
     * Writes the static fields, replacing the device and connection for all code in this class.
     */
    public UsbHidUtils(UsbDevice device, UsbDeviceConnection connection) {
        mUsbDevice = device;
        mDeviceConnection = connection;
    }

    /**
     * Later calls return the first instance and ignore their arguments until finishusbInterface
     * sets it back to null; synchronized so two first callers get one instance.
     */
    public static synchronized UsbHidUtils getInstance(UsbDevice device, UsbDeviceConnection connection) {

        if (mUsbHidUtils ==null) {
            mUsbHidUtils = new UsbHidUtils(device, connection);
        }
        return mUsbHidUtils;
    }


    /* 关闭USB 资源*/
    public static void finishusbInterface(){
        Log.i(TAG, "finishusbInterface init");
        // The flag is cleared first so reader and sender threads exit after their current transfer
        // and sleep.
        mHidReadFlag=false;

        if(mUsbDevice!=null){

            mUsbDevice=null;
        }
        if(mDeviceConnection!=null){
            mDeviceConnection=null;
        }
        if(mUsbHidUtils!=null){

            mUsbHidUtils=null;
        }
    }


    /*find interface*/
    public void findInterface(byte ClassType) {
        Log.i(TAG, "findInterface into！");
        if (mUsbDevice == null || mDeviceConnection == null) {
            return;
        }

        // Cleared before matching so the flag ends up true only when this device is in the tables.
        mHidReadFlag = false;



        int pid=mUsbDevice.getProductId();
        int vid=mUsbDevice.getVendorId();
        Log.i(TAG, "当前设备pid="+pid+"vid="+vid+" ");
        // Example: a device with pid 0x1041 and vid 0x0495 matches at i = 1 and sets the flag.
        for(int i=0;i<PIDs.length;i++){
            if(PIDs[i]==pid  ){
                if(VIDs.length>i&&VIDs[i]==vid){
                    Log.i(TAG, "设备pid="+pid+"vid="+vid+"   符合 按键捕获设备！");
                    mHidReadFlag=true;
                }
            }
        }

        if(!mHidReadFlag) return;


        int interfaceCounts = mUsbDevice.getInterfaceCount();

        Log.i(TAG, "获得接口数量interfaceCounts : " + interfaceCounts);
        for (int i = 0; i < interfaceCounts; i++) {

            UsbInterface intf = mUsbDevice.getInterface(i);

            // Only interfaces of the requested class with at least one endpoint are claimed; force
            // = true lets Android detach a kernel driver, and each claimed interface gets its own
            // reader thread.
            if (intf.getInterfaceClass() == ClassType && intf.getEndpointCount() > 0) {
                Log.i(TAG, "is Hid Interface!");
                if (mDeviceConnection.claimInterface(intf, true)) {
                    Log.i(TAG, "Get Hid Interface!");
                    readHid(intf);

                }
            }

            // Every interface, matched or not, is then logged with its class name and endpoint
            // details.
            String mClassName = UsbClass.getUsbClass(intf.getInterfaceClass());

            Log.i(TAG, "接口解析 Class:" + intf.getInterfaceClass() + " 设备类型:" + mClassName
                    +
                    "            Subclass:" + intf.getInterfaceSubclass()
                    + " Protocol:" + intf.getInterfaceProtocol() +
                    " EndpointCount:" + intf.getEndpointCount() + " Id:" + intf.getId()
            );
            for(int j=0;j<intf.getEndpointCount();j++){
                Log.i(TAG, "接口端点解析Endpoint---Type=" + intf.getEndpoint(j).getType()+
                        " Address=" + intf.getEndpoint(j).getAddress() +
                        " Attributes=" + intf.getEndpoint(j).getAttributes() +
                        " Direction=" + intf.getEndpoint(j).getDirection() +
                        " EndpointNumber=" + intf.getEndpoint(j).getEndpointNumber() +
                        " MaxPacketSize=" + intf.getEndpoint(j).getMaxPacketSize() +
                        " Interval=" + intf.getEndpoint(j).getInterval()   );
            }

        }

    }



    /*  Start a thread reading endpoint 0 of the given HID interface  */
    private void readHid(UsbInterface mInterface) {
        if(mInterface==null){
            return;
        }
        int EndPointCounts=mInterface.getEndpointCount();
        if(EndPointCounts>0){
            // 1 获得接口id
            int interfaceid = mInterface.getId();

            Log.i(TAG, "获得一个HID 接口 id:" + interfaceid +"--准备读取端点0 数据！   端点数量：" +EndPointCounts);

            // 启动读取按键线程

            HidReadThread mThread = new HidReadThread();
            mThread.interfaceid=interfaceid;

            // Only endpoint index 0 is read; if it is an OUT endpoint the thread just sleeps in
            // its loop without reading.
            mThread.endpointNumber = 0;
            mThread.usbEndpoint = mInterface.getEndpoint(mThread.endpointNumber);
            mThread.start();

        }
    }

    // 读取 按键检测 Hid 线程
    private class HidReadThread extends Thread{
        int interfaceid=-1;
        int endpointNumber=-1;
        UsbEndpoint usbEndpoint=null;
        UsbInterface intf=null;

        @Override
        public void run() {
            Log.i(TAG, "开启一个HID接口一个端点--读取数据  线程！接口id:" + interfaceid + "   端点号：" + endpointNumber +
                    "  endpointAddr:" + usbEndpoint.getAddress());

            while (mHidReadFlag) {
                // The static connection is copied to a local so a null written by
                // finishusbInterface between the check and the transfer cannot reach bulkTransfer.
                UsbDeviceConnection connection = mDeviceConnection;
                if (connection == null) break;

                // 只读取输入端点
                if(usbEndpoint.getDirection() == UsbConstants.USB_DIR_IN){

                    int hidPackageSize=usbEndpoint.getMaxPacketSize();

                    final byte[] buffer=new byte[hidPackageSize];

                    Arrays.fill(buffer,(byte)0);
                    // Returns the byte count read, or a negative value on timeout or error; the
                    // read waits up to READ_TIMEOUT ms.
                    int ret=connection.bulkTransfer(usbEndpoint, buffer, buffer.length,READ_TIMEOUT);

                    // 忽略空数据和单个 0 字节
                    if(ret>0&&!( ret==1&&buffer[0]==0) ){
                        Log.i(TAG, "接口id:" + interfaceid + "  端点号：" + endpointNumber +
                                "  endpointAddr:" + usbEndpoint.getAddress() +"  数据包长度："+hidPackageSize+
                                "  接收到数据个数：" +ret+" 数据内容："+ HexTurn.printfBs(buffer));

                        // 解析
                        parseReport(Arrays.copyOf(buffer, ret));
                    }

                }

                // 接收间隔 ，这里也是按键监测时间间隔
                try {
                    usbEndpoint.getInterval();

                    // An interrupt is only logged and the loop goes on, so only the flag or a null
                    // connection stops this thread.
                    Thread.sleep(TRAVEL_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     *  解析报文  usb 独占 接口 过来的数据
     *
     * */
    public String parseReport(byte[] data){
        // Stays empty when no known key bit is found; callers can test for that.
        String buttonCode="";

        if(data!=null){

            // Example: {4} gives UP_VOLUME; {0,4,0} with length 3 also gives UP_VOLUME, but a
            // 4-byte {0,4,0,0} takes the last branch and gives PLAY_PAUSE. Combined bits such as 3
            // fall to default.
            if(data.length==1){// 第一个字节为按键码
                switch (data[0]){
                    case 1:
                        buttonCode=PLAY_PAUSE;
                        break;
                    case 2:
                        buttonCode=DOWN_VOLUME;
                        break;
                    case 4:
                        buttonCode=UP_VOLUME;
                        break;
                    case 8:
                        buttonCode=PLAY_PAUSE;
                        break;
                    default:
                        break;
                }

            }
            else if(data.length==3){
                switch (data[1]){
                    case 1:
                        buttonCode=PLAY_PAUSE;
                        break;
                    case 2:
                        buttonCode=DOWN_VOLUME;
                        break;
                    case 4:
                        buttonCode=UP_VOLUME;
                        break;
                    case 8:
                        buttonCode=PLAY_PAUSE;
                        break;
                    default:
                        break;
                }
            }else{

                // From the reader thread this branch only sees reports of two or more bytes, since
                // ret > 0 and length 1 is handled above; note its bit mapping differs from the
                // 3-byte case.
                switch (data[1]){
                    case 1:
                        buttonCode=UP_VOLUME;
                        break;
                    case 2:
                        buttonCode=DOWN_VOLUME;
                        break;
                    case 4:
                        buttonCode=PLAY_PAUSE;
                        break;
                    default:
                        break;
                }


            }

        }


        // Callbacks run on the thread that called parseReport, the reader thread when data comes
        // from a device; with no listener the code is still returned.
        if(!buttonCode.isEmpty()){
            Log.i(TAG, "捕获到 usb 独占 按键事件："+buttonCode);
            if(buttonCode.equals(UP_VOLUME)){

                if(onkeyListener!=null){
                    onkeyListener.OnVolumeUp();
                }

            }else if(buttonCode.equals(DOWN_VOLUME)){
                if(onkeyListener!=null){
                    onkeyListener.OnVolumeDown();
                }

            }else if(buttonCode.equals(PLAY_PAUSE)){
                if(onkeyListener!=null){
                    onkeyListener.OnPlayOrPause();
                }
            }else{
                Log.w(TAG, "捕获到 usb 独占 其他按键事件："+buttonCode);
            }
        }
        return buttonCode;
    }


    /**
     * Set before findInterface so the first reports from the device are not parsed without a
     * listener.
     */
    private OnkeyListener onkeyListener ;
    /**
     * Returns this so it can be chained after getInstance.
     */
    public UsbHidUtils setOnkeyListener(OnkeyListener onkeyListener){
        this.onkeyListener = onkeyListener;
        return this;

    }
    public interface OnkeyListener{
        void OnVolumeUp();
        void OnVolumeDown();
        void OnPlayOrPause();
    }


    // 发送命令
    public void sendCommandToDevice(final UsbEndpoint endpoint,final byte[] cmd){
       // Starts a thread that resends cmd through an OUT endpoint every 50 ms for as long as the
       // read flag is true and a connection exists, each write waiting up to 500 ms.
       new Thread(new Runnable() {
           UsbEndpoint usbEndpoint=endpoint;
           @Override
           public void run() {

               while (mHidReadFlag) {
                   UsbDeviceConnection connection = mDeviceConnection;
                   if (connection == null) break;

                       if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {

                           int hidPackageSize = usbEndpoint.getMaxPacketSize();

                           final byte[] buffer = new byte[hidPackageSize];

                           int ret = connection.bulkTransfer(usbEndpoint, cmd, cmd.length, 500);//控制超时时间。
                           Log.i("mavik", "mavik recv counter:" + ret + "\nrecv data:" + HexTurn.printfBs(buffer));

                       }

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }



           }
       }).start();
    }

    /**
     * Sends a broadcast with a fixed action through the application context; it does not touch the
     * HID state above.
     */
    public static void sendKeyVolumeUp() {

       Intent intent=new Intent("com.viper.key.volume.receiver.action.up");
       KGCommonApplication.getContext().sendBroadcast(intent);

    }

    public static void sendKeyVolumeDown() {

        Intent intent=new Intent("com.viper.key.volume.receiver.action.down");
        KGCommonApplication.getContext().sendBroadcast(intent);

    }



}
