/*
 * Sends one whitetile2_notification row describing a notification event, with its copy and image
 * ids, the local time in seconds and the network state, through NativeUtil.reportData.
 */
package com.ixvotec.util.report2;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.report.ReportRecord;

public class NotificationReport extends ReportRecord{

    public  NotificationReport() {
        super("whitetile2_notification");
    }

    /**
     * Parameters map to differently named keys: scene to "source", action to "state", from to
     * "action".
     */
    public void report(byte scene, byte action, byte from, int notifCopy, int notifImg) {
        try {
            putByte("source", scene);
            putByte("state", action);
            putByte("action", from);
            putLong("uptime", System.currentTimeMillis() / 1000); // 用户本地时间
            putByte("network", NetworkUtil.getNetworkState(GameApp.mContext)); // 网络
            putInt("notif_copy", notifCopy);
            putInt("notif_img", notifImg);
            // music_id2 is sent as 0 on every call.
            putInt("music_id2", 0); //音乐id

            NativeUtil.reportData(this.getTableName(), this.buildToReportStr(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
