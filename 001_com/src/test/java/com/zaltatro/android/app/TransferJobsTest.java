package com.zaltatro.android.app;

import org.junit.Test;

/** The transfer region's jobs open from the running app. */
public class TransferJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "com.zaltatro.android.mediatransfer.aptransfer.fragment.SingerSongWifiTransferFragment",
                "com.zaltatro.android.mediatransfer.aptransfer.fragment.WifiTransferHelpFragment",
                "com.zaltatro.android.mediatransfer.aptransfer.fragment.WifiTransferMainFragment1",
                "com.zaltatro.android.mediatransfer.aptransfer.fragment.WifiTransferSelectFragment",
                "com.zaltatro.android.mediatransfer.pctransfer.activity.TransferSongActivity",
                "com.zaltatro.android.mediatransfer.pctransfer.activity.WirelessHelpActivity",
                "com.zaltatro.android.mediatransfer.pctransfer.receiver.UsbConnectReceiver",
                "com.zaltatro.android.mediatransfer.aptransfer.fragment.WifiTransferRecAndSendFragment");
    }
}
