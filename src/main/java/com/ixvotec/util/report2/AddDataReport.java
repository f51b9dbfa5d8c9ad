/*
 * Sends one whitetile2_adddata row built from the scene, action, ad id and ask-window flag passed
 * in, with the reward, ab_test and music fields filled with fixed values.
 */
package com.ixvotec.util.report2;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.report.ReportRecord;

public class AddDataReport extends ReportRecord {

    public AddDataReport() {
        super("whitetile2_adddata");
    }

    public void report(byte scene, byte action, short adId,byte askWindow) {
        try {
            putLong("uptime", System.currentTimeMillis() / 1000); // 用户本地时间
            putByte("network", NetworkUtil.getNetworkState(GameApp.mContext)); // 网络
            putByte("scene", scene); //场景id
            putByte("action", action);
            putInt("gain_type",0); //奖励分类
            putInt("gain_num", 0); //获得奖励数量
            // The short adId is widened and stored under ad_type as an int.
            putInt("ad_type", adId); //广告位ID
            putInt("askwindow_num", 0);
            putByte("askwindow", askWindow);
            putInt("ab_test",-1);
            putInt("music_id2",0);
            NativeUtil.reportData(this.getTableName(), this.buildToReportStr(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
